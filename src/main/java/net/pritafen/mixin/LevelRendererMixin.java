/*
 * Makes renderLevel's detached-camera check pass when the camera's entity is an animated player
 * whose stack reports THIRD_PERSON_MODEL. Just before renderLevel calls Camera.isDetached, the
 * camera is marked detached, and right after that call the saved state is written back.
 * SAECameraHandler's first-person-pass flag is raised when this happens from a camera that was not
 * detached. The flag is cleared when renderEntity finishes for the entity held in
 * Minecraft.m_91087_().f_91075_.
 */
package net.pritafen.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.pritafen.animator.SAECameraHandler;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.SAEFirstPersonMode;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
    @Unique
    private boolean sae_defaultCameraState = false;

    @Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;isDetached()Z"))
    private void sae_fakeThirdPerson(PoseStack ps, float pt, long l, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f projectionMatrix, CallbackInfo ci) {
        // The value is captured on every pass, even when no override follows, so the reset after
        // the call always writes back what the camera had before.
        sae_defaultCameraState = camera.m_90594_();
        // Both conditions must hold. Otherwise the flag and the camera are left alone and the
        // check sees the real value.
        if (camera.m_90592_() instanceof IAnimatedPlayer player
                && player.saengine_getAnimationStack()
                        .getFirstPersonMode(pt) == SAEFirstPersonMode.THIRD_PERSON_MODEL) {

            // If we are NOT in third person, we are currently in a first-person-like pass
            SAECameraHandler.setFirstPersonPass(!camera.m_90594_());

            ((CameraAccessor) camera).setDetached(true);
        }
    }

    /**
     * Shift.AFTER places this right after the same isDetached call. The forced value therefore
     * lasts for that one check only, and later code in renderLevel sees the camera's real state.
     */
    @Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;isDetached()Z", shift = At.Shift.AFTER))
    private void sae_resetThirdPerson(PoseStack ps, float pt, long l, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f projectionMatrix, CallbackInfo ci) {
        ((CameraAccessor) camera).setDetached(sae_defaultCameraState);
    }

    /**
     * This runs after every entity render, but only the entity in Minecraft.m_91087_().f_91075_
     * clears the flag. Entities rendered before it see the flag set, and those after it see it
     * cleared.
     */
    @Inject(method = "renderEntity", at = @At("TAIL"))
    private void sae_endEntityRender(Entity entity, double x, double y, double z, float pt,
            PoseStack ps, MultiBufferSource buffer, CallbackInfo ci) {
        // The first-person-like pass ends once the local player has been rendered
        if (entity == Minecraft.m_91087_().f_91075_) {
            SAECameraHandler.setFirstPersonPass(false);
        }
    }
}
