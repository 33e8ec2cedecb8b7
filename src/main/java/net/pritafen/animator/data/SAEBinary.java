/*
 * Converts SAEAnimation objects to and from two binary layouts: a read-only Emotecraft import from
 * a ByteBuffer, and a FriendlyByteBuf network form where writeNetwork and readNetwork must stay
 * byte-for-byte symmetric. The network form holds header ticks, one flags byte, a bitmask of known
 * part names plus a count of other parts, then each part's channel mask and timelines, then the
 * sound, particle and custom event lists. Known parts travel as their index in KNOWN_PARTS rather
 * than by name, so both sides need the same array order. Reads check element counts with readCount
 * so that a corrupt count fails early.
 */
package net.pritafen.animator.data;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.pritafen.animator.api.SAEFirstPersonMode;

public class SAEBinary {

    // Emotecraft Import
    public static SAEAnimation readEmotecraft(ByteBuffer buf) {
        SAEAnimation anim = new SAEAnimation();
        anim.beginTick = buf.getInt();
        anim.endTick = buf.getInt();
        anim.stopTick = buf.getInt();
        anim.isLoop = buf.get() != 0;
        anim.returnTick = buf.getInt();
        buf.get(); buf.get();
        int kfSize = buf.get();
        int count = buf.getInt();
        for(int i=0; i<count; i++) {
            String name = readString(buf);
            SAEAnimation.Part part = anim.getOrCreatePart(name);
            readEmotecraftTimeline(buf, part.x, kfSize);
            readEmotecraftTimeline(buf, part.y, kfSize);
            readEmotecraftTimeline(buf, part.z, kfSize);
            readEmotecraftTimeline(buf, part.pitch, kfSize);
            readEmotecraftTimeline(buf, part.yaw, kfSize);
            readEmotecraftTimeline(buf, part.roll, kfSize);
            readEmotecraftTimeline(buf, part.bendDirection, kfSize);
            readEmotecraftTimeline(buf, part.bend, kfSize);
            readEmotecraftTimeline(buf, part.scaleX, kfSize);
            readEmotecraftTimeline(buf, part.scaleY, kfSize);
            readEmotecraftTimeline(buf, part.scaleZ, kfSize);
        }
        return anim;
    }

    private static void readEmotecraftTimeline(ByteBuffer buf, SAEAnimation.Timeline tl, int kfSize) {
        // Drops one leading byte of each timeline before its keyframe count.
        buf.get();
        int len = buf.getInt();
        // A count larger than the remaining bytes throws BufferUnderflowException before the loop
        // starts, instead of partway through it.
        if(len > buf.remaining()) throw new BufferUnderflowException();
        for(int i=0; i<len; i++) {
            int pos = buf.position();
            tl.add(buf.getInt(), buf.getFloat(), SAEEasing.fromId(buf.get()), null);
            // Each keyframe read takes 9 bytes (int tick, float value, easing byte); with kfSize
            // 12 the position moves on 3 more bytes, and with kfSize 9 or less it stays where it
            // is.
            buf.position(Math.max(buf.position(), pos + kfSize)); // Skip padding/extra bytes if any
        }
    }

    private static String readString(ByteBuffer buf) {
        int len = buf.getInt();
        // A length below 0 or above 1000 yields an empty name, with only the length int consumed.
        if(len < 0 || len > 1000) return "";
        byte[] bytes = new byte[len];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // Network
    public static void writeNetwork(FriendlyByteBuf buf, SAEAnimation anim) {
        buf.m_130130_(anim.beginTick);
        buf.m_130130_(anim.endTick);
        buf.m_130130_(anim.stopTick);
        buf.m_130130_(anim.returnTick);
        // Flags layout: bit 0 loop, bits 1-2 first-person mode ordinal, bits 3-6 the four show
        // flags, bit 7 fingers; looping with mode ordinal 2 and the right arm shown gives 1 | 4 |
        // 8 = 13.
        byte flags = 0;
        if(anim.isLoop) flags |= 1;
        // Masking with 3 keeps the ordinal to two bits, so only ordinals 0 to 3 survive the round
        // trip.
        flags |= (anim.firstPersonMode.ordinal() & 3) << 1;
        if(anim.firstPersonConfig.showRightArm) flags |= 1 << 3;
        if(anim.firstPersonConfig.showLeftArm) flags |= 1 << 4;
        if(anim.firstPersonConfig.showRightItem) flags |= 1 << 5;
        if(anim.firstPersonConfig.showLeftItem) flags |= 1 << 6;
        if(anim.showFingers) flags |= 1 << 7;
        buf.writeByte(flags);
        List<Map.Entry<String, SAEAnimation.Part>> activeParts = new ArrayList<>();
        for(var entry : anim.parts.entrySet()) if(hasKeyframes(entry.getValue())) activeParts.add(entry);
        int knownMask = 0;
        List<Map.Entry<String, SAEAnimation.Part>> unknownParts = new ArrayList<>();
        for(var entry : activeParts) {
            // A known name sets bit idx, so head and rightArm give mask 1 | 4 = 5; the 19 names
            // fit in the int.
            int idx = Arrays.asList(KNOWN_PARTS).indexOf(entry.getKey());
            if(idx != -1) knownMask |= (1 << idx);
            else unknownParts.add(entry);
        }
        buf.m_130130_(knownMask);
        buf.m_130130_(unknownParts.size());
        // Known parts are written in KNOWN_PARTS order, not map order, because readNetwork walks
        // the same array to match bits to names.
        for(int i=0; i < KNOWN_PARTS.length; i++) {
            if((knownMask & (1 << i)) != 0) writePart(buf, anim.parts.get(KNOWN_PARTS[i]));
        }
        // Other parts carry their name ahead of their data, in the map's iteration order.
        for(var entry : unknownParts) {
            buf.m_130070_(entry.getKey());
            writePart(buf, entry.getValue());
        }
        // Event ticks are written as doubles, and each list is preceded by its size, which
        // readNetwork checks with readCount.
        buf.m_130130_(anim.soundEvents.size());
        for(SAEAnimation.EventKeyframe.Sound s : anim.soundEvents) { buf.writeDouble(s.tick); buf.m_130070_(s.effect); }
        buf.m_130130_(anim.particleEvents.size());
        for(SAEAnimation.EventKeyframe.Particle p : anim.particleEvents) { buf.writeDouble(p.tick); buf.m_130070_(p.effect); buf.m_130070_(p.locator); buf.m_130070_(p.script); }
        buf.m_130130_(anim.customEvents.size());
        for(SAEAnimation.EventKeyframe.Custom c : anim.customEvents) { buf.writeDouble(c.tick); buf.m_130070_(c.instructions); }
    }

    /**
     * Mirrors writeNetwork field for field; a change to the write order must be made here too, or
     * every later field is misread.
     */
    public static SAEAnimation readNetwork(FriendlyByteBuf buf) {
        SAEAnimation anim = new SAEAnimation();
        anim.beginTick = buf.m_130242_();
        anim.endTick = buf.m_130242_();
        anim.stopTick = buf.m_130242_();
        anim.returnTick = buf.m_130242_();
        // Bit 7 makes the byte negative, but each test masks specific bits after sign extension,
        // so the decoded flags are unaffected.
        byte flags = buf.readByte();
        anim.isLoop = (flags & 1) != 0;
        anim.firstPersonMode = SAEFirstPersonMode.values()[(flags >> 1) & 3];
        anim.firstPersonConfig.showRightArm = (flags & (1 << 3)) != 0;
        anim.firstPersonConfig.showLeftArm = (flags & (1 << 4)) != 0;
        anim.firstPersonConfig.showRightItem = (flags & (1 << 5)) != 0;
        anim.firstPersonConfig.showLeftItem = (flags & (1 << 6)) != 0;
        anim.showFingers = (flags & (1 << 7)) != 0;
        int knownMask = buf.m_130242_();
        int unknownCount = readCount(buf);
        // Bit i selects KNOWN_PARTS[i]; a clear bit creates no part.
        for(int i=0; i < KNOWN_PARTS.length; i++) {
            if((knownMask & (1 << i)) != 0) readPart(buf, anim.getOrCreatePart(KNOWN_PARTS[i]));
        }
        for(int i=0; i<unknownCount; i++) {
            String name = buf.m_130277_();
            readPart(buf, anim.getOrCreatePart(name));
        }
        // Java evaluates constructor arguments left to right, so the tick double is read before
        // the strings, matching the write order.
        int s = readCount(buf); for(int i=0; i<s; i++) anim.soundEvents.add(new SAEAnimation.EventKeyframe.Sound(buf.readDouble(), buf.m_130277_()));
        int p = readCount(buf); for(int i=0; i<p; i++) anim.particleEvents.add(new SAEAnimation.EventKeyframe.Particle(buf.readDouble(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_()));
        int c = readCount(buf); for(int i=0; i<c; i++) anim.customEvents.add(new SAEAnimation.EventKeyframe.Custom(buf.readDouble(), buf.m_130277_()));
        return anim;
    }

    /**
     * Every element takes at least one byte, so a count larger than readableBytes cannot be valid
     * and throws IndexOutOfBoundsException before any loop runs.
     */
    private static int readCount(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        if(count > buf.readableBytes()) throw new IndexOutOfBoundsException("Element count " + count + " exceeds readable bytes " + buf.readableBytes());
        return count;
    }

    /**
     * Tests all eleven channels that writePart masks, so a part that passes here always gets a
     * nonzero channel mask.
     */
    private static boolean hasKeyframes(SAEAnimation.Part part) {
        return !part.x.keyframes.isEmpty() || !part.y.keyframes.isEmpty() || !part.z.keyframes.isEmpty() || !part.pitch.keyframes.isEmpty() || !part.yaw.keyframes.isEmpty() || !part.roll.keyframes.isEmpty() || !part.scaleX.keyframes.isEmpty() || !part.scaleY.keyframes.isEmpty() || !part.scaleZ.keyframes.isEmpty() || !part.bend.keyframes.isEmpty() || !part.bendDirection.keyframes.isEmpty();
    }

    /**
     * The index in this array is the bit in knownMask on both sides; reordering or inserting names
     * changes the meaning of every later bit.
     */
    private static final String[] KNOWN_PARTS = {
            "head", "torso", "rightArm", "leftArm", "rightLeg", "leftLeg", "body",
            "rightItem", "leftItem",
            "leftIndexFinger", "leftMiddleFinger", "leftRingFinger", "leftPinkyFinger", "leftThumb",
            "rightIndexFinger", "rightMiddleFinger", "rightRingFinger", "rightPinkyFinger", "rightThumb"
    };

    private static void writePart(FriendlyByteBuf buf, SAEAnimation.Part part) {
        // Channel bits are x 1, y 2, z 4, pitch 8, yaw 16, roll 32, scaleX 64, scaleY 128, scaleZ
        // 256, bend 512 and bendDirection 1024, so a part with only pitch and bend keyed gives
        // 520; readPart must test the same bits in the same order.
        short mask = 0;
        if (!part.x.keyframes.isEmpty()) mask |= 1;
        if (!part.y.keyframes.isEmpty()) mask |= 2;
        if (!part.z.keyframes.isEmpty()) mask |= 4;
        if (!part.pitch.keyframes.isEmpty()) mask |= 8;
        if (!part.yaw.keyframes.isEmpty()) mask |= 16;
        if (!part.roll.keyframes.isEmpty()) mask |= 32;
        if (!part.scaleX.keyframes.isEmpty()) mask |= 64;
        if (!part.scaleY.keyframes.isEmpty()) mask |= 128;
        if (!part.scaleZ.keyframes.isEmpty()) mask |= 256;
        if (!part.bend.keyframes.isEmpty()) mask |= 512;
        if (!part.bendDirection.keyframes.isEmpty()) mask |= 1024;
        buf.writeShort(mask);
        if ((mask & 1) != 0) writeTimeline(buf, part.x);
        if ((mask & 2) != 0) writeTimeline(buf, part.y);
        if ((mask & 4) != 0) writeTimeline(buf, part.z);
        if ((mask & 8) != 0) writeTimeline(buf, part.pitch);
        if ((mask & 16) != 0) writeTimeline(buf, part.yaw);
        if ((mask & 32) != 0) writeTimeline(buf, part.roll);
        if ((mask & 64) != 0) writeTimeline(buf, part.scaleX);
        if ((mask & 128) != 0) writeTimeline(buf, part.scaleY);
        if ((mask & 256) != 0) writeTimeline(buf, part.scaleZ);
        if ((mask & 512) != 0) writeTimeline(buf, part.bend);
        if ((mask & 1024) != 0) writeTimeline(buf, part.bendDirection);
    }

    private static void readPart(FriendlyByteBuf buf, SAEAnimation.Part part) {
        short mask = buf.readShort();
        if ((mask & 1) != 0) readTimeline(buf, part.x);
        if ((mask & 2) != 0) readTimeline(buf, part.y);
        if ((mask & 4) != 0) readTimeline(buf, part.z);
        if ((mask & 8) != 0) readTimeline(buf, part.pitch);
        if ((mask & 16) != 0) readTimeline(buf, part.yaw);
        if ((mask & 32) != 0) readTimeline(buf, part.roll);

        if ((mask & 64) != 0) readTimeline(buf, part.scaleX);
        if ((mask & 128) != 0) readTimeline(buf, part.scaleY);
        if ((mask & 256) != 0) readTimeline(buf, part.scaleZ);
        if ((mask & 512) != 0) readTimeline(buf, part.bend);
        if ((mask & 1024) != 0) readTimeline(buf, part.bendDirection);
    }

    private static void writeTimeline(FriendlyByteBuf buf, SAEAnimation.Timeline tl) {
        buf.m_130130_(tl.keyframes.size());
        for(SAEAnimation.Keyframe kf : tl.keyframes) {
            buf.m_130130_(kf.tick);
            // The value expression is evaluated at tick divided by 20, so tick 30 is sampled at
            // 1.5; the receiver gets only this number, not the expression.
            buf.writeFloat(kf.value.eval(kf.tick / 20f));
            buf.writeByte(kf.ease.id);
            // Null and empty argument arrays both write a length of 0, and readTimeline turns 0
            // back into null.
            if(kf.easingArgs != null && kf.easingArgs.length > 0) {
                buf.writeByte(kf.easingArgs.length);
                for(float f : kf.easingArgs) buf.writeFloat(f);
            } else {
                buf.writeByte(0);
            }
        }
    }

    private static void readTimeline(FriendlyByteBuf buf, SAEAnimation.Timeline tl) {
        int count = readCount(buf);
        for(int i=0; i<count; i++) {
            // Fields are read in the order writeTimeline wrote them: tick, value, easing id,
            // argument count, arguments.
            int tick = buf.m_130242_();
            float value = buf.readFloat();
            SAEEasing ease = SAEEasing.fromId(buf.readByte());
            // Only a positive count allocates an array; zero leaves args null.
            int argsLen = buf.readByte();
            float[] args = null;
            if(argsLen > 0) {
                args = new float[argsLen];
                for(int j=0; j<argsLen; j++) args[j] = buf.readFloat();
            }
            tl.add(tick, value, ease, args);
        }
    }
}
