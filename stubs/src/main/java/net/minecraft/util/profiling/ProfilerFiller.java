package net.minecraft.util.profiling;

/** Stand-in for Minecraft's ProfilerFiller (no registry serves Minecraft): nothing is profiled. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
