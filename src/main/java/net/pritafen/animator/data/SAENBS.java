/*
 * Parses a little-endian note block song buffer into a length, a tempo and per-layer note lists.
 * Player then plays that song back: it is stepped once per game tick and turns song ticks into
 * note block sounds. read has to consume the buffer strictly in field order: the header, a run of
 * tick and layer jumps for the notes, then one info record per layer. Only the length, the tempo,
 * the layer volumes and each note's tick, instrument, key, velocity and pitch are kept.
 */
package net.pritafen.animator.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class SAENBS {
    public short length; // In ticks
    public short tempo; // Tempo in 1/100th of a Hz (e.g. 800 = 8Hz)
    public final List<Layer> layers = new ArrayList<>();

    public static class Layer {
        public byte volume; // 0-100
        public final List<Note> notes = new ArrayList<>();
    }

    public static class Note {
        public int tick;
        public byte instrument;
        public byte key;
        public byte velocity; // 0-100
        public short pitch; // +- cents
    }

    /**
     * A first short of 0 marks the newer header, which carries a version byte. Any other value
     * leaves version at 0 and is not stored, so length stays 0 unless version is 3 or more.
     * Running out of bytes ends in the buffer's underflow exception.
     */
    public static SAENBS read(ByteBuffer buf) {
        SAENBS nbs = new SAENBS();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int firstShort = buf.getShort();
        byte version = 0;

        if (firstShort == 0) {
            version = buf.get();
            buf.get(); // Vanilla instrument count
            if (version >= 3) {
                nbs.length = buf.getShort();
            }
        }

        short layerCount = buf.getShort();
        readString(buf); // Song Name
        readString(buf); // Song Author
        readString(buf); // Original Author
        readString(buf); // Description
        nbs.tempo = buf.getShort();
        buf.get(); // Auto-save
        buf.get(); // Auto-save duration
        buf.get(); // nominator
        buf.getInt(); // minutes spent
        buf.getInt(); // left-clicks
        buf.getInt(); // right-clicks
        buf.getInt(); // blocks added
        buf.getInt(); // blocks removed
        readString(buf); // .mid/.schematic file name

        if (version >= 4) {
            buf.get(); // Loop on/off
            buf.get(); // Max loop count
            buf.getShort(); // Loop start tick
        }

        // The layers must exist before the note section, because each note is filed by its index
        // into this list.
        for (int i = 0; i < layerCount; i++) {
            nbs.layers.add(new Layer());
        }

        // Both counters start at -1, so a first jump of 1 lands on tick 0 or layer 0. For example,
        // tick jumps of 1 then 3 give ticks 0 and 3, and layer jumps of 1 then 2 give layers 0 and
        // 2. A zero jump ends the layer run or the whole note section. A layer index at or past
        // layerCount throws IndexOutOfBoundsException.
        int tick = -1;
        short jumpT;
        while ((jumpT = buf.getShort()) != 0) {
            tick += jumpT;
            int layer = -1;
            short jumpL;
            while ((jumpL = buf.getShort()) != 0) {
                layer += jumpL;
                Note note = new Note();
                note.tick = tick;
                note.instrument = buf.get();
                note.key = buf.get();
                if (version >= 4) {
                    note.velocity = buf.get();
                    buf.get(); // Panning
                    note.pitch = buf.getShort();
                } else {
                    // Older versions carry no velocity or fine pitch, so their notes get full
                    // velocity and no detune.
                    note.velocity = 100;
                    note.pitch = 0;
                }
                nbs.layers.get(layer).notes.add(note);
            }
        }

        // The layer records follow in layer order, and only the volume byte of each is kept.
        for (Layer l : nbs.layers) {
            readString(buf); // Layer name
            if (version >= 4) {
                buf.get(); // Lock state
            }
            l.volume = buf.get();
            buf.get(); // Stereo/Panning
        }

        return nbs;
    }

    private static String readString(ByteBuffer buf) {
        int len = buf.getInt();
        // A length outside 0..10000 returns an empty string; a longer payload is skipped unread.
        if (len < 0 || len > 10000) {
            if (len > 0) buf.position(buf.position() + len);
            return ""; // Safety
        }
        // Reads exactly len bytes and decodes them as UTF-8. The length prefix is little-endian
        // because read set the buffer order.
        byte[] bytes = new byte[len];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static class Player {
        /** The note block sounds of the vanilla NBS instruments, by instrument index. */
        private static final String[] INSTRUMENTS = {"harp", "bass", "basedrum", "snare", "hat", "guitar", "flute", "bell", "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling"};

        private final SAENBS song;
        /**
         * mcTick counts the calls to tick(). soundTick starts at -1, so the first call, which maps
         * to song tick 0, counts as a change.
         */
        private int mcTick = 0;
        private int soundTick = -1;
        private final float songPerMCTick;

        /**
         * Tempo 800 is 8 song ticks a second, which gives 800 / 2000 = 0.4 song ticks per game
         * tick; tempo 0 never advances past song tick 0.
         */
        public Player(SAENBS song) {
            this.song = song;
            // NBS tempo is in 1/100th Hz. Minecraft is 20Hz.
            this.songPerMCTick = song.tempo / 2000.0f; 
        }

        /**
         * When the song tick changes, every note in [soundTick, newSoundTick) is played. At 0.4,
         * calls 0 to 4 map to 0, 0, 0, 1, 1, so the fourth call plays the tick 0 notes.
         */
        public void tick() {
            int newSoundTick = (int) (mcTick++ * songPerMCTick);
            if (newSoundTick != soundTick) {
                for (Layer l : song.layers) {
                    for (Note n : l.notes) {
                        if (n.tick >= soundTick && n.tick < newSoundTick) {
                            playNote(l, n);
                        }
                    }
                }
                soundTick = newSoundTick;
            }
        }

        /**
         * Returns without sound when mc.f_91074_ is null. Otherwise the sound plays at that
         * object's m_20185_, m_20186_ and m_20189_ on mc.f_91073_.
         */
        private void playNote(Layer l, Note n) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // pitch = 2^((key + pitch/100 - 45) / 12)
            float pitch = (float) Math.pow(2.0, (n.key + n.pitch / 100.0f - 45.0f) / 12.0);
            // Key 45 with no detune gives pitch 1.0, and key 57 gives 2.0. Velocity 100 on a layer
            // of volume 50 gives 1.0 * 0.5 = 0.5.
            float volume = (n.velocity / 100.0f) * (l.volume / 100.0f);
            // A custom instrument, past the vanilla ones, plays the harp.
            SoundEvent sound = n.instrument >= 0 && n.instrument < INSTRUMENTS.length
                    ? SoundEvent.m_262824_(new ResourceLocation("block.note_block." + INSTRUMENTS[n.instrument])) : SoundEvents.f_12214_.get();

            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), 
                sound, SoundSource.RECORDS, volume, pitch, false);
        }
    }
}
