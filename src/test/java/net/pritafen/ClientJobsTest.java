/*
 * Drives the mod through StandInClient as a player would, by typing keys and commands and reading
 * the text of each rendered frame. The static start helper turns a pack name under /packs in the
 * test resources into a path and boots a client with it; the other test classes use it as well.
 * The tests check startup registration, which files of the formats pack load, the model pose while
 * an animation plays, stops and ends, and how body offset and held item follow the animation.
 */
package net.pritafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;
import net.pritafen.animator.SAEAnimationRegistry;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.render.SAEFingersLayer;
import net.pritafen.mixin.LivingEntityRendererAccessor;
import net.pritafen.network.SAENetwork;
import net.pritafen.network.packet.PlayAnimationByIdS2CPacket;
import net.pritafen.network.packet.PlayAnimationS2CPacket;
import net.pritafen.network.packet.StopAnimationS2CPacket;
import net.pritafen.animator.playback.SAERawAnimation;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

/** Jobs 1 to 5 through the stand-in client, as a player types them. */
class ClientJobsTest {
    static StandInClient start(String pack) throws Exception {
        // getResource returns null for a missing pack, so toURI then throws and the test fails at
        // once. Converting to a URI and then to a Path resolves the resource directory as a
        // filesystem path.
        return StandInClient.start(List.of(Path.of(ClientJobsTest.class.getResource("/packs/" + pack).toURI())));
    }

    static PlayerModel<AbstractClientPlayer> model(StandInClient client) {
        return StandInClient.renderer(client.player).m_7200_();
    }

    @Test
    void startRegistersChannelLayersReloadListenerAndCommand() throws Exception {
        StandInClient client = start("formats");
        // Each packet type is sent to an empty target list, so the test passes only if all three
        // sends complete without throwing.
        PacketDistributor.PacketTarget nobody = new PacketDistributor.PacketTarget(List.of());
        SAENetwork.CHANNEL.send(nobody, new StopAnimationS2CPacket(1, 10));
        SAENetwork.CHANNEL.send(nobody, new PlayAnimationByIdS2CPacket(1, new ResourceLocation("saengine", "wave"), 10));
        SAENetwork.CHANNEL.send(nobody, new PlayAnimationS2CPacket(1, SAERawAnimation.begin(), 10));
        for (PlayerRenderer renderer : StandInClient.PLAYER_RENDERERS.values()) {
            // Every player renderer, not just one, must have gained a fingers layer.
            assertTrue(((LivingEntityRendererAccessor) renderer).saengine_getLayers().stream().anyMatch(l -> l instanceof SAEFingersLayer));
        }
        assertNotNull(SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "wave")));
        assertTrue(client.type("/saedebug stop").contains("[chat] Animation stopping with fade."));
    }

    @Test
    void everyFormatLoadsButTheBrokenFileAndTheSongPairs() throws Exception {
        start("formats");
        // The loaded ids must equal exactly these four, so any other file in the pack that
        // registered an animation would fail the test.
        assertEquals(Set.of("saengine:wave", "saengine:salute", "saengine:nod", "saengine:kick"),
                Set.copyOf(SAEAnimationRegistry.getAnimations().keySet().stream().map(Object::toString).toList()));
        SAEAnimation wave = SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "wave"));
        assertEquals(2000, wave.song.tempo);
        assertEquals(57, wave.song.layers.get(0).notes.get(1).key);
        // A keyframe value is an expression, and eval(0) gives its number.
        assertEquals(-1.2f, SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "kick")).parts.get("leftLeg").pitch.keyframes.get(1).value.eval(0));
        assertEquals(10, SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "nod")).parts.get("head").pitch.keyframes.get(1).tick);
        assertEquals(-(float) Math.PI / 2, SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "salute")).parts.get("leftArm").pitch.keyframes.get(0).value.eval(0), 1e-6);
    }

    @Test
    void playMovesTheDrivenPartsAndUnknownNamesFail() throws Exception {
        StandInClient client = start("formats");
        client.type("F5");
        String out = client.type("/saedebug play wave");
        assertTrue(out.contains("[chat] Playing animation: wave"));
        // The 1e-3 tolerance fits expected values written to three decimals.
        assertEquals(-2.618f, model(client).f_102811_.f_104203_, 1e-3);
        assertEquals(0.349f, model(client).f_102811_.f_104205_, 1e-3);
        assertEquals(0f, model(client).f_102812_.f_104203_);
        assertTrue(client.type("/saedebug play Nope").contains("[chat] [error] Animation not found: Nope"));
    }

    @Test
    void stopFadesBackToTheVanillaPose() throws Exception {
        StandInClient client = start("formats");
        client.type("F5");
        client.type("/saedebug play wave");
        // Runs the stop command with a source that drops its messages, so no frame is rendered
        // until the ticks below.
        StandInClient.COMMANDS.execute("saedebug stop", new CommandSourceStack(message -> { }));
        for (int i = 0; i < 5; i++) client.tick();
        client.frame();
        float fading = model(client).f_102811_.f_104203_;
        // Five ticks into the stop fade, the value must lie strictly between the wave pose and
        // rest. The typed frame afterwards must show every rotation at 0.
        assertTrue(fading < -0.5f && fading > -2.1f, "half-way through the fade: " + fading);
        assertTrue(client.type("back to vanilla").contains("part rightArm pos (-5.00, 2.00, 0.00) rot (0.000, 0.000, 0.000)"));
    }

    @Test
    void theFrameAfterAnAnimationEndsShowsTheVanillaPose() throws Exception {
        StandInClient client = start("formats");
        client.type("F5");
        ((IAnimatedPlayer) client.player).saengine_getPrimaryController().playAnimation(SAERawAnimation.begin().thenPlay(ApiJobsTest.ramp()), 0);
        client.tick();
        client.frame();
        // One tick into thenPlay(ramp), the ramp's leftArm y scale of 2 is on the model.
        assertEquals(2f, model(client).f_102812_.f_233554_);
        client.type("ended");
        // Once the ramp ends, the scale must read 1 again. Vanilla posing never writes it, so the
        // mod has to reset it itself.
        assertEquals(1f, model(client).f_102812_.f_233554_, "a scale that vanilla posing never sets");
    }

    @Test
    void theModelTheBodyAndTheHeldItemFollowTheAnimation() throws Exception {
        StandInClient client = start("formats");
        String vanilla = client.type("F5");
        assertTrue(vanilla.contains("body pose at (0.000, 1.501, 0.000)"));
        client.player.setShiftKeyDown(true);
        String out = client.type("/saedebug play salute");
        PlayerModel<AbstractClientPlayer> model = model(client);
        // The player crouches before salute plays, and the expected 0 shows the animation
        // overriding the crouch pose.
        assertEquals(0f, model.f_102810_.f_104203_, "crouch undone");
        assertEquals(-(float) Math.PI / 2, model.f_102812_.f_104203_, 1e-5);
        assertEquals(model.f_102812_.f_104205_, model.f_103374_.f_104205_, "sleeve copies the arm");
        // The body offset rises from the vanilla 1.501 to 1.701 while salute plays.
        assertTrue(out.contains("body pose at (0.000, 1.701, 0.000)"), out);
        assertNotEquals(item(vanilla), item(out));
    }

    private static String item(String frame) {
        // orElseThrow fails the test when a frame has no third-person right-hand item line.
        return frame.lines().filter(l -> l.contains("item THIRD_PERSON_RIGHT_HAND")).findFirst().orElseThrow();
    }
}
