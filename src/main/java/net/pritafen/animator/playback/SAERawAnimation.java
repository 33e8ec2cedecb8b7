/*
 * Builds, through chained calls starting at begin, an ordered list of stages, each pairing an
 * animation with a loop mode, plus a list of modifier suppliers. Each then method appends one
 * stage and returns the same builder, so stages keep the order of the calls. Nothing here plays,
 * checks or evaluates anything, and the suppliers are stored without being called.
 */
package net.pritafen.animator.playback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.modifiers.SAEModifiers;

/**
 * Fluent API for scripting animations.
 */
public class SAERawAnimation {
    private final List<Stage> stages = new ArrayList<>();
    private final List<Supplier<SAEModifiers.Modifier>> modifiers = new ArrayList<>();

    public static SAERawAnimation begin() {
        return new SAERawAnimation();
    }

    public SAERawAnimation thenPlay(SAEAnimation anim) {
        stages.add(new Stage(anim, SAELoopType.DEFAULT));
        return this;
    }

    public SAERawAnimation thenLoop(SAEAnimation anim) {
        stages.add(new Stage(anim, SAELoopType.LOOP));
        return this;
    }

    public SAERawAnimation thenHold(SAEAnimation anim) {
        stages.add(new Stage(anim, SAELoopType.HOLD_ON_LAST_FRAME));
        return this;
    }

    public SAERawAnimation withModifier(Supplier<SAEModifiers.Modifier> mod) {
        modifiers.add(mod);
        return this;
    }

    /**
     * Returns the live internal list, so a caller that changes it changes this script.
     */
    public List<Stage> getStages() {
        return stages;
    }

    public List<Supplier<SAEModifiers.Modifier>> getModifiers() {
        return modifiers;
    }

    public record Stage(SAEAnimation animation, SAELoopType loopType) {
    }
}
