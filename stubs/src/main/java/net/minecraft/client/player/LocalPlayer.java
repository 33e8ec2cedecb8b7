package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Minecraft's LocalPlayer (no registry serves Minecraft): the player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, boolean slim) {
        super(level, slim);
    }

    @Override
    public void tick() {
        super.tick();
    }
}
