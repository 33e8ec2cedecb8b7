/*
 * Poses and draws the model with age, limb swing and head yaw all fixed at 0, unlike Minecraft,
 * which takes them from the entity each frame.
 */
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

import standin.client.FrameRecorder;

/** Stand-in for Minecraft's LivingEntityRenderer (no registry serves Minecraft): poses the model, draws it, then its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** getOverlayCoords: no hurt or white flash */
    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        // Always the no-flash overlay, unlike Minecraft, which gives a red tint while the entity
        // is hurt or dying.
        return 10 << 16;
    }

    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        float bodyRot = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float bob = 0.0F;
        setupRotations(entity, poseStack, bob, bodyRot, partialTick);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        model.setupAnim(entity, 0.0F, 0.0F, bob, 0.0F, headPitch);
        FrameRecorder.phase(buffer, "model");
        if (buffer instanceof FrameRecorder recorder) recorder.body(new Matrix4f(poseStack.m_85850_().m_252922_()));
        model.m_7695_(poseStack, buffer.m_6299_(model.m_103119_(m_5478_(entity))), light, m_115338_(entity, 0), 1, 1, 1, 1);
        for (RenderLayer<T, M> layer : layers) {
            FrameRecorder.phase(buffer, "layer " + layer.getClass().getSimpleName());
            layer.m_6494_(poseStack, buffer, light, entity, 0.0F, 0.0F, partialTick, bob, 0.0F, headPitch);
        }
        poseStack.m_85849_();
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float bodyRot, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
    }
}
