/*
 * Layers several ISAEAnimation instances by integer priority and presents them as one animation,
 * while fading the whole stack out when the playeranimator compat check reports the player as
 * active. tick advances a shared blend value and ticks each active layer. get3DTransform threads a
 * transform through the active layers in ascending priority, so later layers see and override
 * earlier results, then mixes the outcome back toward the caller's fallback by that blend.
 * First-person queries read the layers from the highest priority down and take the first layer
 * that opts in.
 */
package net.pritafen.animator.playback;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.pritafen.animator.SAECameraHandler;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.compat.SAEKosmxCompat;

import org.joml.Vector3f;

public class SAEAnimationStack implements ISAEAnimation {
    /**
     * Kept sorted by ascending priority with at most one layer per priority, so the last element
     * is the highest priority.
     */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Null when built with the no-argument constructor; the compat check then always reports
     * inactive and the blend stays at 1.
     */
    private Player player;

    /**
     * Fraction of the stack's effect that is applied, kept in [0, 1]; prevKosmxBlend holds the
     * value from before the last tick so rendering can interpolate between the two.
     */
    private float kosmxBlend = 1.0f;
    private float prevKosmxBlend = 1.0f;

    public SAEAnimationStack() {
    }

    public SAEAnimationStack(Player player) {
        this.player = player;
    }

    public void addAnimLayer(int priority, ISAEAnimation animation) {
        // Removing any layer at the same priority keeps priorities unique, and the sort restores
        // order; for example, adding 5 to [1, 10] yields [1, 5, 10].
        layers.removeIf(l -> l.priority == priority);
        layers.add(new Layer(priority, animation));
        layers.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void removeLayer(int priority) {
        layers.removeIf(l -> l.priority == priority);
    }

    private boolean isKosmxActive() {
        if (player == null || !ModList.get().isLoaded("playeranimator"))
            return false;
        return SAEKosmxCompat.isKosmxActive(player);
    }

    @Override
    public void tick() {
        // The stack fades out faster than it returns: from 1 it reaches 0 after about seven active
        // ticks at 0.15 each, and it climbs back in about ten ticks at 0.1.
        prevKosmxBlend = kosmxBlend;
        if (isKosmxActive()) {
            kosmxBlend = Math.max(0f, kosmxBlend - 0.15f);
        } else {
            kosmxBlend = Math.min(1f, kosmxBlend + 0.1f);
        }
        for (Layer layer : layers)
            if (layer.animation.isActive()) layer.animation.tick();
    }

    @Override
    public boolean isActive() {
        // A fully faded stack counts as inactive even if some layer is still running.
        if (kosmxBlend <= 0f) return false;
        for (Layer layer : layers)
            if (layer.animation.isActive()) return true;
        return false;
    }

    @Override
    public void setupAnim(float delta) {
        for (Layer layer : layers)
            layer.animation.setupAnim(delta);
    }

    @Override
    public Vector3f get3DTransform(String partName, TransformType type, float delta, Vector3f fallback) {
        Vector3f result = new Vector3f(fallback);
        for (Layer layer : layers) {
            if (layer.animation.isActive()) {
                // During the first-person pass, layers that report NONE are left out, so they
                // cannot move parts in the first-person view.
                if (!SAECameraHandler.isFirstPersonPass() ||
                        layer.animation.getFirstPersonMode(delta) != SAEFirstPersonMode.NONE) {
                    result = layer.animation.get3DTransform(partName, type, delta, result);
                }
            }
        }

        float blend = Mth.m_14179_(delta, this.prevKosmxBlend, this.kosmxBlend);
        // Below 1, the stacked result is pulled back toward the caller's fallback; at blend 0.5, a
        // translation driven from 0 to 4 comes out as 2.
        if (blend < 1.0f) {
            if (type == TransformType.ROTATION) {
                return new Vector3f(
                        lerpAngle(fallback.x(), result.x(), blend),
                        lerpAngle(fallback.y(), result.y(), blend),
                        lerpAngle(fallback.z(), result.z(), blend));
            } else {
                return new Vector3f(fallback).lerp(result, blend);
            }
        }

        return result;
    }

    private float lerpAngle(float a, float b, float t) {
        // The difference is wrapped into [-π, π] so the angle turns the short way: from 0.1 to 6.2
        // the diff 6.1 becomes about -0.18, and t 0.5 gives about 0.01 instead of 3.15.
        float diff = (b - a) % (float) (Math.PI * 2);
        if (diff > Math.PI) diff -= (float) (Math.PI * 2);
        if (diff < -Math.PI) diff += (float) (Math.PI * 2);
        return a + diff * t;
    }

    @Override
    public SAEFirstPersonMode getFirstPersonMode(float delta) {
        if (kosmxBlend <= 0f) return SAEFirstPersonMode.NONE;
        // Iterating backwards: the highest priority layer gets first say in FP configuration.
        for (int i = layers.size() - 1; i >= 0; i--) {
            ISAEAnimation anim = layers.get(i).animation;
            if (anim.isActive() && anim.getFirstPersonMode(delta) != SAEFirstPersonMode.NONE)
                return anim.getFirstPersonMode(delta);
        }
        return SAEFirstPersonMode.NONE;
    }

    @Override
    public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
        // Unlike getFirstPersonMode, this does not look at the blend; it returns the configuration
        // of the first opted-in layer from the top, or a default config.
        for (int i = layers.size() - 1; i >= 0; i--) {
            ISAEAnimation anim = layers.get(i).animation;
            if (anim.isActive() && anim.getFirstPersonMode(delta) != SAEFirstPersonMode.NONE)
                return anim.getFirstPersonConfiguration(delta);
        }
        return new SAEFirstPersonConfig();
    }

    @Override
    public boolean showsFingers(float delta) {
        // True if any active layer shows fingers, checked from the highest priority down.
        for (int i = layers.size() - 1; i >= 0; i--) {
            ISAEAnimation anim = layers.get(i).animation;
            if (anim.isActive() && anim.showsFingers(delta)) return true;
        }
        return false;
    }

    private static class Layer {
        int priority;
        ISAEAnimation animation;

        Layer(int p, ISAEAnimation a) {
            this.priority = p;
            this.animation = a;
        }
    }
}
