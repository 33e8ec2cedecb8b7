/*
 * For one named part, asks the animation for position, rotation and scale in turn and writes each
 * result straight back into the part's fields. The part's current values go in as the default, so
 * whatever the animation leaves alone keeps its vanilla pose. BEND is never requested here.
 */
package net.pritafen.animator;

import net.minecraft.client.model.geom.ModelPart;
import net.pritafen.animator.api.ISAEAnimation;

import org.joml.Vector3f;

// Applies animation position, rotation and scale transforms to vanilla model parts
public class SAEModelTransformer {
    public static void applyTransform(ISAEAnimation stack, float delta, String partName, ModelPart modelPart) {
        // Leave the model part untouched while the animation is inactive
        if (!stack.isActive()) {
            return;
        }

        Vector3f pos = stack.get3DTransform(partName, ISAEAnimation.TransformType.POSITION, delta,
                new Vector3f(modelPart.f_104200_, modelPart.f_104201_, modelPart.f_104202_));
        modelPart.f_104200_ = pos.x();
        modelPart.f_104201_ = pos.y();
        modelPart.f_104202_ = pos.z();

        // Only rotations are wrapped before being offered as the default. For example, a current
        // angle of 7.0 rad is passed as about 0.717 rad.
        Vector3f rot = stack.get3DTransform(partName, ISAEAnimation.TransformType.ROTATION, delta,
                new Vector3f(wrapRadians(modelPart.f_104203_), wrapRadians(modelPart.f_104204_), wrapRadians(modelPart.f_104205_)));
        modelPart.f_104203_ = rot.x();
        modelPart.f_104204_ = rot.y();
        modelPart.f_104205_ = rot.z();

        Vector3f scale = stack.get3DTransform(partName, ISAEAnimation.TransformType.SCALE, delta,
                new Vector3f(modelPart.f_233553_, modelPart.f_233554_, modelPart.f_233555_));
        modelPart.f_233553_ = scale.x();
        modelPart.f_233554_ = scale.y();
        modelPart.f_233555_ = scale.z();
    }

    // Wraps an angle into the range [-PI, PI)
    private static float wrapRadians(float f) {
        double wrapped = (f + Math.PI) % (2 * Math.PI);
        // Java's % keeps the dividend's sign. For example, f = -4 gives -0.858 here, then 5.425
        // after the shift, and 2.283 once PI is subtracted.
        if (wrapped < 0.0) {
            wrapped += 2 * Math.PI;
        }
        return (float) (wrapped - Math.PI);
    }
}
