/*
 * Checks how the fingers layer replaces the vanilla arms, which model parts the first-person pass
 * draws, and how the Java finger model poses and renders. The client tests start from the fingers
 * pack, read vertex counts and part lines from frame text, and alternate views with F5.
 * rightArmRaised is also shared with the other test classes as a simple animation holding one
 * pitch.
 */
package net.pritafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.pritafen.animator.SAECameraHandler;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAEEasing;
import net.pritafen.animator.models.SAEFingersModel;
import net.pritafen.animator.modifiers.SAEModifiers;
import net.pritafen.animator.playback.SAEAnimationController;
import net.pritafen.animator.playback.SAERawAnimation;

import org.junit.jupiter.api.Test;

import standin.client.FrameRecorder;
import standin.client.StandInClient;

/** Jobs 6, 7 and 18: the fingers layer, the first-person model pass, and the Java finger model. */
class FingersAndFirstPersonTest {
    private static String line(String frame, String start) {
        // Returns the empty string when no line matches, so comparing two missing lines counts as
        // equal instead of throwing.
        return frame.lines().filter(l -> l.startsWith(start)).findFirst().orElse("");
    }

    static SAEAnimation rightArmRaised() {
        SAEAnimation anim = new SAEAnimation();
        anim.endTick = anim.stopTick = 10;
        // One keyframe holds rightArm pitch at -1 for all 10 ticks.
        anim.getOrCreatePart("rightArm").pitch.add(0, -1.0f, SAEEasing.LINEAR, null);
        return anim;
    }

    @Test
    void fingersReplaceTheArmsAndBendInThirdPerson() throws Exception {
        StandInClient client = ClientJobsTest.start("fingers");
        client.type("F5");
        StandInClient.COMMANDS.execute("saedebug play point", new net.minecraft.commands.CommandSourceStack(m -> { }));
        client.tick();
        // The frame is captured right after the first tick, before the typed frame, so the two
        // fingers-layer lines can be compared.
        String straight = line(client.frame(), "  drawn layer SAEFingersLayer");
        String bent = client.type("holding the point");
        // 576 equals 2 × 12 × 24, the same vertex count the baked model draws for both hands in
        // the last test.
        assertTrue(bent.contains("  drawn layer SAEFingersLayer: 576 vertices"), bent);
        assertNotEquals(straight, line(bent, "  drawn layer SAEFingersLayer"));
        // While the fingers layer draws, the vanilla arm and sleeve parts are marked hidden with
        // zero rotation.
        assertTrue(bent.contains("part rightArm pos (-5.00, 2.00, 0.00) rot (0.000, 0.000, 0.000) hidden"));
        assertTrue(bent.contains("part leftSleeve pos (5.00, 2.00, 0.00) rot (0.000, 0.000, 0.000) hidden"));
    }

    @Test
    void firstPersonHandsComeFromTheFingersLayer() throws Exception {
        StandInClient client = ClientJobsTest.start("fingers");
        String out = client.type("/saedebug play point");
        assertTrue(out.contains("  drawn hands: 576 vertices"), out);
        assertFalse(out.contains("hands (vanilla)"));
    }

    @Test
    void thirdPersonModelModeDrawsOnlyTheConfiguredArmInFirstPerson() throws Exception {
        StandInClient client = ClientJobsTest.start("fingers");
        SAEAnimation rolled = new SAEAnimation();
        rolled.endTick = rolled.stopTick = 10;
        rolled.getOrCreatePart("rightArm").roll.add(0, 1.0f, SAEEasing.LINEAR, null);
        ((IAnimatedPlayer) client.player).saengine_getAnimationStack().addAnimLayer(1, ApiJobsTest.playing(SAERawAnimation.begin().thenLoop(rolled), 0));
        String out = client.type("/saedebug play look");
        // 48 vertices is half the 96 that FirstPersonArms draws for both arms, so only one arm is
        // drawn.
        assertTrue(out.contains("  drawn model: 48 vertices"), out);
        // The trailing newline makes the match end at the z value, so z must be exactly 0.000 with
        // no roll from the extra layer.
        assertTrue(out.contains("part rightArm pos (-5.00, 2.00, 0.00) rot (-0.785, 0.000, 0.000)\n"), "the NONE layer stays out");
        // In the switched view the roll of 1 from the extra layer appears. The second F5 switches
        // back.
        assertTrue(client.type("F5").contains("part rightArm pos (-5.00, 2.00, 0.00) rot (-0.785, 0.000, 1.000)\n"));
        client.type("F5");
        // This checks the first-person frame captured earlier, not the latest output.
        assertTrue(out.contains("part leftArm pos (5.00, 2.00, 0.00) rot (0.000, 0.000, 0.000) hidden"));
        assertFalse(SAECameraHandler.isFirstPersonPass());
        client.type("/saedebug stop");
        // After stop, no part in the frame is marked hidden.
        assertFalse(client.type("F5").contains("hidden"));
    }

    @Test
    void firstPersonArmsModifierShowsBothArmsThroughASequence() throws Exception {
        StandInClient client = ClientJobsTest.start("fingers");
        ((IAnimatedPlayer) client.player).saengine_getPrimaryController()
                .playAnimation(SAERawAnimation.begin().thenLoop(rightArmRaised()).withModifier(SAEModifiers.FirstPersonArms::new), 0);
        String out = client.type("first person arms");
        assertTrue(out.contains("  drawn model: 96 vertices"), out);
        assertTrue(out.contains("part rightArm pos (-5.00, 2.00, 0.00) rot (-1.000, 0.000, 0.000)\n"));
    }

    @Test
    void bakedFingerModelMovesAFingerAndDrawsBothHands() {
        SAEFingersModel model = new SAEFingersModel(SAEFingersModel.createDefaultLayer().m_171564_());
        // The slim layer is only built, so the test checks just that the slim model constructs.
        new SAEFingersModel(SAEFingersModel.createSlimLayer().m_171564_());
        SAEAnimation anim = new SAEAnimation();
        anim.endTick = anim.stopTick = 10;
        anim.getOrCreatePart("rightIndexFinger").pitch.add(0, 1.0f, SAEEasing.LINEAR, null);
        SAEAnimationController controller = new SAEAnimationController();
        controller.playAnimation(SAERawAnimation.begin().thenHold(anim), 0);
        model.animate(controller, 0);
        assertEquals(1.0f, model.rightIndexFinger.f_104203_);
        assertEquals(0.0f, model.rightMiddleFinger.f_104203_);
        // The left index finger was never animated, yet its z rotation reads -2.5 degrees in
        // radians.
        assertEquals(-2.5f * (float) Math.PI / 180, model.leftIndexFinger.f_104205_, 1e-6);
        FrameRecorder frame = new FrameRecorder();
        model.m_7695_(new PoseStack(), frame.m_6299_(RenderType.m_110473_(new ResourceLocation("skin"))), 0, 0, 1, 1, 1, 1);
        // Both hands at 12 × 24 vertices each, drawn through the "other" buffer of the recorder.
        assertEquals(2 * 12 * 24, frame.vertexCount("other"));
    }
}
