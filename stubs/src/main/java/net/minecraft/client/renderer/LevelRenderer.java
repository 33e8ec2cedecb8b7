/*
 * Draws only players, each at its current position relative to the camera's entity, unlike
 * Minecraft, which draws every kind of entity and blends each position by partialTick.
 */
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's LevelRenderer (no registry serves Minecraft): draws the level's players, the camera's own only when detached. */
public class LevelRenderer {
    private final Map<String, PlayerRenderer> playerRenderers;
    private MultiBufferSource buffers;

    public LevelRenderer(Map<String, PlayerRenderer> playerRenderers) {
        this.playerRenderers = playerRenderers;
    }

    public void setBuffers(MultiBufferSource buffers) {
        this.buffers = buffers;
    }

    public void renderLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
        Entity viewer = camera.m_90592_();
        for (Entity entity : Minecraft.m_91087_().f_91073_.entities()) {
            if (entity != viewer || camera.isDetached()) {
                renderEntity(entity, entity.m_20185_() - viewer.m_20185_(), entity.m_20186_() - viewer.m_20186_(),
                        entity.m_20189_() - viewer.m_20189_(), partialTick, poseStack, buffers);
            }
        }
    }

    private void renderEntity(Entity entity, double x, double y, double z, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        if (entity instanceof AbstractClientPlayer player) {
            poseStack.m_85836_();
            poseStack.m_252880_((float) x, (float) y, (float) z);
            playerRenderers.get(player.getModelName()).m_7392_(player, player.m_146908_(), partialTick, poseStack, buffer, LightTexture.f_173040_);
            poseStack.m_85849_();
        }
    }
}
