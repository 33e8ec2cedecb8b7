package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ResourceManager (no registry serves Minecraft). */
public interface ResourceManager {
    /** listResources: every file under assets/&lt;namespace&gt;/&lt;path&gt;/ whose location passes the filter */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);

    /** getResourceOrThrow */
    Resource m_215593_(ResourceLocation location) throws IOException;
}
