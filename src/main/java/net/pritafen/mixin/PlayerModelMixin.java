/*
 * Drives the player model's parts from the animation stack. At the start of setupAnim, each
 * animated player's six parts are reset to fixed pivots, zero rotation and unit scale, and then
 * vanilla computes its pose. At the end, if the stack is active, the crouch offsets are taken back
 * and the stack is prepared for the current partial tick. Each part then gets its transform
 * through SAEModelTransformer, and the results are copied onto the six matching outer parts.
 */
package net.pritafen.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.pritafen.animator.SAEModelTransformer;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin<T extends LivingEntity> {
    /**
     * Clears pivots, rotations and scales left from the previous frame, since the stack's
     * transforms would otherwise build on stale values. This runs while the stack is inactive
     * too, so the frame after an animation ends shows the vanilla pose.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void sae_resetBasePos(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        // The reset runs for any IAnimatedPlayer whether or not its stack is active; only a null
        // stack skips it.
        if (entity instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation stack = animatedPlayer.saengine_getAnimationStack();
            if (stack != null) {
                PlayerModel<?> model = (PlayerModel<?>) (Object) this;
                // Restore the vanilla base pivots before the animation stack applies its transforms
                model.f_102813_.f_104200_ = -1.9f; model.f_102813_.f_104201_ = 12.0f; model.f_102813_.f_104202_ = 0.0f;
                model.f_102814_.f_104200_ = 1.9f; model.f_102814_.f_104201_ = 12.0f; model.f_102814_.f_104202_ = 0.0f;
                
                // f_102808_ receives the head transform and f_102810_ the torso transform below,
                // and both pivot at the origin.
                model.f_102808_.f_104200_ = 0.0f; model.f_102808_.f_104201_ = 0.0f; model.f_102808_.f_104202_ = 0.0f;
                // The arms are set to (-5, 2, 0) and (5, 2, 0), matching the limb pivots used for
                // GeckoLib bones. f_102811_ and f_102812_ receive the rightArm and leftArm
                // transforms, and f_102813_ and f_102814_ receive rightLeg and leftLeg.
                model.f_102811_.f_104200_ = -5.0f; model.f_102811_.f_104201_ = 2.0f; model.f_102811_.f_104202_ = 0.0f;
                model.f_102812_.f_104200_ = 5.0f; model.f_102812_.f_104201_ = 2.0f; model.f_102812_.f_104202_ = 0.0f;
                model.f_102810_.f_104200_ = 0.0f; model.f_102810_.f_104201_ = 0.0f; model.f_102810_.f_104202_ = 0.0f;

                // Reset rotations
                model.f_102813_.f_104203_ = 0.0f; model.f_102813_.f_104204_ = 0.0f; model.f_102813_.f_104205_ = 0.0f;
                model.f_102814_.f_104203_ = 0.0f; model.f_102814_.f_104204_ = 0.0f; model.f_102814_.f_104205_ = 0.0f;
                model.f_102808_.f_104203_ = 0.0f; model.f_102808_.f_104204_ = 0.0f; model.f_102808_.f_104205_ = 0.0f;
                model.f_102811_.f_104203_ = 0.0f; model.f_102811_.f_104204_ = 0.0f; model.f_102811_.f_104205_ = 0.0f;
                model.f_102812_.f_104203_ = 0.0f; model.f_102812_.f_104204_ = 0.0f; model.f_102812_.f_104205_ = 0.0f;
                model.f_102810_.f_104203_ = 0.0f; model.f_102810_.f_104204_ = 0.0f; model.f_102810_.f_104205_ = 0.0f;

                // Reset scales
                model.f_102808_.f_233553_ = 1.0f; model.f_102808_.f_233554_ = 1.0f; model.f_102808_.f_233555_ = 1.0f;
                // All six parts go back to unit scale, so a scale from the last animated frame
                // does not carry into later frames.
                model.f_102810_.f_233553_ = 1.0f; model.f_102810_.f_233554_ = 1.0f; model.f_102810_.f_233555_ = 1.0f;
                model.f_102811_.f_233553_ = 1.0f; model.f_102811_.f_233554_ = 1.0f; model.f_102811_.f_233555_ = 1.0f;
                model.f_102812_.f_233553_ = 1.0f; model.f_102812_.f_233554_ = 1.0f; model.f_102812_.f_233555_ = 1.0f;
                model.f_102813_.f_233553_ = 1.0f; model.f_102813_.f_233554_ = 1.0f; model.f_102813_.f_233555_ = 1.0f;
                model.f_102814_.f_233553_ = 1.0f; model.f_102814_.f_233554_ = 1.0f; model.f_102814_.f_233555_ = 1.0f;
            }
        }
    }

    /**
     * At TAIL, vanilla setupAnim has already computed its pose, so the stack's transforms are
     * applied to that pose rather than to the reset values alone.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void sae_applyAnimations(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (entity instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation stack = animatedPlayer.saengine_getAnimationStack();
            // Unlike the reset, this step needs an active stack. Players with an inactive stack
            // keep the vanilla pose computed after the reset.
            if (stack != null && stack.isActive()) {
                PlayerModel<?> model = (PlayerModel<?>) (Object) this;

                // Undo the vanilla crouch pose so animations start from the standing pose
                if (entity.m_6047_()) {
                    // This applies only when m_6047_() is true. The torso rotation and the Y and Z
                    // pivots are set outright, while the legs get Z 0.1 here instead of the 0.0
                    // used by the reset.
                    model.f_102810_.f_104203_ = 0.0F;
                    // The arms' f_104203_ is lowered by 0.4 rather than set, so the rest of the
                    // rotation vanilla gave the arms is kept.
                    model.f_102811_.f_104203_ -= 0.4F;
                    model.f_102812_.f_104203_ -= 0.4F;
                    model.f_102813_.f_104202_ = 0.1F;
                    model.f_102814_.f_104202_ = 0.1F;
                    model.f_102813_.f_104201_ = 12.0F;
                    model.f_102814_.f_104201_ = 12.0F;
                    model.f_102808_.f_104201_ = 0.0F;
                    model.f_102810_.f_104201_ = 0.0F;
                    model.f_102812_.f_104201_ = 2.0F;
                    model.f_102811_.f_104201_ = 2.0F;
                }

                float delta = Minecraft.m_91087_().m_91296_();
                // The stack is prepared once with this frame's delta before any part reads from
                // it, and the same delta goes to every applyTransform call.
                stack.setupAnim(delta);

                // Apply the animation stack's transforms to each part
                SAEModelTransformer.applyTransform(stack, delta, "head", model.f_102808_);
                SAEModelTransformer.applyTransform(stack, delta, "torso", model.f_102810_);
                SAEModelTransformer.applyTransform(stack, delta, "rightArm", model.f_102811_);
                SAEModelTransformer.applyTransform(stack, delta, "leftArm", model.f_102812_);
                SAEModelTransformer.applyTransform(stack, delta, "rightLeg", model.f_102813_);
                SAEModelTransformer.applyTransform(stack, delta, "leftLeg", model.f_102814_);

                // Copy the transforms to the outer layer parts
                model.f_102809_.m_104315_(model.f_102808_);
                // These copies must come after all six applyTransform calls. Moved above them, the
                // outer parts would copy a pose without the animation.
                model.f_103378_.m_104315_(model.f_102810_);
                model.f_103375_.m_104315_(model.f_102811_);
                model.f_103374_.m_104315_(model.f_102812_);
                model.f_103377_.m_104315_(model.f_102813_);
                model.f_103376_.m_104315_(model.f_102814_);
            }
        }
    }
}
