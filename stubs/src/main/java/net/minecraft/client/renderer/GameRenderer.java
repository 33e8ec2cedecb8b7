package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import standin.client.FrameRecorder;

/** Stand-in for Minecraft's GameRenderer (no registry serves Minecraft): draws the first-person hands. */
public class GameRenderer {
    /** itemInHandRenderer */
    public final ItemInHandRenderer f_109055_ = new ItemInHandRenderer();

    /** renderItemInHand: in first person, both arms through the player renderer, as ItemInHandRenderer.renderPlayerArm does */
    public void renderItemInHand(PoseStack poseStack, Camera camera, MultiBufferSource buffer, PlayerRenderer renderer) {
        if (camera.isDetached() || !(camera.m_90592_() instanceof AbstractClientPlayer player)) return;
        FrameRecorder.phase(buffer, "hands");
        renderer.renderRightHand(poseStack, buffer, LightTexture.f_173040_, player);
        FrameRecorder.phase(buffer, "hands");
        renderer.renderLeftHand(poseStack, buffer, LightTexture.f_173040_, player);
    }
}
