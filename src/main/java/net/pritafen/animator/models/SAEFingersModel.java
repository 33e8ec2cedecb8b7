/*
 * Builds and drives a two-arm model whose hands carry separately posable finger and thumb parts.
 * Either static builder produces a layer definition, one with wider arms and one with narrower
 * ones, and the constructor pulls that layer's named parts out into final fields. Each frame,
 * animate hands the ten digit parts and their string keys to SAEModelTransformer so an
 * ISAEAnimation can pose them. The overridden draw method then renders the two arm parts. The part
 * names tie all of this together: the builders, the constructor lookups and the animate keys must
 * use the same strings.
 */
package net.pritafen.animator.models;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.pritafen.animator.SAEModelTransformer;
import net.pritafen.animator.api.ISAEAnimation;

/**
 * Holds references to both arms and to five digit parts on each. The references are fixed at
 * construction, and animate changes their poses in place.
 */
public class SAEFingersModel extends Model
{
    /**
     * Right-hand parts. Both layer builders attach every digit to rightArm, so each digit's pose
     * is given relative to the arm.
     */
    public final ModelPart rightArm;
    public final ModelPart rightIndexFinger;
    public final ModelPart rightMiddleFinger;
    public final ModelPart rightRingFinger;
    public final ModelPart rightPinkyFinger;
    public final ModelPart rightThumb;

    /**
     * Left-hand parts, set up as the mirror image of the right side across x.
     */
    public final ModelPart leftArm;
    public final ModelPart leftIndexFinger;
    public final ModelPart leftMiddleFinger;
    public final ModelPart leftRingFinger;
    public final ModelPart leftPinkyFinger;
    public final ModelPart leftThumb;

    /**
     * The root must come from one of this class's layer definitions, because every digit is looked
     * up under its arm by the exact name registered there.
     */
    public SAEFingersModel(ModelPart root)
    {
        super(RenderType::m_110473_);

        // Arms are looked up on the root and digits on their own arm, which matches where the
        // builders attach them.
        rightArm = root.m_171324_("rightArm");
        rightIndexFinger = rightArm.m_171324_("rightIndexFinger");
        rightMiddleFinger = rightArm.m_171324_("rightMiddleFinger");
        rightRingFinger = rightArm.m_171324_("rightRingFinger");
        rightPinkyFinger = rightArm.m_171324_("rightPinkyFinger");
        rightThumb = rightArm.m_171324_("rightThumb");

        leftArm = root.m_171324_("leftArm");
        leftIndexFinger = leftArm.m_171324_("leftIndexFinger");
        leftMiddleFinger = leftArm.m_171324_("leftMiddleFinger");
        leftRingFinger = leftArm.m_171324_("leftRingFinger");
        leftPinkyFinger = leftArm.m_171324_("leftPinkyFinger");
        leftThumb = leftArm.m_171324_("leftThumb");


    }

    /**
     * Wide-arm layout: a 4-wide, 11-tall arm box with five 1x1x1 cubes below it, plus a sleeve and
     * five digits that hang just under the arm's bottom near y 10.
     */
    public static LayerDefinition createDefaultLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Angles below are written in degrees and scaled by this factor into radians, for example
        // 2.5F * degToRad ≈ 0.0436.
        float degToRad = (float) Math.PI / 180;

        // The box starts at y -2 and is 11 tall, so its bottom face sits at y 9. The five small
        // cubes fill y 9 to 10 beneath it, which is where the digits pivot.
        PartDefinition leftArm = root.m_171599_("leftArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 48).m_171481_(-1F, -2F, -2F, 4F, 11F, 4F)
                        .m_171514_(36, 52).m_171481_(2F, 9F, 0F, 1F, 1F, 1F)
                        .m_171514_(36, 52).m_171481_(2F, 9F, -1F, 1F, 1F, 1F)
                        .m_171514_(36, 52).m_171481_(-1F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(36, 52).m_171481_(2F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(36, 52).m_171481_(2F, 9F, 1F, 1F, 1F, 1F),
                PartPose.m_171419_(5F, 2F, 0F));

        // The sleeve is 12 tall against the arm's 11, so it also covers the small cubes at y 9 to
        // 10, and the 0.25 deformation grows it a little beyond the arm.
        leftArm.m_171599_("leftSleeve",
                CubeListBuilder.m_171558_()
                        .m_171514_(48,48).m_171488_(-1F, -2F, -2F, 4F, 12F, 4F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);

        // The box runs from x -2.9904 to 0.0096 around a pivot at 2.99035, so in arm space the
        // finger spans about x 0 to 3. Each finger gets its own yaw and roll so the four of them
        // splay slightly apart.
        leftArm.m_171599_("leftIndexFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-2.9904F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(2.99035F, 9.99912F, -1.5F, 0, 2F * degToRad, -2.5F * degToRad));

        leftArm.m_171599_("leftMiddleFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-2.9904F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(2.97421F, 9.99968F, -0.5F, 0, 1.25F * degToRad, -1.5F * degToRad));

        leftArm.m_171599_("leftRingFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-2.9904F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(2.98632F, 9.99929F, 0.5F, 0, -1F * degToRad, -2.25F * degToRad));

        // The pinky uses a different box origin and pivot, but its end still lands near arm x 0:
        // -3.01869 + 3.01855 ≈ -0.0001.
        leftArm.m_171599_("leftPinkyFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-3.01869F, -0.99884F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(3.01855F, 9.99746F, 1.5F, 0, -2F * degToRad, -4.25F * degToRad));

        // The thumb is the only digit tilted about x, by -5°, and it reaches 2 units in z out from
        // the arm's front face at z -2.
        leftArm.m_171599_("leftThumb",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-0.5F, -1F, 0F, 1, 1, 2),
                PartPose.m_171423_(-0.5F, 10F, -2F, -5F * degToRad, 0, 0));


        // Mirror of the left arm: the pivot x is -5 instead of 5 and the box starts at x -3, so
        // its bottom face again sits at y 9.
        PartDefinition rightArm = root.m_171599_("rightArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 16).m_171481_(-3F, -2F, -2F, 4F, 11F, 4F)
                        .m_171514_(44, 20).m_171481_(-3F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(44, 20).m_171481_(0F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(44, 20).m_171481_(-3F, 9F, -1F, 1F, 1F, 1F)
                        .m_171514_(44, 20).m_171481_(-3F, 9F, 0F, 1F, 1F, 1F)
                        .m_171514_(44, 20).m_171481_(-3F, 9F, 1F, 1F, 1F, 1F),
                PartPose.m_171419_(-5F, 2F, 0F));

        rightArm.m_171599_("rightSleeve",
                CubeListBuilder.m_171558_()
                        .m_171514_(40,32).m_171488_(-3F, -2F, -2F, 4F, 12F, 4F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);

        // Right digits negate the left pivot x and both angles, here (0, -2°, 2.5°) against (0,
        // 2°, -2.5°). The box range -0.0096 to 2.9904 is the left range flipped across x.
        rightArm.m_171599_("rightIndexFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(-0.0096F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(-2.99035F, 9.99912F, -1.5F, 0, -2F * degToRad, 2.5F * degToRad));

        rightArm.m_171599_("rightMiddleFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(-0.0096F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(-2.97421F, 9.99968F, -0.5F, 0, -1.25F * degToRad, 1.5F * degToRad));

        rightArm.m_171599_("rightRingFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(-0.0096F, -0.9987F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(-2.98632F, 9.99929F, 0.5F, 0, 1F * degToRad, 2.25F * degToRad));

        rightArm.m_171599_("rightPinkyFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(0.01869F, -0.99884F, -0.5F, 3, 1, 1),
                PartPose.m_171423_(-3.01855F, 9.99746F, 1.5F, 0, 2F * degToRad, 4.25F * degToRad));

        rightArm.m_171599_("rightThumb",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(-0.5F, -1F, 0F, 1, 1, 2),
                PartPose.m_171423_(0.5F, 10F, -2F, -5F * degToRad, 0, 0));


        // Both builders finish with the same 64, 64 pair and the same part names, so the
        // constructor accepts a root baked from either one.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Slim layout: the arm pivots and part names match the wide layout, but each arm box is 3 wide
     * instead of 4 and each finger is 2 long instead of 3.
     */
    public static LayerDefinition createSlimLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        float degToRad = (float) Math.PI / 180;

        // The left box spans x -1 to 2, so the small cubes at x 1 sit against its outer side, one
        // unit further in than the wide layout's cubes at x 2.
        PartDefinition leftArm = root.m_171599_("leftArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 52).m_171481_(-1F, -2F, -2F, 3F, 11F, 4F)
                        .m_171514_(39, 63).m_171481_(1F, 9F, 0F, 1F, 1F, 1F)
                        .m_171514_(39, 63).m_171481_(1F, 9F, -1F, 1F, 1F, 1F)
                        .m_171514_(37, 63).m_171481_(-1F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(39, 63).m_171481_(1F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(39, 63).m_171481_(1F, 9F, 1F, 1F, 1F, 1F),
                PartPose.m_171419_(5F, 2F, 0F));

        leftArm.m_171599_("leftSleeve",
                CubeListBuilder.m_171558_()
                        .m_171514_(52,52).m_171488_(-1F, -2F, -2F, 3F, 12F, 4F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);

        // The pivot moves in by one, to 1.99035, to fit the 2-long box from -1.9904 to 0.0096. In
        // arm space this finger therefore spans about x 0 to 2.
        leftArm.m_171599_("leftIndexFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(37, 63).m_171481_(-1.9904F, -0.9987F, -0.5F, 2, 1, 1),
                PartPose.m_171423_(1.99035F, 9.99912F, -1.5F, 0, -2F * degToRad, -2.5F * degToRad));

        leftArm.m_171599_("leftMiddleFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 50).m_171481_(-1.99039F, -0.9987F, -0.5F, 2, 1, 1),
                PartPose.m_171423_(1.97421F, 9.99968F, -0.5F, 0, -1.25F * degToRad, -1.5F * degToRad));

        leftArm.m_171599_("leftRingFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(39, 63).m_171481_(-1.9904F, -0.9987F, -0.5F, 2, 1, 1),
                PartPose.m_171423_(1.98632F, 9.99929F, 0.5F, 0, 1F * degToRad, -2.25F * degToRad));

        leftArm.m_171599_("leftPinkyFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(37, 63).m_171481_(-2.01869F, -0.99884F, -0.5F, 2, 1, 1),
                PartPose.m_171423_(2.01855F, 9.99746F, 1.5F, 0, 2F * degToRad, -4.25F * degToRad));

        leftArm.m_171599_("leftThumb",
                CubeListBuilder.m_171558_()
                        .m_171514_(37, 63).m_171481_(-0.5F, -1F, 0F, 1, 1, 2),
                PartPose.m_171423_(-0.5F, 10F, -2F, -5F * degToRad, 0, 0));


        // The right slim box spans x -2 to 1, so the outer small cubes at x -2 sit along its edge.
        PartDefinition rightArm = root.m_171599_("rightArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20).m_171481_(-2F, -2F, -2F, 3F, 11F, 4F)
                        .m_171514_(44, 31).m_171481_(-2F, 9F, -2F, 1F, 1F, 1F)
                        .m_171514_(44, 31).m_171481_(-2F, 9F, -1F, 1F, 1F, 1F)
                        .m_171514_(44, 31).m_171481_(-2F, 9F, 0F, 1F, 1F, 1F)
                        .m_171514_(44, 31).m_171481_(-2F, 9F, 1F, 1F, 1F, 1F)
                        .m_171514_(46, 31).m_171481_(0F, 9F, -2F, 1F, 1F, 1F),
                PartPose.m_171419_(-5F, 2F, 0F));

        rightArm.m_171599_("rightSleeve",
                CubeListBuilder.m_171558_()
                        .m_171514_(44,36).m_171488_(-2F, -2F, -2F, 3F, 12F, 4F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);

        // Unlike the left slim digits, these keep the wide layout's pivots near x -3 and push the
        // box out by about 1 instead. For example -2.99035 + 0.98884 ≈ -2.0015, so the finger
        // spans about x -2 to 0, mirroring the left slim fingers' 0 to 2. Small y and z offsets
        // are added on top.
        rightArm.m_171599_("rightIndexFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 31).m_171481_(0.98884F, -1.04232F, -0.46513F, 2, 1, 1),
                PartPose.m_171423_(-2.99035F, 9.99912F, -1.5F, 0, 2F * degToRad, 2.5F * degToRad));

        rightArm.m_171599_("rightMiddleFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 31).m_171481_(0.98981F, -1.02488F, -0.47819F, 2, 1, 1),
                PartPose.m_171423_(-2.97421F, 9.99968F, -0.5F, 0, 1.25F * degToRad, 1.5F * degToRad));

        rightArm.m_171599_("rightRingFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 31).m_171481_(0.98948F, -1.03796F, -0.51744F, 2, 1, 1),
                PartPose.m_171423_(-2.98632F, 9.99929F, 0.5F, 0, -1F * degToRad, 2.25F * degToRad));

        rightArm.m_171599_("rightPinkyFinger",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 31).m_171481_(1.01533F, -1.07295F, -0.5348F, 2, 1, 1),
                PartPose.m_171423_(-3.01855F, 9.99746F, 1.5F, 0, -2F * degToRad, 4.25F * degToRad));

        rightArm.m_171599_("rightThumb",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 18).m_171481_(-0.5F, -1F, 0F, 1, 1, 2),
                PartPose.m_171423_(0.5F, 10F, -2F, -5F * degToRad, 0, 0));


        return LayerDefinition.m_171565_(mesh, 64, 64);
    }


    /**
     * Returns at once when there is no animation or it reports inactive, and in that case leaves
     * every digit part untouched. Otherwise each of the ten digits is passed to
     * SAEModelTransformer under the same name the layer builders use. The arm and sleeve parts are
     * not transformed here.
     */
    public void animate(ISAEAnimation animation, float partialTick)
    {
        if(animation == null || !animation.isActive()) return;

        SAEModelTransformer.applyTransform(animation, partialTick, "leftIndexFinger", leftIndexFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "leftMiddleFinger", leftMiddleFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "leftRingFinger", leftRingFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "leftPinkyFinger", leftPinkyFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "leftThumb", leftThumb);

        SAEModelTransformer.applyTransform(animation, partialTick, "rightIndexFinger", rightIndexFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "rightMiddleFinger", rightMiddleFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "rightRingFinger", rightRingFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "rightPinkyFinger", rightPinkyFinger);
        SAEModelTransformer.applyTransform(animation, partialTick, "rightThumb", rightThumb);
    }

    /**
     * Only the two arm parts receive the draw call, right arm first. Each gets the same pose
     * stack, vertex consumer, light, overlay and colour arguments.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha)
    {
        this.rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
