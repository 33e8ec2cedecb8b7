/*
 * Draws a finger model on top of the player model and poses it with the animation stack the player
 * exposes through IAnimatedPlayer. Two models, a default and a slim variant, are loaded into
 * static fields by the first instance constructed and shared by all later ones; each layer
 * instance picks one by its slim flag. The render-layer entry point draws the whole model only
 * when the stack reports fingers as visible. The two hand methods draw a single arm bone on
 * request, with no visibility check.
 */
package net.pritafen.animator.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.models.SAEBedrockModel;

public class SAEFingersLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static SAEBedrockModel DEFAULT_MODEL;
    private static SAEBedrockModel SLIM_MODEL;

    private final boolean isSlim;

    public SAEFingersLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            boolean slim) {
        super(renderer);
        this.isSlim = slim;

        // Both variants load on first construction regardless of this instance's flag, so a later
        // layer of the other kind finds its model ready.
        if (DEFAULT_MODEL == null) {
            DEFAULT_MODEL = SAEBedrockModel
                    .load(new ResourceLocation("saengine", "sae_models/fingers.json"));
        }
        if (SLIM_MODEL == null) {
            SLIM_MODEL = SAEBedrockModel
                    .load(new ResourceLocation("saengine", "sae_models/fingers_slim.json"));
        }
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Players without the interface, or without a stack, draw nothing here.
        if (player instanceof IAnimatedPlayer animatedPlayer) {
            ISAEAnimation stack = animatedPlayer.saengine_getAnimationStack();
            if (stack != null) {
                if (stack.showsFingers(partialTicks)) {
                    SAEBedrockModel model = isSlim ? SLIM_MODEL : DEFAULT_MODEL;
                    VertexConsumer vertexConsumer = bufferSource
                            .m_6299_(RenderType.m_110473_(player.m_108560_()));
                    int packedOverlay = LivingEntityRenderer.m_115338_(player, 0.0F);
                    model.render(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F, stack,
                            partialTicks);
                }
            }
        }
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
            AbstractClientPlayer player) {
        // Delta is read from the client rather than passed in.
        float delta = Minecraft.m_91087_().m_91296_();
        // The player must implement IAnimatedPlayer, or the cast throws ClassCastException; a null
        // stack is passed through to the model.
        ISAEAnimation stack = ((IAnimatedPlayer) player).saengine_getAnimationStack();
        SAEBedrockModel model = isSlim ? SLIM_MODEL : DEFAULT_MODEL;

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(player.m_108560_()));
        int packedOverlay = LivingEntityRenderer.m_115338_(player, 0.0F);

        poseStack.m_85836_();
        // Only the right_arm bone is drawn, and unlike the layer entry point this ignores
        // showsFingers.
        model.renderSingleBone("right_arm", poseStack, vertexConsumer, combinedLight, packedOverlay, 1.0F, 1.0F, 1.0F,
                1.0F, stack, delta);
        poseStack.m_85849_();
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
            AbstractClientPlayer player) {
        float delta = Minecraft.m_91087_().m_91296_();
        ISAEAnimation stack = ((IAnimatedPlayer) player).saengine_getAnimationStack();
        SAEBedrockModel model = isSlim ? SLIM_MODEL : DEFAULT_MODEL;

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(player.m_108560_()));
        int packedOverlay = LivingEntityRenderer.m_115338_(player, 0.0F);

        poseStack.m_85836_();
        // Mirrors renderRightHand for the left_arm bone.
        model.renderSingleBone("left_arm", poseStack, vertexConsumer, combinedLight, packedOverlay, 1.0F, 1.0F, 1.0F,
                1.0F, stack, delta);
        poseStack.m_85849_();
    }
}
