/*
 * Unlike the game's EntityModel, this has no attackTime, riding, young or prepareMobModel.
 */
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's EntityModel (no registry serves Minecraft). */
public abstract class EntityModel<T extends Entity> extends Model {
    protected EntityModel() {
        super(RenderType::m_110458_);
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
