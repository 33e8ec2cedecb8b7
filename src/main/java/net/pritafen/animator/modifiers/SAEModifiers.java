/*
 * Builds animations as chains: a Layer wraps a base ISAEAnimation and a list of Modifier links,
 * and sends every query it gets to the first link. Each link reaches the next link, or after the
 * last one the base, through getNext. The concrete modifiers change the bone transforms or
 * first-person settings they pass on: they cross-fade, fade to the caller's pose, change playback
 * speed, mirror left and right, add offsets, camera pitch or a hit reaction. Links read the host
 * Layer's list, so a modifier must be added with addModifier before it is queried, and the first
 * link's output is the final one.
 */
package net.pritafen.animator.modifiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.data.SAEEasing;

import org.joml.Vector3f;

public class SAEModifiers {

    // =========================================================================
    // Empty / base
    // =========================================================================

    public static class EmptyAnimation implements ISAEAnimation {

        @Override
        public void tick() {
        }

        @Override
        public boolean isActive() {
            // Always reports active, so a Layer or FadeOut built on it never sees its chain stop
            // and never starts a fade on its own account.
            return true;
        }

        @Override
        public void setupAnim(float delta) {
        }

        @Override
        public Vector3f get3DTransform(String boneName, TransformType type, float delta, Vector3f fallback) {
            // Leaves every bone at the pose the caller passed in.
            return fallback;
        }

        @Override
        public SAEFirstPersonMode getFirstPersonMode(float delta) {
            return SAEFirstPersonMode.NONE;
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            return new SAEFirstPersonConfig();
        }

        @Override
        public boolean showsFingers(float delta) {
            return false;
        }

    }

    // =========================================================================
    // Layer — pushes modifiers onto a base
    // =========================================================================

    public static class Layer implements ISAEAnimation {

        /**
         * Base animation reached after the last modifier; it may be null, in which case queries
         * end at the caller's fallback, NONE, a fresh config or false.
         */
        private       ISAEAnimation     animation;
        /**
         * Ordered links; index 0 is queried first and each link reaches the one after it through
         * getNext, which reads this list directly.
         */
        private final List<Modifier> modifiers = new ArrayList<>();

        public Layer(ISAEAnimation animation) {
            this.animation = animation;
        }

        public void addModifier(Modifier mod) {
            modifiers.add(mod);
            // Setting host is what lets getNext find the neighbour; a modifier queried before
            // being added here has a null host and getNext fails.
            mod.host = this;
        }

        @Override
        public void tick() {
            // Finished links are dropped before delegation, so a GuardImpact that reached its last
            // tick on the previous call is gone from this tick on and the next link takes its
            // place.
            modifiers.removeIf(Modifier::canRemove);
            if (!modifiers.isEmpty()) {
                // Only the first link is ticked here; the later links and the base tick only as
                // often as each link forwards the call, which Speed may do zero or several times
                // per tick.
                modifiers.get(0).tick();
            } else if (animation != null) {
                animation.tick();
            }
        }

        @Override
        public boolean isActive() {
            // Activity is the first link's answer; with no links and no base the layer is
            // inactive.
            if (!modifiers.isEmpty()) {
                return modifiers.get(0).isActive();
            } else {
                return animation != null && animation.isActive();
            }
        }

        @Override
        public void setupAnim(float delta) {
            if (!modifiers.isEmpty()) {
                modifiers.get(0).setupAnim(delta);
            } else if (animation != null) {
                animation.setupAnim(delta);
            }
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            if (!modifiers.isEmpty()) {
                return modifiers.get(0).get3DTransform(part, type, delta, fallback);
            } else {
                return animation != null ? animation.get3DTransform(part, type, delta, fallback) : fallback;
            }
        }

        /**
         * The first-person queries go through the first modifier too, so overrides such as Mirror
         * or FirstPersonArms reach the renderer when made through the Layer.
         */
        @Override
        public SAEFirstPersonMode getFirstPersonMode(float delta) {
            if (!modifiers.isEmpty()) {
                return modifiers.get(0).getFirstPersonMode(delta);
            }
            return animation != null ? animation.getFirstPersonMode(delta) : SAEFirstPersonMode.NONE;
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            if (!modifiers.isEmpty()) {
                return modifiers.get(0).getFirstPersonConfiguration(delta);
            }
            return animation != null ? animation.getFirstPersonConfiguration(delta) : new SAEFirstPersonConfig();
        }

        @Override
        public boolean showsFingers(float delta) {
            if (!modifiers.isEmpty()) {
                return modifiers.get(0).showsFingers(delta);
            }
            return animation != null && animation.showsFingers(delta);
        }

    }

    // =========================================================================
    // Modifier — one link of a layer's chain
    // =========================================================================

    public abstract static class Modifier implements ISAEAnimation {

        /**
         * Layer whose list holds this link, set by Layer.addModifier.
         */
        protected Layer host;

        public boolean canRemove() {
            return false;
        }

        protected ISAEAnimation getNext() {
            // indexOf compares with equals, which Modifier does not override, so it finds this
            // exact object; if this link was removed from the list, idx is -1 and the call goes
            // straight to the base animation.
            int idx = host.modifiers.indexOf(this);
            if (idx != -1 && idx + 1 < host.modifiers.size()) {
                return host.modifiers.get(idx + 1);
            } else {
                // The last link hands over to the base, which may be null, so every default method
                // below checks for null.
                return host.animation;
            }
        }

        @Override
        public void tick() {
            // Each default method forwards the query unchanged, so a subclass overrides only the
            // queries it alters and the rest pass through.
            ISAEAnimation n = getNext();
            if (n != null) {
                n.tick();
            }
        }

        @Override
        public boolean isActive() {
            ISAEAnimation n = getNext();
            return n != null && n.isActive();
        }

        @Override
        public void setupAnim(float delta) {
            ISAEAnimation n = getNext();
            if (n != null) {
                n.setupAnim(delta);
            }
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            ISAEAnimation n = getNext();
            return n != null ? n.get3DTransform(part, type, delta, fallback) : fallback;
        }

        @Override
        public SAEFirstPersonMode getFirstPersonMode(float delta) {
            ISAEAnimation n = getNext();
            return n != null ? n.getFirstPersonMode(delta) : SAEFirstPersonMode.NONE;
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            ISAEAnimation n = getNext();
            return n != null ? n.getFirstPersonConfiguration(delta) : new SAEFirstPersonConfig();
        }

        @Override
        public boolean showsFingers(float delta) {
            ISAEAnimation n = getNext();
            return n != null && n.showsFingers(delta);
        }

    }

    // =========================================================================
    // Concrete modifiers
    // =========================================================================

    public static class Fade extends Modifier {
        /**
         * Fade duration in ticks; get3DTransform divides by it.
         */
        private final int          length;
        public final  SAEEasing    easing;
        /**
         * Ticks elapsed, capped at length by tick.
         */
        private       int          time = 0;
        private final ISAEAnimation from;
        private final ISAEAnimation to;
        /**
         * Last output of from per part and transform type, kept so the blend can hold from's pose
         * once from stops being active mid-fade; created on first use.
         */
        private Map<String, Map<TransformType, Vector3f>> fromSnapshot = null;

        public Fade(int length, ISAEAnimation from, ISAEAnimation to) {
            this(length, SAEEasing.LINEAR, from, to);
        }

        public Fade(int length, SAEEasing easing, ISAEAnimation from, ISAEAnimation to) {
            this.length = length;
            this.easing = easing;
            this.from = from;
            this.to = to;
        }

        public boolean isFinished() {
            return time >= length;
        }

        public ISAEAnimation getTo() {
            return to;
        }

        @Override
        public void tick() {
            // Fade never calls the inherited methods, so the chain below this link is not ticked
            // or queried; only from and to advance, each only while it reports active.
            if (time < length) {
                time++;
            }
            if (from != null && from.isActive()) {
                from.tick();
            }
            if (to != null && to.isActive()) {
                to.tick();
            }
        }

        @Override
        public boolean isActive() {
            // Stays active until time reaches length even when both animations have stopped, so
            // the blend runs to its end.
            return (from != null && from.isActive()) || (to != null && to.isActive()) || time < length;
        }

        @Override
        public void setupAnim(float delta) {
            if (from != null && from.isActive()) {
                from.setupAnim(delta);
            }
            if (to != null && to.isActive()) {
                to.setupAnim(delta);
            }
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            // Progress adds the partial tick: with length 10, time 4 and delta 0.5 the raw value
            // is 0.45, capped at 1 once time plus delta passes length.
            float rawProgress = Math.min(1f, (time + delta) / length);
            float progress = easing.apply(rawProgress, null);

            // At full progress the result is to's value, or the fallback if to is inactive, with
            // no blending.
            if (progress >= 1f) {
                return (to != null && to.isActive()) ? to.get3DTransform(part, type, delta, fallback) : fallback;
            }

            Vector3f vFrom = fallback;
            if (from != null) {
                if (from.isActive()) {
                    vFrom = from.get3DTransform(part, type, delta, fallback);
                    if (fromSnapshot == null) {
                        fromSnapshot = new HashMap<>();
                    }
                    // A copy is stored, so later changes to the returned vector do not alter the
                    // snapshot.
                    fromSnapshot.computeIfAbsent(part, k -> new HashMap<>()).put(type, new Vector3f(vFrom));
                } else if (fromSnapshot != null && fromSnapshot.containsKey(part) && fromSnapshot.get(part).containsKey(type)) {
                    // from has stopped, so the last value it gave for this part and type is used,
                    // or the fallback if it never gave one.
                    vFrom = fromSnapshot.get(part).get(type);
                }
            }

            Vector3f vTo = (to != null && to.isActive()) ? to.get3DTransform(part, type, delta, fallback) : fallback;

            // Rotations are blended per axis the short way around the circle; positions and scales
            // use a straight lerp.
            if (type == TransformType.ROTATION) {
                return new Vector3f(
                        lerpAngle(vFrom.x(), vTo.x(), progress),
                        lerpAngle(vFrom.y(), vTo.y(), progress),
                        lerpAngle(vFrom.z(), vTo.z(), progress)
                );
            }
            return new Vector3f(vFrom).lerp(vTo, progress);
        }

        private float lerpAngle(float start, float end, float delta) {
            // The difference is wrapped into -π..π: from 0.1 to 6.2 the raw difference 6.1 becomes
            // about -0.183, so at delta 0.5 the result is about 0.0084 instead of about 3.15.
            float diff = (end - start) % ((float) Math.PI * 2f);
            if (diff > Math.PI) {
                diff -= (float) Math.PI * 2f;
            }
            if (diff < -Math.PI) {
                diff += (float) Math.PI * 2f;
            }
            return start + diff * delta;
        }

        @Override
        public SAEFirstPersonMode getFirstPersonMode(float delta) {
            // First-person mode and configuration come from to alone, even while from still shows.
            return (to != null && to.isActive()) ? to.getFirstPersonMode(delta) : SAEFirstPersonMode.NONE;
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            return (to != null && to.isActive()) ? to.getFirstPersonConfiguration(delta) : new SAEFirstPersonConfig();
        }

        @Override
        public boolean showsFingers(float delta) {
            // Neither animation's active state is checked here, only whether either one shows
            // fingers.
            return (from != null && from.showsFingers(delta)) || (to != null && to.showsFingers(delta));
        }

    }

    /**
     * Passes the chain below through until it stops, then blends the last pose it gave toward the
     * caller's fallback over fadeTicks ticks and reports inactive once that time has passed.
     */
    public static class FadeOut extends Modifier {
        public final int       fadeTicks;
        public final SAEEasing easing;
        /**
         * Ticks into the fade; counts up to fadeTicks only after isFading is set.
         */
        private       int                                        currentFade = 0;
        /**
         * Set once, when the chain below is found inactive, and never cleared.
         */
        private       boolean                                    isFading    = false;
        /**
         * Last output of the chain per part and transform type, recorded while the chain is still
         * active.
         */
        private       Map<String, Map<TransformType, Vector3f>> snapshot    = null;

        public FadeOut(int fadeTicks) {
            this(fadeTicks, SAEEasing.LINEAR);
        }

        public FadeOut(int fadeTicks, SAEEasing easing) {
            this.fadeTicks = fadeTicks;
            this.easing = easing;
        }

        @Override
        public void tick() {
            ISAEAnimation n = getNext();
            if (n != null && n.isActive()) {
                n.tick();
            } else if (!isFading) {
                // The fade starts on the tick the chain is found inactive, and the step below
                // already advances it: with fadeTicks 5, currentFade is 1 after this tick and
                // isActive turns false four ticks later.
                isFading = true;
                currentFade = 0;
            }
            if (isFading && currentFade < fadeTicks) {
                currentFade++;
            }
        }

        @Override
        public boolean isActive() {
            if (isFading) {
                return currentFade < fadeTicks;
            }
            // Before the fade it stays active, also on the tick the chain below stops, so the
            // controller or stack that holds it ticks it again and the fade starts.
            return true;
        }

        @Override
        public void setupAnim(float delta) {
            // During the fade nothing below is set up, since the output no longer comes from it.
            if (!isFading) {
                ISAEAnimation n = getNext();
                if (n != null && n.isActive()) {
                    n.setupAnim(delta);
                }
            }
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            ISAEAnimation n = getNext();
            boolean childActive = n != null && n.isActive();

            // Before the fade the chain's result passes through unchanged and a copy is recorded
            // for the fade.
            if (!isFading && childActive) {
                Vector3f result = n.get3DTransform(part, type, delta, fallback);
                if (snapshot == null) {
                    snapshot = new HashMap<>();
                }
                snapshot.computeIfAbsent(part, k -> new HashMap<>()).put(type, new Vector3f(result));
                return result;
            }

            // delta is added only once fading, so between the chain stopping and the next tick raw
            // progress stays 0 and the snapshot pose is held; with fadeTicks 5, currentFade 2 and
            // delta 0.5, raw progress is 0.5.
            float absoluteTime = currentFade + (isFading ? delta : 0f);
            float rawProgress = Math.min(1f, absoluteTime / fadeTicks);
            float progress = easing.apply(rawProgress, null);

            Vector3f vFrom = fallback;
            // A part or type the chain never reported starts from the fallback, so it stays at the
            // fallback.
            if (snapshot != null && snapshot.containsKey(part) && snapshot.get(part).containsKey(type)) {
                vFrom = snapshot.get(part).get(type);
            }

            // The target is the caller's fallback; rotations take the short way around, as in
            // Fade.
            if (type == TransformType.ROTATION) {
                return new Vector3f(
                        lerpAngle(vFrom.x(), fallback.x(), progress),
                        lerpAngle(vFrom.y(), fallback.y(), progress),
                        lerpAngle(vFrom.z(), fallback.z(), progress)
                );
            }
            return new Vector3f(vFrom).lerp(fallback, progress);
        }

        private float lerpAngle(float start, float end, float delta) {
            float diff = (end - start) % ((float) Math.PI * 2f);
            if (diff > Math.PI) {
                diff -= (float) Math.PI * 2f;
            }
            if (diff < -Math.PI) {
                diff += (float) Math.PI * 2f;
            }
            return start + diff * delta;
        }

    }

    /**
     * Changes how fast the chain below advances by feeding it a running, speed-scaled count of
     * ticks and partial ticks.
     */
    public static class Speed extends Modifier {

        /**
         * Multiplier applied to every step; public, so it can be changed during playback.
         */
        public float speed;

        /**
         * Partial tick last seen by setupAnim, reset to 0 on each tick.
         */
        private float delta        = 0;
        /**
         * Fraction of a tick left for the chain below after whole ticks were passed on; it is also
         * the chain's partial tick in get3DTransform.
         */
        private float shiftedDelta = 0;

        public Speed(float speed) {
            this.speed = speed;
        }

        @Override
        public void tick() {
            // Steps the part of the tick not yet covered by setupAnim: after a frame at delta 0.4
            // the tick steps 0.6, so one full tick is stepped in total.
            float d = 1 - delta;
            delta = 0;
            step(d);
        }

        @Override
        public void setupAnim(float delta) {
            // Only the growth of delta since the last frame is stepped, so frames at 0.2 and then
            // 0.5 step 0.2 and then 0.3.
            float d = delta - this.delta;
            this.delta = delta;
            step(d);
        }

        private void step(float d) {
            // With speed 2 and 0.3 left over, a full tick gives 2.3, which ticks the chain twice
            // and leaves 0.3; the loop tests greater than 1, so a total of exactly 1 is not ticked
            // and goes down as a partial tick of 1.
            d *= speed;
            d += shiftedDelta;
            while (d > 1f) {
                d -= 1f;
                super.tick();
            }
            // The leftover becomes the chain's partial tick for setup and is kept for the next
            // step.
            super.setupAnim(d);
            shiftedDelta = d;
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            // The caller's delta is replaced by the leftover fraction, so poses match what
            // setupAnim last passed down.
            return super.get3DTransform(part, type, shiftedDelta, fallback);
        }

    }

    /**
     * Swaps left and right: a query for one side's part reads the other side's animation and
     * mirrors the result.
     */
    public static class Mirror extends Modifier {

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            String mirroredPart = mirror(part);
            // The fallback is mirrored on the way down and the result on the way back; each mirror
            // undoes itself, so an unanimated part comes back equal to the caller's fallback.
            Vector3f v = super.get3DTransform(mirroredPart, type, delta, transform(fallback, type));
            return transform(v, type);
        }

        private String mirror(String part) {
            // Only a leading left or right is swapped, so leftArm becomes rightArm; a name such as
            // head is queried as it is.
            if (part.startsWith("left")) {
                return "right" + part.substring(4);
            }
            if (part.startsWith("right")) {
                return "left" + part.substring(5);
            }

            return part;
        }

        /**
         * A position is mirrored by negating x and a scale is kept as it is. Any other type has y
         * and z negated.
         */
        private Vector3f transform(Vector3f v, TransformType type) {
            if (type == TransformType.POSITION) {
                return new Vector3f(-v.x(), v.y(), v.z());
            } else if (type == TransformType.SCALE) {
                return new Vector3f(v);
            } else {
                // A rotation of (0.2, 0.5, -0.1) becomes (0.2, -0.5, 0.1).
                return new Vector3f(v.x(), -v.y(), -v.z());
            }
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            // Arm and item visibility flags are swapped into a fresh config, and only these four
            // fields are carried over from the chain's config.
            SAEFirstPersonConfig c = super.getFirstPersonConfiguration(delta);
            SAEFirstPersonConfig r = new SAEFirstPersonConfig();
            r.showRightArm = c.showLeftArm;
            r.showLeftArm = c.showRightArm;
            r.showRightItem = c.showLeftItem;
            r.showLeftItem = c.showRightItem;
            return r;
        }

    }

    public static class Adjustment extends Modifier {

        /**
         * Gives per-part offsets, index 0 for position, 1 for rotation and 2 for scale; a null
         * array or null entry leaves that transform alone.
         */
        public final Function<String, Vector3f[]> source;

        public Adjustment(Function<String, Vector3f[]> source) {
            this.source = source;
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            Vector3f vec = super.get3DTransform(part, type, delta, fallback);

            // The source is asked on every call, for every transform type, and a returned array
            // must reach the index read for the type queried.
            Vector3f[] adj = source.apply(part);
            if (adj != null) {
                if (type == TransformType.POSITION && adj[0] != null) {
                    // Each offset is added to the vector the chain returned, so a scale x of 1
                    // with an offset x of 0.5 gives 1.5.
                    vec.add(adj[0]);
                }
                if (type == TransformType.ROTATION && adj[1] != null) {
                    vec.add(adj[1]);
                }
                if (type == TransformType.SCALE && adj[2] != null) {
                    vec.add(adj[2]);
                }
            }

            return vec;
        }

    }

    public static class BlendRotation extends Modifier {

        /**
         * Parts whose rotation is added to the caller's pose instead of replacing it.
         */
        private final String[] parts;

        public BlendRotation(String... parts) {
            this.parts = parts;
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            if (type == TransformType.ROTATION) {
                for (String p : parts) {
                    if (p.equals(part)) {
                        // A zero fallback makes an unanimated part add nothing: with fallback
                        // (0.1, 0, 0) and an animated (0.2, 0, 0) the result is (0.3, 0, 0).
                        Vector3f animRot = super.get3DTransform(part, type, delta, new Vector3f(0, 0, 0));
                        return new Vector3f(fallback).add(animRot);
                    }
                }
            }
            // Other parts, and all positions and scales, pass through unchanged.
            return super.get3DTransform(part, type, delta, fallback);
        }

    }

    public static class Whiplash extends Modifier {

        private final int      entityId;
        private final String[] parts;

        public Whiplash(int entityId, String... parts) {
            this.entityId = entityId;
            this.parts = parts;
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            return super.get3DTransform(part, type, delta, fallback);
        }

    }

    /**
     * Adds the tracked entity's pitch to the X rotation of the listed parts.
     */
    public static class CameraTrack extends Modifier {

        private final int      entityId;
        private final String[] parts;

        public CameraTrack(int entityId, String... parts) {
            this.entityId = entityId;
            this.parts = parts;
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            // The chain is asked first and the pitch is added on top of its result.
            Vector3f animTransform = super.get3DTransform(part, type, delta, fallback);

            if (type == TransformType.ROTATION) {
                for (String p : parts) {
                    if (p.equals(part)) {
                        Minecraft mc = Minecraft.m_91087_();
                        // With no world loaded or no entity with this id, the chain's rotation is
                        // returned as it is.
                        if (mc.f_91073_ != null) {
                            Entity entity = mc.f_91073_.m_6815_(entityId);
                            if (entity != null) {

                                float pitch = Mth.m_14179_(delta, entity.f_19860_, entity.m_146909_());
                                // The value is taken as degrees: 90 becomes about 1.5708 radians.
                                float pitchRad = pitch * ((float) Math.PI / 180f);

                                return new Vector3f(animTransform.x() + pitchRad, animTransform.y(), animTransform.z());
                            }
                        }
                    }
                }
            }
            return animTransform;
        }

    }

    /**
     * Adds a short, damped sway to torso, head and arms for 15 ticks, after which the Layer drops
     * it.
     */
    public static class GuardImpact extends Modifier {

        /**
         * hitX scales the Y and Z rotations and the X offset; hitZ scales the X rotation and the Z
         * offset.
         */
        private final float   hitX;
        private final float   hitZ;
        private final boolean isHeavy;
        private       int     tick     = 0;
        private final int     maxTicks = 15;

        public GuardImpact(float hitX, float hitZ, boolean isHeavy) {
            this.hitX = hitX;
            this.hitZ = hitZ;
            this.isHeavy = isHeavy;
        }

        @Override
        public boolean canRemove() {
            // Once true, Layer.tick removes this link at the start of its next tick.
            return tick >= maxTicks;
        }

        @Override
        public void tick() {
            if (tick < maxTicks) {
                tick++;
            }
            // The chain below is ticked on every tick, also after the impact is over.
            super.tick();
        }

        @Override
        public Vector3f get3DTransform(String part, TransformType type, float delta, Vector3f fallback) {
            Vector3f base = super.get3DTransform(part, type, delta, fallback);
            // After the last tick the chain's result passes through untouched.
            if (tick >= maxTicks) {
                return base;
            }

            float p = (tick + delta) / maxTicks;
            // At tick 3 with delta 0, p is 0.2 and intensity is sin(0.24π)·0.8^1.5 ≈ 0.685·0.716 ≈
            // 0.49, or about 0.78 when heavy; the sine turns negative past p ≈ 0.83, giving a
            // small rebound, and (1 - p)^1.5 brings it to 0 at p = 1.
            float intensity = (float) (Math.sin(p * Math.PI * 1.2) * Math.pow(1.0 - p, 1.5));

            if (isHeavy) {
                intensity *= 1.6f;
            }

            // Parts other than torso, head and the two arms get zero offsets, and no part gets a Y
            // position offset.
            if (type == TransformType.ROTATION) {
                float rX = 0f, rY = 0f, rZ = 0f;
                if (part.equals("torso")) {
                    rX = (hitZ * -0.2f) * intensity;
                    rY = (hitX * 0.3f) * intensity;
                    rZ = (hitX * 0.15f) * intensity;
                } else if (part.equals("head")) {
                    rX = (hitZ * -0.3f) * intensity;
                    rY = (hitX * 0.4f) * intensity;
                    rZ = (hitX * 0.2f) * intensity;
                } else if (part.equals("rightArm") || part.equals("leftArm")) {
                    rX = (hitZ * -0.35f) * intensity;
                    rY = (hitX * 0.2f) * intensity;
                    rZ = (hitX * 0.15f) * intensity;
                }

                // The offsets are added to the vector the chain returned.
                base.add(rX, rY, rZ);

            } else if (type == TransformType.POSITION) {
                float pX = 0f, pY = 0f, pZ = 0f;
                if (part.equals("rightArm") || part.equals("leftArm")) {
                    pZ = (hitZ * 2.5f) * intensity;
                    pX = (hitX * -1.5f) * intensity;
                } else if (part.equals("torso")) {
                    pZ = (hitZ * 1.5f) * intensity;
                    pX = (hitX * -1.0f) * intensity;
                }
                base.add(pX, pY, pZ);
            }

            return base;
        }

    }

    /**
     * Reports the third-person model for first person with both arms and both items shown, without
     * asking the chain; bone transforms pass through.
     */
    public static class FirstPersonArms extends Modifier {

        @Override
        public SAEFirstPersonMode getFirstPersonMode(float delta) {
            return SAEFirstPersonMode.THIRD_PERSON_MODEL;
        }

        @Override
        public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
            SAEFirstPersonConfig config = new SAEFirstPersonConfig();
            config.showRightArm = true;
            config.showLeftArm = true;
            config.showRightItem = true;
            config.showLeftItem = true;
            return config;
        }

    }
    
}
