package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import standin.client.FrameRecorder;

/** Stand-in for Minecraft's ItemInHandRenderer (no registry serves Minecraft): notes where each held item would be drawn. */
public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (buffer instanceof FrameRecorder recorder) {
            recorder.item(context + " " + (leftHand ? "left" : "right"), new Matrix4f(poseStack.m_85850_().m_252922_()));
        }
    }
}
