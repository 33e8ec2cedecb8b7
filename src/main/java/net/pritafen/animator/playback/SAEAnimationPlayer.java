/*
 * Plays one keyframed animation on an integer tick clock, firing its timed events and driving an
 * optional song player alongside it. tick advances the clock and fires the sound and custom events
 * that fall within the step just taken. It then loops, holds or stops, depending on the requested
 * loop type combined with the animation's own loop settings. setupAnim stores the partial-tick
 * delta. get3DTransform samples each axis timeline at tick plus delta, easing between the
 * surrounding keyframes.
 */
package net.pritafen.animator.playback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraftforge.common.MinecraftForge;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAECustomInstructionEvent;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.api.SAEInstructionRegistry;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAENBS;

import org.joml.Vector3f;

public class SAEAnimationPlayer implements ISAEAnimation {
    private final SAEAnimation animation;
    private final SAELoopType loopType;
    
    /**
     * tick is the whole-tick position; delta is the fraction toward the next tick set by
     * setupAnim.
     */
    private int tick = 0;
    private float delta = 0f;
    private boolean active = true;
    
    private SAENBS.Player nbsPlayer;
    private int lastEventTick = -1;

    public SAEAnimationPlayer(SAEAnimation animation, SAELoopType loopType) {
        this.animation = animation;
        this.loopType = loopType;
        
        // The song player is created only when the animation has a song, so nbsPlayer stays null
        // otherwise.
        if (animation.song != null) {
            this.nbsPlayer = new SAENBS.Player(animation.song);
        }
    }

    @Override
    public void tick() {
        if (!active) return;

        int prevTick = tick;

        // A looping animation whose return point equals its end tick has nowhere to jump back to;
        // under DEFAULT it is held instead of looped.
        boolean isImplicitHold = animation.isLoop && animation.returnTick == animation.endTick;
        boolean hold = loopType == SAELoopType.HOLD_ON_LAST_FRAME ||
                (loopType == SAELoopType.DEFAULT && isImplicitHold);
        boolean loop = loopType == SAELoopType.LOOP ||
                (loopType == SAELoopType.DEFAULT && animation.isLoop && !isImplicitHold);

        // Once held, tick stays pinned at stopTick; processEvents gets prevTick equal to tick, an
        // empty range, so events are not fired again, while the song keeps ticking.
        if (hold && tick >= animation.stopTick) {
            tick = animation.stopTick;
            processEvents(prevTick, tick);
            if (nbsPlayer != null) {
                nbsPlayer.tick();
            }
            return;
        }

        tick++;
        // Events fire in the half-open range (prevTick, tick]: going from 4 to 5 fires only the
        // events at tick 5.
        processEvents(prevTick, tick);
        if (nbsPlayer != null) {
            nbsPlayer.tick();
        }

        // Looping checks endTick while stopping checks stopTick. With endTick 40 and returnTick
        // 10, reaching 40 jumps back to 10, and the events after tick 10 fire again on the next
        // pass.
        if (loop && tick >= animation.endTick) {
            tick = animation.returnTick;
            lastEventTick = tick - 1;
        } else if (tick >= animation.stopTick) {
            if (hold) {
                tick = animation.stopTick;
            } else {
                // Once inactive, tick returns early and get3DTransform returns the fallback.
                active = false;
            }
        }
    }

    private void processEvents(int prevTick, int currTick) {
        if (prevTick < 0) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a local player nothing fires, and those events are not replayed later because
        // the range has already moved on.
        if (player == null) return;

        for (SAEAnimation.EventKeyframe.Sound sound : animation.soundEvents) {
            if (sound.tick > prevTick && sound.tick <= currTick) {
                // The sound's effect string is turned into a resource location on each firing.
                ResourceLocation soundLoc = new ResourceLocation(sound.effect);
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                        SoundEvent.m_262824_(soundLoc), 1.0f, 1.0f));
            }
        }

        for (SAEAnimation.EventKeyframe.Particle particle : animation.particleEvents) {
            if (particle.tick > prevTick && particle.tick <= currTick) {
                // Particle events are currently not handled
            }
        }

        for (SAEAnimation.EventKeyframe.Custom custom : animation.customEvents) {
            if (custom.tick > prevTick && custom.tick <= currTick) {
                // The registry handles the instructions first; listeners on the Forge event bus
                // receive them afterward.
                SAEInstructionRegistry.handle(player, custom.instructions);

                MinecraftForge.EVENT_BUS.post(
                        new SAECustomInstructionEvent(player, custom.instructions)
                );
            }
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setupAnim(float delta) {
        this.delta = delta;
    }

    @Override public SAEFirstPersonMode getFirstPersonMode(float delta) { return animation.firstPersonMode; }
    @Override public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) { return animation.firstPersonConfig; }
    @Override public boolean showsFingers(float delta) { return animation.showFingers; }

    @Override
    public Vector3f get3DTransform(String partName, TransformType type, float delta, Vector3f fallback) {
        // Parts that the animation does not define keep the caller's fallback.
        if (!active || !animation.parts.containsKey(partName)) return fallback;
        
        return getRawTransform(partName, type, delta, fallback);
    }

    private Vector3f getRawTransform(String partName, TransformType type, float delta, Vector3f fallback) {
        SAEAnimation.Part part = animation.parts.get(partName);
        if (part == null) return fallback;

        // Each axis falls back to the matching fallback component when its timeline has no
        // keyframes.
        if (type == TransformType.POSITION) {
            return new Vector3f(
                    getValue(part.x, fallback.x()),
                    getValue(part.y, fallback.y()),
                    getValue(part.z, fallback.z())
            );
        } else if (type == TransformType.ROTATION) {
            return new Vector3f(
                    getValue(part.pitch, fallback.x()),
                    getValue(part.yaw, fallback.y()),
                    getValue(part.roll, fallback.z())
            );
        } else if (type == TransformType.SCALE) {
            return new Vector3f(
                    getValue(part.scaleX, fallback.x()),
                    getValue(part.scaleY, fallback.y()),
                    getValue(part.scaleZ, fallback.z())
            );
        } else if (type == TransformType.BEND) {
            // Bend uses only the first two components; the third is always 0.
            return new Vector3f(
                    getValue(part.bend, fallback.x()),
                    getValue(part.bendDirection, fallback.y()),
                    0
            );
        }

        return fallback;
    }

    private float getValue(SAEAnimation.Timeline timeline, float fallback) {
        if (timeline.keyframes.isEmpty()) return fallback;

        // For example, tick 30 with delta 0.5 gives 30.5, which is 1.525 seconds for the
        // expressions.
        float currentExactTick = tick + delta;
        float animTime = currentExactTick / 20.0f;

        SAEAnimation.Keyframe before = null;
        SAEAnimation.Keyframe after = null;

        // Keyframes are expected in tick order: before ends as the last keyframe at or before now,
        // and after as the first one later.
        for (SAEAnimation.Keyframe kf : timeline.keyframes) {
            if (kf.tick <= currentExactTick) {
                before = kf;
            }
            if (kf.tick > currentExactTick && after == null) {
                after = kf;
            }
        }

        // Before the first keyframe, its value is held; after the last keyframe, the last value is
        // held.
        if (before == null) {
            return after != null ? after.value.eval(animTime) : fallback;
        }

        if (after == null) {
            return before.value.eval(animTime);
        }

        // With keyframes at 20 and 40 and the time at 30.5, progress is 10.5 / 20 = 0.525; the
        // easing comes from the later keyframe.
        float progress = (currentExactTick - before.tick) / (after.tick - before.tick);
        float eased = after.ease.apply(progress, after.easingArgs);

        // Both keyframe expressions are evaluated at the current animTime, not at their own
        // keyframe times.
        return Mth.m_14179_(eased, before.value.eval(animTime), after.value.eval(animTime));
    }
}
