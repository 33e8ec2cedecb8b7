/*
 * Freezes another animation's pose into a fixed table so it can be replayed without the source.
 * The constructor queries the source once for each of 21 named parts and every TransformType,
 * using NaN as the fallback to mark axes the source did not set, and records whether fingers were
 * shown. Afterward the snapshot is always active, ignores ticks and frame values, never takes part
 * in the first-person view, and lays its stored axes over whatever fallback it is given.
 */
package net.pritafen.animator.playback;

import java.util.HashMap;
import java.util.Map;

import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;

import org.joml.Vector3f;

/**
 * Utility class to capture a pose or animation frame as a "static" snapshot.
 */
public class SAESnapshotAnimation implements ISAEAnimation {
    private final Map<String, Map<TransformType, Vector3f>> snapshots = new HashMap<>();
    private final boolean hadFingers;

    public SAESnapshotAnimation(ISAEAnimation source, float partialTick) {
        String[] parts = { "head", "torso", "rightArm", "leftArm", "rightLeg", "leftLeg", "body", "rightItem",
                "leftItem", "cape", "elytra", "leftIndexFinger", "leftMiddleFinger", "leftRingFinger",
                "leftPinkyFinger", "leftThumb", "rightIndexFinger", "rightMiddleFinger", "rightRingFinger",
                "rightPinkyFinger", "rightThumb" };
        for (String part : parts) {
            Map<TransformType, Vector3f> transforms = new HashMap<>();
            for (TransformType type : TransformType.values()) {
                // Capture pose at current partial tick; an axis the source leaves alone stays NaN
                transforms.put(type, source.get3DTransform(part, type, partialTick, new Vector3f(Float.NaN)));
            }
            snapshots.put(part, transforms);
        }
        // Finger visibility is read at the same partial tick, so it matches the frozen pose.
        this.hadFingers = source.showsFingers(partialTick);
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setupAnim(float partialTick) {
    }

    @Override
    public Vector3f get3DTransform(String partName, TransformType type, float frame, Vector3f fallback) {
        // The frame argument is unused; the same captured pose comes back at any time.
        Map<TransformType, Vector3f> partTransforms = snapshots.get(partName);
        if (partTransforms != null && partTransforms.containsKey(type)) {
            // Each axis the source drove replaces the caller's value; the others keep it. The
            // caller's vector is not modified.
            Vector3f frozen = partTransforms.get(type);
            return new Vector3f(Float.isNaN(frozen.x()) ? fallback.x() : frozen.x(),
                    Float.isNaN(frozen.y()) ? fallback.y() : frozen.y(),
                    Float.isNaN(frozen.z()) ? fallback.z() : frozen.z());
        }
        // Parts outside the captured list return the caller's own vector object unchanged.
        return fallback;
    }

    @Override
    public SAEFirstPersonMode getFirstPersonMode(float partialTick) {
        return SAEFirstPersonMode.NONE;
    }

    @Override
    public SAEFirstPersonConfig getFirstPersonConfiguration(float partialTick) {
        return new SAEFirstPersonConfig();
    }

    @Override
    public boolean showsFingers(float partialTick) {
        return hadFingers;
    }
}
