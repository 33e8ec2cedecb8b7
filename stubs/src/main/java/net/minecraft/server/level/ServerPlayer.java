package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer (no registry serves Minecraft): the server's player and its connection to its client. */
public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(ServerLevel level, Connection connection) {
        super(level);
        this.connection = connection;
    }
}
