/*
 * Checks that the mod's mixins applied to the game classes. SAEMixinAgent.audit must record no
 * failures. Each listed target must then declare a method whose name ends with its handler's name,
 * and Player must implement IAnimatedPlayer. Finally, two accessor interfaces must work on fresh
 * instances: setting a camera detached through CameraAccessor, and reading a renderer's layer list
 * through LivingEntityRendererAccessor.
 */
package net.pritafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.mixin.CameraAccessor;
import net.pritafen.mixin.LivingEntityRendererAccessor;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.model.GeoModel;
import standin.agent.SAEMixinAgent;

class MixinAuditTest {
    @Test
    void allEightMixinsApply() {
        SAEMixinAgent.audit();
        assertEquals(List.of(), SAEMixinAgent.FAILURES);

        Map<Class<?>, String> handlers = Map.of(Player.class, "sae_onTick", PlayerModel.class, "sae_applyAnimations",
                PlayerRenderer.class, "sae_renderRightHandFingers", LevelRenderer.class, "sae_fakeThirdPerson",
                ItemInHandLayer.class, "sae_applyItemTransform", GeoModel.class, "sae_applyGeckolibTransforms");
        // Matching on the end of the name still finds a handler if a prefix is added to the method
        // name.
        handlers.forEach((target, handler) -> assertTrue(Arrays.stream(target.getDeclaredMethods())
                .anyMatch(m -> m.getName().endsWith(handler)), target + " lacks " + handler));
        assertTrue(IAnimatedPlayer.class.isAssignableFrom(Player.class));

        Camera camera = new Camera();
        ((CameraAccessor) camera).setDetached(true);
        assertTrue(camera.isDetached());
        PlayerRenderer renderer = new PlayerRenderer(false, new ItemInHandRenderer());
        // A new renderer must hold exactly one layer when read through the accessor.
        assertEquals(1, ((LivingEntityRendererAccessor) renderer).saengine_getLayers().size());
    }
}
