package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/** Stand-in for Forge's NetworkEvent (no registry serves Forge). */
public class NetworkEvent {
    /** A received message's context on the client. */
    public static class Context {
        private boolean packetHandled;

        /** Runs the work on the client's main thread at its next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Minecraft.m_91087_().tell(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
