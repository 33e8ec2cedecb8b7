package software.bernie.geckolib.animatable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Stand-in for GeckoLib's GeoItem (no registry serves GeckoLib): stack ids kept in the stack's tag. */
public interface GeoItem extends GeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        return (Long) stack.getTag().computeIfAbsent(ID_NBT_KEY, key -> level.nextGeckoLibId());
    }

    static long getId(ItemStack stack) {
        Object id = stack.getTag().get(ID_NBT_KEY);
        return id instanceof Long value ? value : Long.MAX_VALUE;
    }

    /**
     * Only records the trigger as text, whereas GeckoLib's triggerAnim starts the named animation
     * on that controller.
     */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getTriggeredAnimations().add(instanceId + " " + controllerName + "/" + animName);
    }
}
