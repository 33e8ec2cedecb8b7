/*
 * Hooks the player renderer so that the animation stack of an IAnimatedPlayer drives what gets
 * drawn. After the model properties are set, the arm parts are shown or hidden from the
 * first-person config, and they are hidden whenever the animation shows fingers. After the
 * standard rotations, the whole body is moved and rotated by the stack's "body" transforms. At the
 * start of each hand render, a SAEFingersLayer takes over the drawing when fingers are shown. The
 * same showsFingers check runs in the model hook and in the hand hooks, so the hidden arm parts
 * and the finger drawing stay in step.
 */
package net.pritafen.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.pritafen.animator.SAECameraHandler;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.render.SAEFingersLayer;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public class PlayerRendererMixin {

    @Inject(method = "setModelProperties", at = @At("TAIL"))
    private void sae_overrideModelProperties(AbstractClientPlayer player, CallbackInfo ci) {
        // Players that do not implement IAnimatedPlayer keep the model state that the renderer
        // already set.
        if (!(player instanceof IAnimatedPlayer animated)) return;

        float frame = Minecraft.m_91087_().m_91296_();
        ISAEAnimation anim = animated.saengine_getAnimationStack();
        PlayerModel<?> model = ((PlayerRenderer)(Object)this).m_7200_();

        // Applies only during the first-person pass and only to the player object held in the
        // client instance's field; other players in view keep their normal visibility. The model's
        // parts are switched off first, then the right pair and the left pair are switched back on
        // by the config flags.
        if (SAECameraHandler.isFirstPersonPass() && player == Minecraft.m_91087_().f_91074_) {
            SAEFirstPersonConfig fp = anim.getFirstPersonConfiguration(frame);
            model.m_8009_(false);
            model.f_102811_.f_104207_ = fp.showRightArm;
            model.f_103375_.f_104207_ = fp.showRightArm;
            model.f_102812_.f_104207_ = fp.showLeftArm;
            model.f_103374_.f_104207_ = fp.showLeftArm;
        }

        // Runs after the first-person block, so when fingers are shown all four arm parts end up
        // hidden even if the config asked to show them.
        if (anim.showsFingers(frame)) {
            model.f_102811_.f_104207_ = false;
            model.f_102812_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
            model.f_103374_.f_104207_ = false;
        }
    }

    
    /**
     * Injected at return, so the body transform is layered on top of the rotations already pushed
     * onto the pose stack. A stack that is not active adds nothing.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V", at = @At("RETURN"))
    private void sae_applyFullBodyTransforms(AbstractClientPlayer player, PoseStack poseStack, float bob, float yBodyRot, float partialTick, CallbackInfo ci) {
        if (player instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation anim = animatedPlayer.saengine_getAnimationStack();
            if (anim.isActive()) {
                var bodyPos = anim.get3DTransform("body", ISAEAnimation.TransformType.POSITION, partialTick, new Vector3f(0, 0, 0));
                var bodyRot = anim.get3DTransform("body", ISAEAnimation.TransformType.ROTATION, partialTick, new Vector3f(0, 0, 0));
                // Rotate the body around a pivot 0.7 blocks above the feet
                poseStack.m_252880_(bodyPos.x(), bodyPos.y() + 0.7F, bodyPos.z());
                // Rotations go in z, then y, then x order; rotations do not commute, so reordering
                // them changes the pose whenever more than one angle is non-zero.
                poseStack.m_252781_(Axis.f_252403_.m_252961_(bodyRot.z()));
                poseStack.m_252781_(Axis.f_252436_.m_252961_(bodyRot.y()));
                poseStack.m_252781_(Axis.f_252529_.m_252961_(bodyRot.x()));
                // Only the pivot lift is undone, so bodyPos stays as a net offset: with zero
                // rotation and bodyPos (0, 0.2, 0), the net shift is 0.9 up then 0.7 down, which
                // is 0.2 up.
                poseStack.m_252880_(0, -0.7F, 0);
            }
        }
    }

    /**
     * When fingers are shown, the first SAEFingersLayer in the renderer's layer list draws the
     * right hand and the normal hand render is cancelled. If no such layer is in the list, nothing
     * is cancelled.
     */
    @Inject(method = "renderRightHand", at = @At("HEAD"), cancellable = true)
    private void sae_renderRightHandFingers(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, CallbackInfo ci) {
        if (player instanceof IAnimatedPlayer animated) {
            if (animated.saengine_getAnimationStack().showsFingers(Minecraft.m_91087_().m_91296_())) {
                for (RenderLayer<?,?> layer : ((LivingEntityRendererAccessor) this).saengine_getLayers()) {
                    if (layer instanceof SAEFingersLayer fingers) {
                        fingers.renderRightHand(poseStack, buffer, packedLight, player);
                        // The cancel happens only after the layer has drawn, and the break stops a
                        // second SAEFingersLayer from drawing the hand again.
                        ci.cancel();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the right-hand hook, calling the layer's left-hand render instead.
     */
    @Inject(method = "renderLeftHand", at = @At("HEAD"), cancellable = true)
    private void sae_renderLeftHandFingers(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, CallbackInfo ci) {
        if (player instanceof IAnimatedPlayer animated) {
            if (animated.saengine_getAnimationStack().showsFingers(Minecraft.m_91087_().m_91296_())) {
                for (RenderLayer<?,?> layer : ((LivingEntityRendererAccessor) this).saengine_getLayers()) {
                    if (layer instanceof SAEFingersLayer fingers) {
                        fingers.renderLeftHand(poseStack, buffer, packedLight, player);
                        ci.cancel();
                        break;
                    }
                }
            }
        }
    }
}
