/*
 * Starts and stops animations on an entity from either side. In the branch that sends S2C packets,
 * only players are handled: they get a play or stop packet sent to tracking clients and
 * themselves. In the other branch, animated players drive their primary controller directly. After
 * a play request, any GeckoLib entity, or any entity with a public setAnimation(String), is also
 * told the name on both sides.
 */
package net.pritafen.animator.api;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.network.SAENetwork;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;

public class SAEAnimationHelper {

    public static SAEAnimation findAnimation(String animationName) {
        if (animationName == null || animationName.isEmpty()) return null;
        // A name with a colon is treated as a full id. Otherwise saengine is tried first, then any
        // namespace whose path matches ignoring case, which depends on map order when several
        // match. A name that cannot form a saengine id, such as one with uppercase letters, goes
        // straight to that search.
        if (animationName.contains(":")) {
            return net.pritafen.animator.SAEAnimationRegistry.getAnimation(new ResourceLocation(animationName));
        } else {
            SAEAnimation anim = net.pritafen.animator.SAEAnimationRegistry.getAnimation(ResourceLocation.m_135820_("saengine:" + animationName));
            if (anim != null) return anim;
            for (java.util.Map.Entry<ResourceLocation, SAEAnimation> entry : net.pritafen.animator.SAEAnimationRegistry.getAnimations().entrySet()) {
                if (entry.getKey().m_135815_().equalsIgnoreCase(animationName)) return entry.getValue();
            }
        }
        return null;
    }

    public static void playAnimation(Entity entity, String animationName) {
        if (entity == null) return;
        // Null, empty, "empty" and "cancel" all mean stop. Stops end here, so the GeckoLib and
        // reflection hooks below never see them.
        if (animationName == null || animationName.isEmpty() || animationName.equals("empty") || animationName.equals("cancel")) {
            if (!entity.m_9236_().m_5776_()) {
                if (entity instanceof net.minecraft.world.entity.player.Player) {
                    net.pritafen.network.packet.StopAnimationS2CPacket packet = new net.pritafen.network.packet.StopAnimationS2CPacket(entity.m_19879_(), 10);
                    SAENetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
                }
            } else {
                if (entity instanceof IAnimatedPlayer animPlayer) {
                    animPlayer.saengine_getPrimaryController().stopAnimation(10);
                }
            }
            return;
        }
        if (!entity.m_9236_().m_5776_()) {
            if (entity instanceof net.minecraft.world.entity.player.Player) {
                // Only the id is sent, and it is not checked against the registry here. Unlike
                // findAnimation, no case-insensitive fallback is tried, and a null id means no
                // packet goes out.
                ResourceLocation animLoc = resolveAnimationLocation(animationName);
                if (animLoc != null) {
                    net.pritafen.network.packet.PlayAnimationByIdS2CPacket packet = new net.pritafen.network.packet.PlayAnimationByIdS2CPacket(entity.m_19879_(), animLoc, 10);
                    SAENetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
                }
            }
        } else {
            if (entity instanceof IAnimatedPlayer animatedPlayer) {
                // Uses findAnimation, so names in other namespaces and names with different case
                // can still resolve. An unknown name is ignored silently.
                SAEAnimation anim = findAnimation(animationName);
                if (anim != null) {
                    animatedPlayer.saengine_getPrimaryController().playAnimation(net.pritafen.animator.playback.SAERawAnimation.begin().thenPlay(anim), 10);
                }
            }
        }
        if (entity instanceof GeoEntity geoEntity) {
            // Passing null as the controller name leaves the choice of controller to GeckoLib.
            geoEntity.triggerAnim(null, animationName);
        }
        try {
            // getMethod finds only public methods, inherited ones included. A class without
            // setAnimation(String) is skipped quietly. Other failures, such as the method itself
            // throwing, are printed and swallowed.
            Method setAnimationMethod = entity.getClass().getMethod("setAnimation", String.class);
            setAnimationMethod.invoke(entity, animationName);
        } catch (NoSuchMethodException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playItemAnimation(LivingEntity entity, ItemStack stack, String animationName) {
        if (entity == null || stack == null || animationName == null || animationName.isEmpty()) return;
        if (stack.m_41720_() instanceof GeoItem geoItem) {
            if (!entity.m_9236_().m_5776_() && entity.m_9236_() instanceof ServerLevel serverLevel) {
                // On a server level the stack may be given a new id through getOrAssignId. The
                // other branch only reads the stack's existing id. Either way, the trigger targets
                // the controller named popup_controller.
                geoItem.triggerAnim(entity, GeoItem.getOrAssignId(stack, serverLevel), "popup_controller", animationName);
            } else {
                geoItem.triggerAnim(entity, GeoItem.getId(stack), "popup_controller", animationName);
            }
        }
    }

    private static ResourceLocation resolveAnimationLocation(String name) {
        if (name == null || name.isEmpty()) return null;
        return name.contains(":") ? new ResourceLocation(name) : ResourceLocation.m_135820_("saengine:" + name);
    }

}
