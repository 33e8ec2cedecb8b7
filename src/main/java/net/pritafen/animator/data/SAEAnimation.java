/*
 * Holds a parsed player animation as per-part keyframe timelines, plus parent links, pivots, event
 * lists and first-person settings, and builds it from JSON through a Gson deserializer. The
 * deserializer picks a format by root key: an "animations" object goes to parseGeckoLib, an
 * "emote" object goes to parseEmotecraft, and anything else yields null. Both paths fill the model
 * through getOrCreatePart and Timeline.add, which keeps each timeline sorted by tick as entries
 * arrive. Keyframe values are MoLang expressions that take a time argument when evaluated, so
 * plain constants are wrapped as expressions that ignore it.
 */
package net.pritafen.animator.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.molang.SAEMoLang;

import org.joml.Vector3f;

public class SAEAnimation {
    /**
     * Tick bounds set by the parsers: parseEmotecraft reads them from the file, and parseGeckoLib
     * derives them from animation_length (see there for how they relate).
     */
    public int beginTick;
    public int endTick;
    public int stopTick;
    public int returnTick;
    public boolean isLoop;
    /**
     * Set from a root flag, and parseGeckoLib also turns it on when any bone name contains finger
     * or thumb.
     */
    public boolean showFingers = false;
    public SAENBS song;

    /**
     * These defaults stay unless the emote branch of the deserializer finds first-person keys.
     */
    public SAEFirstPersonMode firstPersonMode = SAEFirstPersonMode.NONE;
    public SAEFirstPersonConfig firstPersonConfig = new SAEFirstPersonConfig();

    /**
     * Keyed by part or bone name; parents maps a child name to its parent's name, and pivots maps
     * a name to its pivot point.
     */
    public final Map<String, Part> parts = new HashMap<>();
    public final Map<String, String> parents = new HashMap<>();
    public final Map<String, Vector3f> pivots = new HashMap<>();

    /**
     * Events are appended in the order their entries appear in the JSON and are not sorted by
     * tick.
     */
    public final List<EventKeyframe.Sound> soundEvents = new ArrayList<>();
    public final List<EventKeyframe.Particle> particleEvents = new ArrayList<>();
    public final List<EventKeyframe.Custom> customEvents = new ArrayList<>();

    /**
     * Returns the stored Part for a name or stores a new empty one, so moves that name the same
     * part at different ticks add to one set of timelines.
     */
    public Part getOrCreatePart(String name) {
        return parts.computeIfAbsent(name, k -> new Part());
    }

    /**
     * One timeline per channel, and a channel with no keyframes stays empty; parseGeckoLib never
     * fills bend or bendDirection, while parseEmotecraft fills bendDirection from the "axis" key.
     */
    public static class Part {
        public final Timeline x = new Timeline();
        public final Timeline y = new Timeline();
        public final Timeline z = new Timeline();

        public final Timeline pitch = new Timeline();
        public final Timeline yaw = new Timeline();
        public final Timeline roll = new Timeline();

        public final Timeline scaleX = new Timeline();
        public final Timeline scaleY = new Timeline();
        public final Timeline scaleZ = new Timeline();
        public final Timeline bend = new Timeline();
        public final Timeline bendDirection = new Timeline();
    }

    public static class Timeline {
        public final List<Keyframe> keyframes = new ArrayList<>();

        /**
         * Re-sorts the whole list after each insertion so keyframes stay ordered by tick;
         * List.sort is stable, so keyframes at the same tick keep their insertion order.
         */
        public void add(int tick, SAEMoLang.IExpression value, SAEEasing ease, float[] easingArgs) {
            keyframes.add(new Keyframe(tick, value, ease, easingArgs));
            keyframes.sort((a, b) -> Integer.compare(a.tick, b.tick));
        }

        /**
         * Wraps the constant as an expression that ignores its time argument.
         */
        public void add(int tick, float value, SAEEasing ease, float[] easingArgs) {
            add(tick, t -> value, ease, easingArgs);
        }
    }

    /**
     * easingArgs may be null: parseEmotecraft always passes null, and parseGeckoLib passes null
     * unless the keyframe has an easingArgs array.
     */
    public static class Keyframe {
        public final int tick;
        public final SAEMoLang.IExpression value;
        public final SAEEasing ease;
        public final float[] easingArgs;

        public Keyframe(int tick, SAEMoLang.IExpression value, SAEEasing ease, float[] easingArgs) {
            this.tick = tick;
            this.value = value;
            this.ease = ease;
            this.easingArgs = easingArgs;
        }
    }

    /**
     * tick is a double because event times are seconds multiplied by 20 without rounding, e.g. key
     * "0.33" gives about 6.6.
     */
    public static class EventKeyframe {
        public final double tick;

        public EventKeyframe(double tick) {
            this.tick = tick;
        }

        public static class Sound extends EventKeyframe {
            public final String effect;
            public Sound(double tick, String effect) {
                super(tick);
                this.effect = effect;
            }
        }

        public static class Particle extends EventKeyframe {
            public final String effect;
            public final String locator;
            /**
             * Filled from pre_effect_script; any missing field is an empty string.
             */
            public final String script;
            public Particle(double tick, String effect, String locator, String script) {
                super(tick);
                this.effect = effect;
                this.locator = locator;
                this.script = script;
            }
        }

        public static class Custom extends EventKeyframe {
            /**
             * Holds the raw string of a timeline entry, or the JSON text when the entry is an
             * array.
             */
            public final String instructions;
            public Custom(double tick, String instructions) {
                super(tick);
                this.instructions = instructions;
            }
        }
    }

    public static class Deserializer implements JsonDeserializer<SAEAnimation> {
        @Override
        public SAEAnimation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws if the root is not an object. "animations" is checked first,
            // so a root with both keys goes to parseGeckoLib and the emote data is ignored.
            JsonObject root = json.getAsJsonObject();
            if (root.has("animations")) {
                return parseGeckoLib(root.getAsJsonObject("animations"), root);
            }

            if (root.has("emote")) {
                SAEAnimation anim = parseEmotecraft(root.getAsJsonObject("emote"));
                if (root.has("showFingers")) anim.showFingers = root.get("showFingers").getAsBoolean();
                // The name is upper-cased before Enum.valueOf, so "none" matches NONE; an unknown
                // name throws IllegalArgumentException.
                if (root.has("firstPersonMode")) anim.firstPersonMode = SAEFirstPersonMode.valueOf(root.get("firstPersonMode").getAsString().toUpperCase());
                // Only the keys present overwrite the defaults; absent ones keep their default
                // values.
                if (root.has("firstPersonConfig")) {
                    JsonObject cfg = root.getAsJsonObject("firstPersonConfig");
                    if (cfg.has("showRightArm")) anim.firstPersonConfig.showRightArm = cfg.get("showRightArm").getAsBoolean();
                    if (cfg.has("showLeftArm")) anim.firstPersonConfig.showLeftArm = cfg.get("showLeftArm").getAsBoolean();
                    if (cfg.has("showRightItem")) anim.firstPersonConfig.showRightItem = cfg.get("showRightItem").getAsBoolean();
                    if (cfg.has("showLeftItem")) anim.firstPersonConfig.showLeftItem = cfg.get("showLeftItem").getAsBoolean();
                }
                // Parent names are stored verbatim here, while parseGeckoLib converts them to
                // camelCase.
                if (root.has("parents")) {
                    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("parents").entrySet()) {
                        anim.parents.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                if (root.has("model")) {
                    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("model").entrySet()) {
                        // Each model entry must be an object whose pivot array has at least three
                        // numbers; its other fields are ignored.
                        JsonArray pivot = entry.getValue().getAsJsonObject().getAsJsonArray("pivot");
                        anim.pivots.put(entry.getKey(), new Vector3f(pivot.get(0).getAsFloat(), pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat()));
                    }
                }
                return anim;
            }
            // Null here means the root had neither supported key.
            return null;
        }

        private SAEAnimation parseGeckoLib(JsonObject animationsObj, JsonObject root) {
            // An empty animations object also gives null, the same result as an unrecognised
            // format.
            if (animationsObj.entrySet().isEmpty()) return null;

            // Only the first animation entry in JSON order is read; any others are ignored.
            JsonObject animObj = animationsObj.entrySet().iterator().next().getValue().getAsJsonObject();
            SAEAnimation anim = new SAEAnimation();

            anim.beginTick = 0;
            float animLength = animObj.has("animation_length") ? animObj.get("animation_length").getAsFloat() : 0;
            // Seconds become ticks at 20 per second, rounded up: 1.01 s gives ceil(20.2) = 21, and
            // a missing length gives 0.
            anim.endTick = (int)Math.ceil(animLength * 20);
            // stopTick is copied before the loop handling, so with loop:false it stays one above
            // the decremented endTick; for example, 1.25 s gives stopTick 25 and endTick 24.
            anim.stopTick = anim.endTick;

            if (root.has("showFingers")) anim.showFingers = root.get("showFingers").getAsBoolean();

            // With no loop key, isLoop keeps its default of false and endTick is not decremented.
            if (animObj.has("loop")) {
                JsonElement loopElem = animObj.get("loop");
                if (loopElem.isJsonPrimitive() && loopElem.getAsJsonPrimitive().isBoolean()) {
                    anim.isLoop = loopElem.getAsBoolean();
                    if (!anim.isLoop) {
                        anim.endTick -= 1;
                    }
                } else if (loopElem.isJsonPrimitive() && loopElem.getAsString().equals("hold_on_last_frame")) {
                    anim.isLoop = true;
                    anim.returnTick = anim.endTick;
                }
            }

            // Parse Events
            if (animObj.has("sound_effects")) {
                // Keys are times in seconds. The catch skips any entry whose key is not a number
                // or whose value has no effect string.
                for (Map.Entry<String, JsonElement> entry : animObj.getAsJsonObject("sound_effects").entrySet()) {
                    try {
                        anim.soundEvents.add(new EventKeyframe.Sound(Double.parseDouble(entry.getKey()) * 20, entry.getValue().getAsJsonObject().get("effect").getAsString()));
                    } catch (Exception ignored) {}
                }
            }
            if (animObj.has("particle_effects")) {
                for (Map.Entry<String, JsonElement> entry : animObj.getAsJsonObject("particle_effects").entrySet()) {
                    try {
                        JsonObject ptObj = entry.getValue().getAsJsonObject();
                        // Missing effect, locator or script fields become empty strings instead of
                        // skipping the event.
                        anim.particleEvents.add(new EventKeyframe.Particle(Double.parseDouble(entry.getKey()) * 20,
                            ptObj.has("effect") ? ptObj.get("effect").getAsString() : "",
                            ptObj.has("locator") ? ptObj.get("locator").getAsString() : "",
                            ptObj.has("pre_effect_script") ? ptObj.get("pre_effect_script").getAsString() : ""));
                    } catch (Exception ignored) {}
                }
            }
            if (animObj.has("timeline")) {
                for (Map.Entry<String, JsonElement> entry : animObj.getAsJsonObject("timeline").entrySet()) {
                    try {
                        // Array values are kept as their JSON text; any other value must be a
                        // string, or the entry is skipped.
                        anim.customEvents.add(new EventKeyframe.Custom(Double.parseDouble(entry.getKey()) * 20,
                            entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray().toString() : entry.getValue().getAsString()));
                    } catch (Exception ignored) {}
                }
            }

            if (animObj.has("bones")) {
                JsonObject bones = animObj.getAsJsonObject("bones");
                for (Map.Entry<String, JsonElement> boneEntry : bones.entrySet()) {
                    // Bone names go from snake_case to camelCase, so right_arm becomes rightArm
                    // and matches the part-name checks in addGeckoKeyframe.
                    String boneName = snakeToCamel(boneEntry.getKey());

                    // This runs after the root showFingers flag, so such a bone turns the flag on
                    // even when the root sets it false.
                    if (boneName.toLowerCase().contains("finger") || boneName.toLowerCase().contains("thumb")) {
                        anim.showFingers = true;
                    }

                    Part part = anim.getOrCreatePart(boneName);
                    JsonObject boneObj = boneEntry.getValue().getAsJsonObject();

                    if (boneObj.has("parent")) anim.parents.put(boneName, snakeToCamel(boneObj.get("parent").getAsString()));
                    if (boneObj.has("pivot")) {
                        JsonArray p = boneObj.getAsJsonArray("pivot");
                        anim.pivots.put(boneName, new Vector3f(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat()));
                    }

                    // The two flags choose the conversion in addGeckoKeyframe: rotation is
                    // converted to radians, position gets per-part adjustments, and scale is
                    // stored unchanged.
                    parseGeckoTimeline(boneName, boneObj, "rotation", part.pitch, part.yaw, part.roll, true, false);
                    parseGeckoTimeline(boneName, boneObj, "position", part.x, part.y, part.z, false, false);
                    parseGeckoTimeline(boneName, boneObj, "scale"   , part.scaleX, part.scaleY, part.scaleZ,   false,  true);
                }
            }
            return anim;
        }

        private void parseGeckoTimeline(String partName, JsonObject boneObj, String transformType, Timeline tx, Timeline ty, Timeline tz, boolean isRot, boolean isScale) {
            // A missing transform adds no keyframes, so those three timelines stay empty.
            if (!boneObj.has(transformType)) return;
            JsonElement transformElem = boneObj.get(transformType);

            // A bare array, or an object with a vector, is one keyframe at tick 0 with linear
            // easing; otherwise each key of the object is a time in seconds.
            if (transformElem.isJsonArray()) {
                addGeckoKeyframe(partName, 0, transformElem.getAsJsonArray(), tx, ty, tz, isRot, isScale, SAEEasing.LINEAR, null);
            } else if (transformElem.isJsonObject()) {
                JsonObject transformObj = transformElem.getAsJsonObject();
                if (transformObj.has("vector")) {
                    addGeckoKeyframe(partName, 0, transformObj.getAsJsonArray("vector"), tx, ty, tz, isRot, isScale, SAEEasing.LINEAR, null);
                } else {
                    for (Map.Entry<String, JsonElement> timeEntry : transformObj.entrySet()) {
                        // A bone-level easing key is skipped, not applied to the keyframes.
                        if (timeEntry.getKey().equals("easing")) continue;
                        try {
                            // Rounds seconds times 20, e.g. "0.5" gives 10 and "0.125" gives
                            // round(2.5) = 3. A non-numeric key throws NumberFormatException,
                            // which is caught below so only that entry is skipped.
                            int tick = Math.round(Float.parseFloat(timeEntry.getKey()) * 20);
                            JsonElement valElem = timeEntry.getValue();
                            SAEEasing ease = SAEEasing.LINEAR;
                            JsonArray vector = null;
                            float[] easingArgs = null;

                            if (valElem.isJsonArray()) {
                                vector = valElem.getAsJsonArray();
                            } else if (valElem.isJsonObject()) {
                                JsonObject kfObj = valElem.getAsJsonObject();
                                if (kfObj.has("easing")) ease = SAEEasing.fromString(kfObj.get("easing").getAsString());

                                if (kfObj.has("easingArgs")) {
                                    JsonArray argsArray = kfObj.getAsJsonArray("easingArgs");
                                    easingArgs = new float[argsArray.size()];
                                    for (int i = 0; i < argsArray.size(); i++) easingArgs[i] = argsArray.get(i).getAsFloat();
                                }

                                // vector takes priority over pre, and pre over post. An entry with
                                // none of these, or whose pre or post has no usable vector, adds
                                // no keyframe.
                                if (kfObj.has("vector")) vector = kfObj.getAsJsonArray("vector");
                                else if (kfObj.has("pre")) vector = getGeckoVector(kfObj.get("pre"));
                                else if (kfObj.has("post")) vector = getGeckoVector(kfObj.get("post"));
                            }

                            if (vector != null) {
                                addGeckoKeyframe(partName, tick, vector, tx, ty, tz, isRot, isScale, ease, easingArgs);
                            }
                        } catch (NumberFormatException e) {}
                    }
                }
            }
        }

        /**
         * Returns null for any other shape, and the caller then treats the entry as having no
         * keyframe.
         */
        private JsonArray getGeckoVector(JsonElement elem) {
            if (elem.isJsonArray()) return elem.getAsJsonArray();
            if (elem.isJsonObject() && elem.getAsJsonObject().has("vector")) return elem.getAsJsonObject().getAsJsonArray("vector");
            return null;
        }

        private SAEMoLang.IExpression parseMolang(JsonElement elem) {
            // Strings are parsed as MoLang expressions; any other element must be a number and is
            // captured as a constant.
            if (elem.isJsonPrimitive() && elem.getAsJsonPrimitive().isString()) {
                return SAEMoLang.parse(elem.getAsString());
            }
            float val = elem.getAsFloat();
            return t -> val;
        }

        private void addGeckoKeyframe(String partName, int tick, JsonArray vector, Timeline tx, Timeline ty, Timeline tz, boolean isRot, boolean isScale, SAEEasing ease, float[] easingArgs) {
            // Vectors with fewer than three components are ignored, and components beyond the
            // third are unused.
            if (vector.size() < 3) return;
            // The three expressions are captured by the lambdas below, so the conversion is
            // applied to each evaluated result, not once at load time.
            SAEMoLang.IExpression vx = parseMolang(vector.get(0));
            SAEMoLang.IExpression vy = parseMolang(vector.get(1));
            SAEMoLang.IExpression vz = parseMolang(vector.get(2));

            if (isScale) {
                tx.add(tick, vx, ease, easingArgs);
                ty.add(tick, vy, ease, easingArgs);
                tz.add(tick, vz, ease, easingArgs);
            } else if (isRot) {
                // Degrees to radians, e.g. 90 becomes about 1.5708.
                float radConv = (float) (Math.PI / 180.0f);
                // For body, pitch and yaw are negated but roll keeps its sign.
                if (partName.equals("body")) {
                    tx.add(tick, t -> -vx.eval(t) * radConv, ease, easingArgs);
                    ty.add(tick, t -> -vy.eval(t) * radConv, ease, easingArgs);
                    tz.add(tick, t ->  vz.eval(t) * radConv, ease, easingArgs);
                } else {
                    tx.add(tick, t ->  vx.eval(t) * radConv, ease, easingArgs);
                    ty.add(tick, t ->  vy.eval(t) * radConv, ease, easingArgs);
                    tz.add(tick, t ->  vz.eval(t) * radConv, ease, easingArgs);
                }
            } else {
                // Body positions are scaled down by 16; other parts get their default model offset added, with Y flipped.
                if (partName.equals("body")) {
                    // Body x is also negated, e.g. [16, 8, 0] becomes x -1, y 0.5, z 0.
                    tx.add(tick, t -> -vx.eval(t) / 16.0f, ease, easingArgs);
                    ty.add(tick, t ->  vy.eval(t) / 16.0f, ease, easingArgs);
                    tz.add(tick, t ->  vz.eval(t) / 16.0f, ease, easingArgs);
                } else {
                    // Parts other than the four named below get zero offsets. For example,
                    // rightArm [1, 2, 3] gives x 1 - 5 = -4, y -2 + 2 = 0, z 3.
                    float defX = 0, defY = 0, defZ = 0;
                    if (partName.equals("rightArm")) { defX = -5.0f; defY = 2.0f; defZ = 0.0f; }
                    else if (partName.equals("leftArm")) { defX = 5.0f; defY = 2.0f; defZ = 0.0f; }
                    else if (partName.equals("rightLeg")) { defX = -1.9f; defY = 12.0f; defZ = 0.1f; }
                    else if (partName.equals("leftLeg")) { defX = 1.9f; defY = 12.0f; defZ = 0.1f; }

                    // Effectively final copies are needed because the lambdas below capture these
                    // values.
                    final float finalDefX = defX;
                    final float finalDefY = defY;
                    final float finalDefZ = defZ;

                    tx.add(tick, t -> vx.eval(t) + finalDefX, ease, easingArgs);
                    ty.add(tick, t -> -vy.eval(t) + finalDefY, ease, easingArgs);
                    tz.add(tick, t ->  vz.eval(t) + finalDefZ, ease, easingArgs);
                }
            }
        }

        /**
         * Each underscore is dropped and the next character upper-cased, e.g. right_arm becomes
         * rightArm; a trailing underscore disappears, and a double underscore acts like a single
         * one.
         */
        private String snakeToCamel(String s) {
            StringBuilder sb = new StringBuilder();
            boolean upperNext = false;
            for (char c : s.toCharArray()) {
                if (c == '_') upperNext = true;
                else if (upperNext) { sb.append(Character.toUpperCase(c)); upperNext = false; }
                else sb.append(c);
            }
            return sb.toString();
        }

        private SAEAnimation parseEmotecraft(JsonObject emote) {
            SAEAnimation anim = new SAEAnimation();
            // Unlike the other timing fields, endTick has no default; stopTick falls back to
            // endTick and returnTick to 0.
            anim.beginTick = emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0;
            anim.endTick = emote.get("endTick").getAsInt();
            anim.stopTick = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : anim.endTick;
            anim.isLoop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
            anim.returnTick = emote.has("returnTick") ? emote.get("returnTick").getAsInt() : 0;
            // degrees is true when absent, so angles are converted unless the file sets it false.
            boolean degrees = !emote.has("degrees") || emote.get("degrees").getAsBoolean();

            if (emote.has("moves")) {
                for (JsonElement moveElem : emote.getAsJsonArray("moves")) {
                    JsonObject move = moveElem.getAsJsonObject();
                    // Every move needs a tick, and its easing applies to every part listed in that
                    // move.
                    int tick = move.get("tick").getAsInt();
                    SAEEasing ease = SAEEasing.fromString(move.has("easing") ? move.get("easing").getAsString() : "linear");
                    for (Map.Entry<String, JsonElement> entry : move.entrySet()) {
                        // Every other key is treated as a part name, and its value must be an
                        // object of axis values.
                        String key = entry.getKey(); if (key.equals("tick") || key.equals("easing") || key.equals("comment") || key.equals("turn")) continue;
                        Part part = anim.getOrCreatePart(key);
                        JsonObject axes = entry.getValue().getAsJsonObject();
                        // Only the angle channels (pitch, yaw, roll, bend, axis) are scaled;
                        // positions and scales are stored as given. With degrees on, pitch 90
                        // becomes about 1.5708.
                        float radConv = degrees ? (float)(Math.PI / 180.0f) : 1.0f;
                        if (axes.has("x")) part.x.add(tick, axes.get("x").getAsFloat(), ease, null);
                        if (axes.has("y")) part.y.add(tick, axes.get("y").getAsFloat(), ease, null);
                        if (axes.has("z")) part.z.add(tick, axes.get("z").getAsFloat(), ease, null);
                        if (axes.has("scaleX")) part.scaleX.add(tick, axes.get("scaleX").getAsFloat(), ease, null);
                        if (axes.has("scaleY")) part.scaleY.add(tick, axes.get("scaleY").getAsFloat(), ease, null);
                        if (axes.has("scaleZ")) part.scaleZ.add(tick, axes.get("scaleZ").getAsFloat(), ease, null);
                        if (axes.has("pitch")) part.pitch.add(tick, axes.get("pitch").getAsFloat() * radConv, ease, null);
                        if (axes.has("yaw")) part.yaw.add(tick, axes.get("yaw").getAsFloat() * radConv, ease, null);
                        if (axes.has("roll")) part.roll.add(tick, axes.get("roll").getAsFloat() * radConv, ease, null);
                        if (axes.has("bend")) part.bend.add(tick, axes.get("bend").getAsFloat() * radConv, ease, null);
                        // The axis key fills bendDirection and is converted like an angle.
                        if (axes.has("axis")) part.bendDirection.add(tick, axes.get("axis").getAsFloat() * radConv, ease, null);
                    }
                }
            }
            return anim;
        }
    }
}
