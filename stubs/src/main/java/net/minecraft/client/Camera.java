package net.minecraft.client;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's Camera (no registry serves Minecraft): the entity it follows and whether it is detached (third person). */
public class Camera {
    private Entity entity;
    private boolean detached;

    /** setup */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
    }

    /** getEntity */
    public Entity m_90592_() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    /** isDetached */
    public boolean m_90594_() {
        return isDetached();
    }
}
