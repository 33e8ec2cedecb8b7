/*
 * Moves, rotates and scales a held item using the animation stack of an animated player, just
 * before ItemInHandLayer draws it. The hook runs right before the renderItem call inside
 * renderArmWithItem. The translation, rotations and scale added to the pose stack here therefore
 * sit on top of the pose already built for that arm. Entities that do not implement
 * IAnimatedPlayer, and players whose stack is inactive, are left untouched.
 */
package net.pritafen.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class ItemInHandLayerMixin {
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
        )
    )
    private void sae_applyItemTransform(LivingEntity entity, ItemStack stack,
                                        ItemDisplayContext displayContext, HumanoidArm arm,
                                        PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        if (entity instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation stackAnim = animatedPlayer.saengine_getAnimationStack();
            if (stackAnim.isActive()) {
                // The left arm reads the "leftItem" part and every other arm reads "rightItem", so
                // each hand can be animated on its own.
                String partName = arm == HumanoidArm.LEFT ? "leftItem" : "rightItem";
                float delta = Minecraft.m_91087_().m_91296_();

                Vector3f pos = stackAnim.get3DTransform(partName, ISAEAnimation.TransformType.POSITION, delta, new Vector3f(0, 0, 0));
                Vector3f rot = stackAnim.get3DTransform(partName, ISAEAnimation.TransformType.ROTATION, delta, new Vector3f(0, 0, 0));
                // The fallbacks are zero offset, zero rotation and unit scale. If the stack
                // returns them unchanged, the item stays where vanilla placed it.
                Vector3f scale = stackAnim.get3DTransform(partName, ISAEAnimation.TransformType.SCALE, delta, new Vector3f(1, 1, 1));

                // Apply pos (pixels to blocks)
                poseStack.m_252880_(pos.x() * 0.0625f, pos.y() * 0.0625f, pos.z() * 0.0625f);

                // Each call multiplies onto the current pose, so the rot.x rotation acts on the
                // item first and the rot.z one last. Reordering these three lines changes the
                // result whenever more than one axis is rotated.
                poseStack.m_252781_(Axis.f_252403_.m_252961_(rot.z()));
                poseStack.m_252781_(Axis.f_252436_.m_252961_(rot.y()));
                poseStack.m_252781_(Axis.f_252529_.m_252961_(rot.x()));

                // The scale is applied after the rotations, so it works along the item's already
                // rotated axes.
                poseStack.m_85841_(scale.x(), scale.y(), scale.z());
            }
        }
    }
}
