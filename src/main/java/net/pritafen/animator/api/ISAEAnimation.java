/*
 * Contract for one animation layer. It is ticked and asked whether it is active, set up per frame
 * with the partial tick, then queried per bone for a transform. Callers pass a default, and it
 * also reports first-person mode, configuration and finger visibility.
 */
package net.pritafen.animator.api;

import org.joml.Vector3f;

public interface ISAEAnimation {

    void tick();

    boolean isActive();

    void setupAnim(float partialTick);

    enum TransformType {
        POSITION,
        ROTATION,
        BEND,
        SCALE
    }

    Vector3f get3DTransform(String boneName, TransformType type, float partialTick, Vector3f defaultValue);

    SAEFirstPersonMode getFirstPersonMode(float partialTick);
    SAEFirstPersonConfig getFirstPersonConfiguration(float partialTick);
    boolean showsFingers(float partialTick);
}
