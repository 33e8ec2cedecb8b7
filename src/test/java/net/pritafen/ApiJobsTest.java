/*
 * Exercises the animation API both on controllers built in memory and on a client started from the
 * events pack. It covers sound and instruction timing, layers added by a factory and by a register
 * event, sequences and modifiers, MoLang evaluation, handing the pose to the playerAnim layer and
 * back, and snapshots. Most tests rest on three helpers. ramp builds a linear pitch animation
 * whose value at any tick is easy to predict, playing starts a raw animation on a fresh controller
 * and advances it, and get reads one transform against fixed defaults.
 */
package net.pritafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.ISAEAnimation.TransformType;
import net.pritafen.animator.api.SAEAnimationFactory;
import net.pritafen.animator.api.SAEAnimationRegisterEvent;
import net.pritafen.animator.api.SAECustomInstructionEvent;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.api.SAEInstructionRegistry;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAEEasing;
import net.pritafen.animator.modifiers.SAEModifiers;
import net.pritafen.animator.molang.SAEMoLang;
import net.pritafen.animator.molang.SAEMoLangRegistry;
import net.pritafen.animator.playback.SAEAnimationController;
import net.pritafen.animator.playback.SAERawAnimation;
import net.pritafen.animator.playback.SAESnapshotAnimation;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import standin.client.StandInClient;

/** Jobs 11 to 14, 16 and 17, and the rules they rest on. */
class ApiJobsTest {
    /**
     * True only while the client in factoriesAndRegisterListenersAddLayersByPriority starts. The
     * factory and listener that test registers check it, so they add nothing for clients started
     * by any other test.
     */
    private static boolean layersWanted;

    /** rightArm pitch from 0 at tick 0 to -1 at tick 10, and leftArm scaled by 2 in y. */
    static SAEAnimation ramp() {
        SAEAnimation anim = new SAEAnimation();
        // A length of 10 ticks makes a looping ramp repeat every 10 ticks. The sequence test
        // relies on this when it sees -0.5 again exactly 10 ticks later.
        anim.endTick = anim.stopTick = 10;
        anim.getOrCreatePart("rightArm").pitch.add(0, 0f, SAEEasing.LINEAR, null);
        anim.getOrCreatePart("rightArm").pitch.add(10, -1f, SAEEasing.LINEAR, null);
        // A single keyframe holds x at -4 on every tick, which lets tests spot this layer, or its
        // mirror image, in POSITION reads.
        anim.getOrCreatePart("rightArm").x.add(0, -4f, SAEEasing.LINEAR, null);
        // This gives the (1, 2, 1) that SCALE reads expect, and the 2 that ClientJobsTest checks
        // before the animation ends.
        anim.getOrCreatePart("leftArm").scaleY.add(0, 2f, SAEEasing.LINEAR, null);
        return anim;
    }

    /**
     * Starts the raw animation with 0, where the sequence test passes 10 to get a fade. It then
     * ticks the given number of times and calls setupAnim(0) so that every later read sees the
     * pose of the last tick. For example, ramp played for 5 ticks reads pitch -0.5.
     */
    static SAEAnimationController playing(SAERawAnimation raw, int ticks) {
        SAEAnimationController controller = new SAEAnimationController();
        controller.playAnimation(raw, 0);
        for (int i = 0; i < ticks; i++) controller.tick();
        controller.setupAnim(0);
        return controller;
    }

    static Vector3f get(ISAEAnimation anim, String part, TransformType type) {
        // The default is what an undriven axis keeps: 1 for scale and (0.5, 0, 0) otherwise. The
        // non-zero x shows when a modifier combines with the default instead of replacing it.
        // BlendRotation's expected 0 equals the ramp's -0.5 plus 0.5.
        return anim.get3DTransform(part, type, 0, type == TransformType.SCALE ? new Vector3f(1) : new Vector3f(0.5f, 0, 0));
    }

    @Test
    void soundsInstructionsAndSongNotesPlayAtTheirTicks() throws Exception {
        StandInClient client = ClientJobsTest.start("events");
        List<String> reached = new ArrayList<>();
        // Records whether the action received the client's own player, so the later list check
        // confirms both that the action ran and which player it got.
        SAEInstructionRegistry.register("wave_hand", player -> reached.add("action " + (player == client.player)));
        MinecraftForge.EVENT_BUS.addListener((SAECustomInstructionEvent e) -> reached.add("event " + e.getInstructions()));
        String out = client.type("/saedebug play chime");
        // Reads the number after "frame at tick " (14 characters) and subtracts 20 to get the base
        // tick. For example, a frame at tick 125 gives a base of 105 and an expected chime at 110.
        long start = Long.parseLong(out.substring(out.indexOf("frame at tick ") + 14).split(" ")[0]) - 20;
        assertTrue(out.contains("sound saengine:chime volume 1.00 pitch 1.000 at tick " + (start + 5)), out);
        // The song notes come out as note-block sounds at volume 0.40. The bass note expects pitch
        // 2.000, the harp note 1.000.
        assertTrue(out.contains("sound minecraft:block.note_block.harp volume 0.40 pitch 1.000 at tick " + (start + 2)));
        assertTrue(out.contains("sound minecraft:block.note_block.bass volume 0.40 pitch 2.000 at tick " + (start + 6)));
        // The exact list requires the registered action to run first and the custom event to fire
        // once, carrying the instruction name.
        assertEquals(List.of("action true", "event wave_hand"), reached);
    }

    @Test
    void factoriesAndRegisterListenersAddLayersByPriority() throws Exception {
        SAEAnimationFactory.registerFactory(new ResourceLocation("saengine", "test_high"), 5,
                player -> layersWanted ? playing(SAERawAnimation.begin().thenLoop(FingersAndFirstPersonTest.rightArmRaised()), 0) : null);
        MinecraftForge.EVENT_BUS.addListener((SAEAnimationRegisterEvent e) -> {
            // Priority 3 adds ramp, already advanced 10 ticks, below the factory layer.
            if (layersWanted) e.getStack().addAnimLayer(3, playing(SAERawAnimation.begin().thenLoop(ramp()), 10));
        });
        layersWanted = true;
        StandInClient client;
        // The finally block clears the flag even if start throws, so a failed start cannot leave
        // the layers switched on for other tests.
        try {
            client = ClientJobsTest.start("events");
        } finally {
            layersWanted = false;
        }
        ISAEAnimation stack = ((IAnimatedPlayer) client.player).saengine_getAnimationStack();
        assertEquals(-1f, get(stack, "rightArm", TransformType.ROTATION).x());
        // rightArmRaised sets no x, so the -4 read here can only come from the ramp layer at
        // priority 3.
        assertEquals(-4f, get(stack, "rightArm", TransformType.POSITION).x(), "the lower layer still shows through");
    }

    @Test
    void sequencesAndModifiersShapeThePose() throws Exception {
        StandInClient client = ClientJobsTest.start("events");
        SAEAnimation ramp = ramp();
        // Fifteen ticks are 10 for rightArmRaised plus 5 into the looped ramp, whose linear pitch
        // is -0.5 at tick 5.
        SAEAnimationController sequence = playing(SAERawAnimation.begin().thenPlay(FingersAndFirstPersonTest.rightArmRaised()).thenLoop(ramp), 15);
        assertEquals(-0.5f, get(sequence, "rightArm", TransformType.ROTATION).x(), 1e-6);
        for (int i = 0; i < 10; i++) sequence.tick();
        assertEquals(-0.5f, get(sequence, "rightArm", TransformType.ROTATION).x(), 1e-6, "the loop came back");
        sequence.playAnimation(SAERawAnimation.begin().thenLoop(FingersAndFirstPersonTest.rightArmRaised()), 10);
        sequence.tick();
        float fading = get(sequence, "rightArm", TransformType.ROTATION).x();
        // The new play was given a 10-tick fade, so one tick in the pitch lies between the old
        // -0.5 and the new -1.
        assertTrue(fading < -0.5f && fading > -1f, "a new play fades from the old pose: " + fading);

        // At double speed, 5 ticks reach ramp tick 10 and pitch -1, and thenHold keeps it there.
        assertEquals(-1f, get(playing(SAERawAnimation.begin().thenHold(ramp).withModifier(() -> new SAEModifiers.Speed(2)), 5), "rightArm", TransformType.ROTATION).x(), 1e-6);
        SAEAnimationController mirrored = playing(SAERawAnimation.begin().thenHold(ramp).withModifier(SAEModifiers.Mirror::new), 5);
        // Mirroring moves the rightArm pose onto leftArm and negates position x, so -4 becomes 4,
        // while the pitch stays -0.5.
        assertEquals(new Vector3f(-0.5f, 0, 0), get(mirrored, "leftArm", TransformType.ROTATION));
        assertEquals(new Vector3f(4f, 0, 0), get(mirrored, "leftArm", TransformType.POSITION));
        assertEquals(new Vector3f(1, 2, 1), get(mirrored, "rightArm", TransformType.SCALE), "a scale mirrors unchanged");
        // With only the middle vector set, the rotation read gains y = 1 while x keeps the ramp's
        // -0.5.
        assertEquals(new Vector3f(-0.5f, 1, 0), get(playing(SAERawAnimation.begin().thenHold(ramp)
                .withModifier(() -> new SAEModifiers.Adjustment(part -> new Vector3f[] { null, new Vector3f(0, 1, 0), null })), 5), "rightArm", TransformType.ROTATION));
        assertEquals(new Vector3f(0f, 0, 0), get(playing(SAERawAnimation.begin().thenHold(ramp)
                .withModifier(() -> new SAEModifiers.BlendRotation("rightArm")), 5), "rightArm", TransformType.ROTATION));
        client.player.setXRot(90);
        client.player.f_19860_ = 90;
        // With the player pitched to 90 degrees, the expected x is that angle in radians plus the
        // ramp's -0.5.
        assertEquals(new Vector3f((float) Math.PI / 2 - 0.5f, 0, 0), get(playing(SAERawAnimation.begin().thenHold(ramp)
                .withModifier(() -> new SAEModifiers.CameraTrack(client.player.m_19879_(), "rightArm")), 5), "rightArm", TransformType.ROTATION));
        assertEquals(get(playing(SAERawAnimation.begin().thenHold(ramp), 5), "rightArm", TransformType.ROTATION),
                get(playing(SAERawAnimation.begin().thenHold(ramp).withModifier(() -> new SAEModifiers.Whiplash(1, "rightArm")), 5), "rightArm", TransformType.ROTATION));
        // Three ticks in, the guard impact turns torso y above 0.1. Fourteen more ticks, 17 in
        // all, must bring it back to 0.
        SAEAnimationController guarded = playing(SAERawAnimation.begin().thenLoop(ramp).withModifier(() -> new SAEModifiers.GuardImpact(1, 0, false)), 3);
        assertTrue(get(guarded, "torso", TransformType.ROTATION).y() > 0.1f);
        for (int i = 0; i < 14; i++) guarded.tick();
        assertEquals(0f, get(guarded, "torso", TransformType.ROTATION).y());
        // Nine ticks into the 10-tick ramp gives -0.9. Two ticks later, past the end, the expected
        // -0.55 lies between that last pose and zero.
        SAEAnimationController fadingOut = playing(SAERawAnimation.begin().thenPlay(ramp).withModifier(() -> new SAEModifiers.FadeOut(4)), 9);
        assertEquals(-0.9f, get(fadingOut, "rightArm", TransformType.ROTATION).x(), 1e-6);
        fadingOut.tick();
        fadingOut.tick();
        assertEquals(-0.55f, get(fadingOut, "rightArm", TransformType.ROTATION).x(), 1e-6, "fading out from the last pose");
        assertEquals(SAEFirstPersonMode.THIRD_PERSON_MODEL,
                playing(SAERawAnimation.begin().thenHold(ramp).withModifier(SAEModifiers.FirstPersonArms::new), 1).getFirstPersonMode(0));
    }

    @Test
    void moLangKeyframesUseFunctionsPrecedenceTernaryAndQueries() throws Exception {
        StandInClient client = ClientJobsTest.start("events");
        SAEMoLangRegistry.register("query.sae_custom", player -> 15f);
        client.player.setInWater(true);
        client.type("F5");
        String out = client.type("/saedebug play chime");
        float deg = (float) Math.PI / 180;
        // The chime keyframes, evaluated with the registered query returning 15 and the player in
        // water, must give rotations of 30, 15 and 43 degrees, printed in radians to three
        // decimals.
        assertTrue(out.contains(String.format(java.util.Locale.ROOT, "part rightArm pos (-5.00, 2.00, 0.00) rot (%.3f, %.3f, %.3f)", 30 * deg, 15 * deg, 43 * deg)), out);
        // && binds tighter than ||, so this is 1 || (0 && 0), which is 1. The parenthesised form
        // that follows gives 0.
        assertEquals(1f, SAEMoLang.parse("1 || 0 && 0").eval(0));
        assertEquals(0f, SAEMoLang.parse("(1 || 0) && 0").eval(0));
        // The ternary groups to the right: 0 ? 1 : (1 ? 2 : 3) gives 2.
        assertEquals(2f, SAEMoLang.parse("0 ? 1 : 1 ? 2 : 3").eval(0));
        assertEquals(-6f, SAEMoLang.parse("-2*3").eval(0));
        assertEquals(30f, SAEMoLang.parse("math.clamp(50, 0, 30)").eval(0));
        // An unknown math function and an unknown q. name each evaluate to 0 without failing, so
        // their sum is 0.
        assertEquals(0f, SAEMoLang.parse("math.unknown(5) + q.unknown").eval(0));
    }

    @Test
    void playerAnimatorFadesTheStackOutAndBackIn() throws Exception {
        StandInClient client = ClientJobsTest.start("events");
        client.type("F5");
        ((IAnimatedPlayer) client.player).saengine_getPrimaryController()
                .playAnimation(SAERawAnimation.begin().thenLoop(FingersAndFirstPersonTest.rightArmRaised()), 0);
        assertTrue(client.type("raised").contains("part rightArm pos (-5.00, 2.00, 0.00) rot (-1.000,"));
        // While the playerAnim layer plays, it takes over, and the frame shows the rightArm x
        // rotation at 0 instead of the stack's -1.
        PlayerAnimationAccess.getPlayerAnimLayer(client.player).play();
        assertTrue(client.type("other animator").contains("part rightArm pos (-5.00, 2.00, 0.00) rot (0.000,"));
        PlayerAnimationAccess.getPlayerAnimLayer(client.player).stop();
        client.tick();
        client.tick();
        client.frame();
        float back = StandInClient.renderer(client.player).m_7200_().f_102811_.f_104203_;
        // Two ticks after that layer stops, the arm has not yet returned to -1 and lies strictly
        // between -0.1 and -0.5.
        assertTrue(back < -0.1f && back > -0.5f, "fading back in: " + back);
        assertTrue(client.type("back").contains("part rightArm pos (-5.00, 2.00, 0.00) rot (-1.000,"));
    }

    @Test
    void snapshotKeepsThePoseAfterTheSourceMovesOn() {
        SAEAnimationController source = playing(SAERawAnimation.begin().thenHold(ramp()), 5);
        // Taken at tick 5, when rightArm pitch is -0.5. Ticking the source afterwards must not
        // change it.
        SAESnapshotAnimation snapshot = new SAESnapshotAnimation(source, 0);
        for (int i = 0; i < 5; i++) source.tick();
        assertEquals(-1f, get(source, "rightArm", TransformType.ROTATION).x());
        // Only the driven x is replaced. The default's y of 0.2 and z of 0.1 pass through, and the
        // same holds for position below.
        assertEquals(new Vector3f(-0.5f, 0.2f, 0.1f), snapshot.get3DTransform("rightArm", TransformType.ROTATION, 0, new Vector3f(0.3f, 0.2f, 0.1f)));
        assertEquals(new Vector3f(-4f, 8, 9), snapshot.get3DTransform("rightArm", TransformType.POSITION, 0, new Vector3f(7, 8, 9)), "driven axes replace, others keep");
        assertEquals(new Vector3f(1, 2, 1), get(snapshot, "leftArm", TransformType.SCALE));
        assertFalse(snapshot.showsFingers(0));
    }
}
