/*
 * Entities sit in a list scanned in order, and rain is a plain flag, not Minecraft's rain level.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's Level (no registry serves Minecraft): its side, its entities and the weather. */
public abstract class Level {
    private final boolean isClientSide;
    private final List<Entity> entities = new ArrayList<>();
    private boolean raining;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return isClientSide;
    }

    /** getEntity */
    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }
}
