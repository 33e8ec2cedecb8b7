/*
 * Covers the server-facing API, the sync packets and the GeckoLib bridge. SAEAnimationHelper is
 * called with the server player, the client player, a GeoEntity and a GeoItem stack. The results
 * are checked on the client's primary controller, on recorded triggers, and on the bones of a
 * GeckoLib model. Packets sent from the server reach the client only on its next tick, which is
 * why the tests tick before checking.
 */
package net.pritafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import net.pritafen.animator.SAEAnimationRegistry;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.SAEAnimationHelper;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAEEasing;
import net.pritafen.animator.playback.SAEAnimationController;
import net.pritafen.animator.playback.SAELoopType;
import net.pritafen.animator.playback.SAERawAnimation;
import net.pritafen.network.SAENetwork;
import net.pritafen.network.packet.PlayAnimationS2CPacket;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import standin.client.StandInClient;

/** Jobs 8, 9, 10 and 15: the helper, the three packets, GeckoLib entities, items and models. */
class ServerJobsTest {
    public static class Puppet extends Entity implements GeoEntity {
        /**
         * Holds the last name passed to setAnimation, so the test can see that the helper called
         * it.
         */
        String animation;

        Puppet(Level level) {
            super(level);
        }

        public void setAnimation(String animation) {
            this.animation = animation;
        }
    }

    static class GeoItemStandIn extends Item implements GeoItem {
    }

    /**
     * A local player that is also GeoAnimatable, so a GeoModel can take its animation stack.
     */
    static class GeoPlayer extends LocalPlayer implements GeoAnimatable {
        GeoPlayer(ClientLevel level) {
            super(level, false);
        }
    }

    static SAEAnimationController controller(StandInClient client) {
        return ((IAnimatedPlayer) client.player).saengine_getPrimaryController();
    }

    @Test
    void helperSendsFromTheServerAndPlaysAtOnceOnTheClient() throws Exception {
        StandInClient client = ClientJobsTest.start("server");
        SAEAnimationHelper.playAnimation(client.serverPlayer, "raise");
        // A call made on the server takes effect only when the client ticks and handles the
        // packet.
        assertFalse(controller(client).isActive());
        client.tick();
        assertTrue(controller(client).isActive());
        SAEAnimationHelper.playAnimation(client.serverPlayer, "cancel");
        for (int i = 0; i < 12; i++) client.tick();
        assertFalse(controller(client).isActive());
        // "Raise" is not a valid lowercase ResourceLocation path, so the client stays inactive
        // after the tick.
        SAEAnimationHelper.playAnimation(client.serverPlayer, "Raise");
        client.tick();
        assertFalse(controller(client).isActive(), "a name that forms no id sends nothing");

        // Called with the client player, the animation plays at once with no tick needed.
        SAEAnimationHelper.playAnimation(client.player, "raise");
        assertTrue(controller(client).isActive());
        // The empty name stops playback, which has ended 11 ticks later.
        SAEAnimationHelper.playAnimation(client.player, "");
        for (int i = 0; i < 11; i++) client.tick();
        assertFalse(controller(client).isActive());

        Puppet puppet = new Puppet(client.serverLevel);
        SAEAnimationHelper.playAnimation(puppet, "raise");
        assertEquals("raise", puppet.animation);
        // The helper both calls setAnimation and triggers "raise" under a controller recorded as
        // "null".
        assertEquals(List.of("null/raise"), puppet.getTriggeredAnimations());
    }

    @Test
    void findAnimationResolvesFullIdsThenSaengineThenAnyNamespaceIgnoringCase() throws Exception {
        ClientJobsTest.start("server");
        SAEAnimation spin = SAEAnimationRegistry.getAnimation(new ResourceLocation("other", "spin"));
        assertSame(spin, SAEAnimationHelper.findAnimation("other:spin"));
        // An unprefixed name falls back to any namespace and ignores case, so "SPIN" finds
        // other:spin.
        assertSame(spin, SAEAnimationHelper.findAnimation("SPIN"));
        assertSame(SAEAnimationRegistry.getAnimation(new ResourceLocation("saengine", "raise")), SAEAnimationHelper.findAnimation("raise"));
        // A full id that does not exist returns null and does not fall back to other namespaces.
        assertNull(SAEAnimationHelper.findAnimation("saengine:spin"));
    }

    @Test
    void itemAnimationsUseTheStackIdAssignedOnTheServer() throws Exception {
        StandInClient client = ClientJobsTest.start("server");
        GeoItemStandIn item = new GeoItemStandIn();
        ItemStack stack = new ItemStack(item, 1);
        SAEAnimationHelper.playItemAnimation(client.serverPlayer, stack, "open");
        // The server call assigns the stack its id, and the client call must reuse that same id.
        long id = GeoItem.getId(stack);
        SAEAnimationHelper.playItemAnimation(client.player, stack, "close");
        assertEquals(List.of(id + " popup_controller/open", id + " popup_controller/close"), item.getTriggeredAnimations());
    }

    @Test
    void sequencePacketPlaysTheFirstStageThenLoopsTheSecond() throws Exception {
        StandInClient client = ClientJobsTest.start("server");
        SAEAnimation first = FingersAndFirstPersonTest.rightArmRaised();
        SAEAnimation second = new SAEAnimation();
        second.endTick = second.stopTick = 10;
        second.getOrCreatePart("leftArm").pitch.add(0, -1.0f, SAEEasing.LINEAR, null);
        SAENetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> client.serverPlayer),
                new PlayAnimationS2CPacket(client.player.m_19879_(), SAERawAnimation.begin().thenPlay(first).thenLoop(second), 0));
        String playing = client.type("F5");
        // The typed frame already shows the second stage, leftArm at -1 with rightArm at rest, and
        // it is still playing two ticks later.
        assertTrue(playing.contains("part leftArm pos (5.00, 2.00, 0.00) rot (-1.000, 0.000, 0.000)"), playing);
        assertTrue(playing.contains("part rightArm pos (-5.00, 2.00, 0.00) rot (0.000, 0.000, 0.000)"));
        client.tick();
        client.tick();
        client.frame();
        assertTrue(controller(client).isActive());
        assertEquals(-1.0f, StandInClient.renderer(client.player).m_7200_().f_102812_.f_104203_);

        // Although the animation is now marked as looping, a stage added directly as PLAY_ONCE
        // must still end after one pass, inactive within 12 ticks.
        second.isLoop = true;
        SAERawAnimation once = SAERawAnimation.begin();
        once.getStages().add(new SAERawAnimation.Stage(second, SAELoopType.PLAY_ONCE));
        SAENetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> client.serverPlayer),
                new PlayAnimationS2CPacket(client.player.m_19879_(), once, 0));
        for (int i = 0; i < 12; i++) client.tick();
        assertFalse(controller(client).isActive(), "a PLAY_ONCE stage of a looping animation ends after one pass");
    }

    @Test
    void geckoLibPlayerBonesTakeTheStackAndUnanimatedBonesKeepTheirPose() throws Exception {
        StandInClient client = ClientJobsTest.start("server");
        GeoPlayer player = new GeoPlayer(client.level);
        ((IAnimatedPlayer) player).saengine_getPrimaryController()
                .playAnimation(SAERawAnimation.begin().thenLoop(FingersAndFirstPersonTest.rightArmRaised()), 0);
        GeoModel<GeoPlayer> model = new GeoModel<>() {
        };
        GeoBone rightArm = new GeoBone("right_arm"), leftArm = new GeoBone("left_arm"), body = new GeoBone("body");
        // Left arm and body get non-zero z positions, so the test can check that bones the
        // animation leaves alone keep them.
        leftArm.setPosZ(1.5f);
        body.setPosZ(3f);
        List.of(rightArm, leftArm, body).forEach(model.getAnimationProcessor()::registerBone);
        // Three frames are handled. The stack's pitch of -1 must appear on right_arm as rotation x
        // = 1.0, while the other bones keep their positions and zero rotation.
        for (int frame = 0; frame < 3; frame++) model.handleAnimations(player, 0, new AnimationState<>(player));
        assertEquals(1.0f, rightArm.getRotX());
        assertEquals(1.5f, leftArm.getPosZ(), 1e-6);
        assertEquals(3f, body.getPosZ(), 1e-6);
        assertEquals(0f, leftArm.getRotX());
    }
}
