package net.minecraft.client.renderer;

/** Stand-in for Minecraft's LightTexture (no registry serves Minecraft). */
public class LightTexture {
    /** FULL_BRIGHT */
    public static final int f_173040_ = 15728880;
}
