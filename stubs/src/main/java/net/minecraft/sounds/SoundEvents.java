package net.minecraft.sounds;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents (no registry serves Minecraft): the one sound the mod names. */
public class SoundEvents {
    private static final SoundEvent NOTE_BLOCK_HARP = SoundEvent.m_262824_(new ResourceLocation("block.note_block.harp"));
    /** NOTE_BLOCK_HARP, a registry holder in the game */
    public static final Supplier<SoundEvent> f_12214_ = () -> NOTE_BLOCK_HARP;
}
