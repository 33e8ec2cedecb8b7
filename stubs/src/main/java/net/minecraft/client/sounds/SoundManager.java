package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Stand-in for Minecraft's SoundManager (no registry serves Minecraft): keeps a line for each sound heard instead of playing it. */
public class SoundManager {
    private final List<String> heard = new ArrayList<>();

    /** play */
    public void m_120367_(SimpleSoundInstance sound) {
        heard.add(String.format(Locale.ROOT, "sound %s volume %.2f pitch %.3f at tick %d", sound.sound.m_11660_(),
                sound.volume, sound.pitch, Minecraft.m_91087_().getGameTime()));
    }

    /** The sounds heard since the last call. */
    public List<String> takeHeard() {
        List<String> lines = new ArrayList<>(heard);
        heard.clear();
        return lines;
    }
}
