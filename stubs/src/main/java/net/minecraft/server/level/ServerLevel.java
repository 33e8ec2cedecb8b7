package net.minecraft.server.level;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel (no registry serves Minecraft): the integrated server's side. */
public class ServerLevel extends Level {
    private long nextGeckoLibId = 1;

    public ServerLevel() {
        super(false);
    }

    /** Hands out the ids that GeckoLib stores on item stacks. */
    public long nextGeckoLibId() {
        return nextGeckoLibId++;
    }
}
