package net.minecraft.network;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Connection (no registry serves Minecraft): delivers a channel's encoded payloads to the client. */
public class Connection {
    private final BiConsumer<ResourceLocation, FriendlyByteBuf> client;

    public Connection(BiConsumer<ResourceLocation, FriendlyByteBuf> client) {
        this.client = client;
    }

    public void send(ResourceLocation channel, FriendlyByteBuf payload) {
        client.accept(channel, payload);
    }
}
