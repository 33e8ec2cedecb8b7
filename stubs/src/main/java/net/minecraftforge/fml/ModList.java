package net.minecraftforge.fml;

import java.util.List;

/** Stand-in for Forge's ModList (no registry serves Forge): the mod ids that the loader found. */
public class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<String> modIds;

    public ModList(List<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return instance;
    }

    public static void set(ModList list) {
        instance = list;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
