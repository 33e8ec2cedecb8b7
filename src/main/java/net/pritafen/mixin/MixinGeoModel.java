/*
 * Copies the player animation stack onto GeckoLib bones once GeckoLib has run its own animations
 * for a model. It acts only for an animatable that implements IAnimatedPlayer and has an active
 * stack. The stack is prepared for the current partial tick, then seven SAE part names are mapped
 * to bones, each through a list of candidate bone names. Each bone's current position, rotation
 * and scale are converted into SAE units and passed as fallbacks. The returned values are
 * converted back and written to the bone, so a part the stack leaves alone keeps its GeckoLib
 * pose.
 */
package net.pritafen.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(GeoModel.class)
public abstract class MixinGeoModel<T extends GeoAnimatable> {
    /**
     * At TAIL, GeckoLib's own values are already on the bones and become the fallbacks.
     * remap=false is needed because handleAnimations is a GeckoLib method, not one in Minecraft's
     * mappings.
     */
    @Inject(method = "handleAnimations", at = @At("TAIL"), remap = false)
    private void sae_applyGeckolibTransforms(T animatable, long instanceId, AnimationState<T> animationState, CallbackInfo ci) {
        if (animatable instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation stack = animatedPlayer.saengine_getAnimationStack();
            if (stack != null && stack.isActive()) {
                GeoModel<?> model = (GeoModel<?>) (Object) this;

                float delta = Minecraft.m_91087_().m_91296_();
                // setupAnim runs once, before any get3DTransform call, and the same delta is
                // passed to all seven parts below.
                stack.setupAnim(delta);

                // This set is shared by the seven calls below, so call order sets priority. If the
                // same bone turns up for two parts, the earlier call keeps it and the later one
                // moves on to its next candidate name.
                Set<GeoBone> mappedBones = new HashSet<>();

                applySAETransform(model, stack, delta, "head", mappedBones, "head", "Head");
                applySAETransform(model, stack, delta, "torso", mappedBones, "torso", "Body", "upperBody");
                applySAETransform(model, stack, delta, "rightArm", mappedBones, "right_arm", "rightArm", "rightArmBone");
                applySAETransform(model, stack, delta, "leftArm", mappedBones, "left_arm", "leftArm", "leftArmBone");
                applySAETransform(model, stack, delta, "rightLeg", mappedBones, "right_leg", "rightLeg", "rightLegBone");
                applySAETransform(model, stack, delta, "leftLeg", mappedBones, "left_leg", "leftLeg", "leftLegBone");
                applySAETransform(model, stack, delta, "body", mappedBones, "body", "main", "root", "Root");
            }
        }
    }

    /**
     * Uses the first candidate name that resolves to a bone not yet in mappedBones. If no
     * candidate does, the method changes nothing.
     */
    private void applySAETransform(GeoModel<?> model, ISAEAnimation stack, float delta, String saeBone, Set<GeoBone> mappedBones, String... geoBones) {
        GeoBone bone = null;
        for (String geoName : geoBones) {
            bone = (GeoBone) model.getAnimationProcessor().getBone(geoName);
            if (bone != null && !mappedBones.contains(bone)) {
                break;
            }
            // Clearing here matters. Without it, an already claimed bone found under the last
            // candidate would stay in bone and be transformed a second time.
            bone = null;
        }

        if (bone != null) {
            mappedBones.add(bone);
            // Default vanilla player model pivots for each part
            float defX = 0, defY = 0, defZ = 0;
            // Only the four limbs get pivot offsets. Head, torso and body keep zero, so their
            // positions pass through with only the Y sign flip.
            if (saeBone.equals("rightArm")) {
                defX = -5.0f;
                defY = 2.0f;
                defZ = 0.0f;
            } else if (saeBone.equals("leftArm")) {
                defX = 5.0f;
                defY = 2.0f;
                defZ = 0.0f;
            } else if (saeBone.equals("rightLeg")) {
                defX = -1.9f;
                defY = 12.0f;
                defZ = 0.1f;
            } else if (saeBone.equals("leftLeg")) {
                defX = 1.9f;
                defY = 12.0f;
                defZ = 0.1f;
            }

            Vector3f fallbackPos;
            // For the body, values are divided by 16 and X is negated. A posX of 8 reads as -0.5,
            // and the write below turns -0.5 back into 8.
            if (saeBone.equals("body")) {
                // Convert the Geckolib body position into SAE units
                fallbackPos = new Vector3f(-bone.getPosX() / 16, bone.getPosY() / 16, bone.getPosZ() / 16);
            } else {
                // For limbs, X adds the pivot, while Y is negated and then shifted. For example, a
                // rightArm bone at (0, 0, 0) reads as (-5, 2, 0).
                fallbackPos = new Vector3f(bone.getPosX() + defX, -bone.getPosY() + defY, bone.getPosZ() + defZ);
            }

            Vector3f pos = stack.get3DTransform(saeBone, ISAEAnimation.TransformType.POSITION, delta, fallbackPos);
            if (saeBone.equals("body")) {
                // Map SAE back to Geckolib body position
                bone.setPosX(-pos.x() * 16);
                bone.setPosY(pos.y() * 16);
                // Z keeps its sign both ways, as in the GeckoLib conversion of SAEAnimation's
                // parser, so an unanimated body bone's Z is unchanged.
                bone.setPosZ(pos.z() * 16);
            } else {
                // This is the exact inverse of the read. Writing back the fallback (-5, 2, 0)
                // gives X = -5 - (-5) = 0 and Y = -(2 - 2) = 0, restoring (0, 0, 0).
                bone.setPosX(pos.x() - defX);
                bone.setPosY(-(pos.y() - defY));
                // Z keeps its sign on write as on read, so an unanimated limb's Z is unchanged.
                bone.setPosZ(pos.z() - defZ);
            }

            Vector3f fallbackRot;
            if (saeBone.equals("body")) {
                // Body rotation is used without axis flips
                fallbackRot = new Vector3f(bone.getRotX(), bone.getRotY(), bone.getRotZ());
            } else {
                // Limb rotations negate X and Y here and again on the write below, so an unchanged
                // fallback leaves the bone's rotation as it was.
                fallbackRot = new Vector3f(-bone.getRotX(), -bone.getRotY(), bone.getRotZ());
            }

            Vector3f rot = stack.get3DTransform(saeBone, ISAEAnimation.TransformType.ROTATION, delta, fallbackRot);
            if (saeBone.equals("body")) {
                bone.setRotX(rot.x());
                bone.setRotY(rot.y());
                bone.setRotZ(rot.z());
            } else {
                bone.setRotX(-rot.x());
                bone.setRotY(-rot.y());
                bone.setRotZ(rot.z());
            }

            // Scale needs no conversion: the bone's current scale is the fallback, and the result
            // is written back as is.
            Vector3f fallbackScale = new Vector3f(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
            Vector3f scale = stack.get3DTransform(saeBone, ISAEAnimation.TransformType.SCALE, delta, fallbackScale);
            bone.setScaleX(scale.x());
            bone.setScaleY(scale.y());
            bone.setScaleZ(scale.z());
        }
    }
}
