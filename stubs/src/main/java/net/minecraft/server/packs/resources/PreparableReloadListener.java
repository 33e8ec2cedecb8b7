package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft's PreparableReloadListener (no registry serves Minecraft): one reload, run in the calling thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
