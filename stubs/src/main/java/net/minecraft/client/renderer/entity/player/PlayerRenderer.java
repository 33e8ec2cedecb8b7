/*
 * Draws the model and first-person arms with every part shown and only the body turn applied,
 * unlike Minecraft, which hides a spectator's model and the skin layers a player turned off, sets
 * arm poses from held items, and tilts a swimming or gliding player.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

import standin.client.FrameRecorder;

/** Stand-in for Minecraft's PlayerRenderer (no registry serves Minecraft): the player model, its item layer and the first-person hands. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim, ItemInHandRenderer itemInHandRenderer) {
        super(new PlayerModel<>(PlayerModel.createRoot(slim)));
        m_115326_(new ItemInHandLayer<>(this, itemInHandRenderer));
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        setModelProperties(player);
        super.m_7392_(player, yaw, partialTick, poseStack, buffer, light);
    }

    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        model.m_8009_(true);
        model.f_102817_ = player.m_6047_();
    }

    @Override
    protected void setupRotations(AbstractClientPlayer player, PoseStack poseStack, float bob, float bodyRot, float partialTick) {
        super.setupRotations(player, poseStack, bob, bodyRot, partialTick);
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, light, player, model.f_102811_, model.f_103375_);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, light, player, model.f_102812_, model.f_103374_);
    }

    private void renderHand(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        FrameRecorder.phase(buffer, "hands (vanilla)");
        setModelProperties(player);
        model.f_102817_ = false;
        model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        arm.f_104203_ = 0.0F;
        arm.m_104306_(poseStack, buffer.m_6299_(RenderType.m_110446_(player.m_108560_())), light, 10 << 16, 1, 1, 1, 1);
        sleeve.f_104203_ = 0.0F;
        sleeve.m_104306_(poseStack, buffer.m_6299_(RenderType.m_110473_(player.m_108560_())), light, 10 << 16, 1, 1, 1, 1);
    }
}
