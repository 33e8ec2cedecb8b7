package net.minecraft.sounds;

/** Stand-in for Minecraft's SoundSource (no registry serves Minecraft). */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
