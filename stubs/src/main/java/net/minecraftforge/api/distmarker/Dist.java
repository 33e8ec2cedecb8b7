package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's Dist (no registry serves Forge). */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
