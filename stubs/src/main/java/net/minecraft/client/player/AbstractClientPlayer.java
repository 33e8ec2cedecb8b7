package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's AbstractClientPlayer (no registry serves Minecraft): a client-side player with a skin. */
public abstract class AbstractClientPlayer extends Player {
    private final boolean slim;

    protected AbstractClientPlayer(ClientLevel level, boolean slim) {
        super(level);
        this.slim = slim;
    }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() {
        return new ResourceLocation(slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }

    /** getModelName: "default" or "slim" */
    public String getModelName() {
        return slim ? "slim" : "default";
    }
}
