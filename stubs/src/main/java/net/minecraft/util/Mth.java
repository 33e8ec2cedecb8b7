package net.minecraft.util;

/** Stand-in for Minecraft's Mth (no registry serves Minecraft). */
public class Mth {
    /** lerp */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** sqrt */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }
}
