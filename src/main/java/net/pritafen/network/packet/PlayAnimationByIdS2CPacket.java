/*
 * Tells the client to play an animation already held in its SAEAnimationRegistry, naming it by
 * ResourceLocation instead of sending its data. The server builds the packet with the field
 * constructor and encode writes it; the client rebuilds it with the buffer constructor, and handle
 * starts the animation on the entity's primary controller.
 */
package net.pritafen.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.pritafen.animator.SAEAnimationRegistry;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.playback.SAERawAnimation;

public class PlayAnimationByIdS2CPacket {
    public final int entityId;
    public final ResourceLocation animationId;
    public final int fadeLength;

    public PlayAnimationByIdS2CPacket(int entityId, ResourceLocation animationId, int fadeLength) {
        this.entityId = entityId;
        this.animationId = animationId;
        this.fadeLength = fadeLength;
    }

    /**
     * Reads in the same order that encode writes: entity id, animation id, fade length. Changing
     * one side alone misaligns every later field.
     */
    public PlayAnimationByIdS2CPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.animationId = buf.m_130281_();
        this.fadeLength = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130085_(animationId);
        buf.m_130130_(fadeLength);
    }

    /**
     * The work is queued onto the main thread and runs only on the client. It ends without effect
     * when the f_91073_ field is null, when the entity is not an IAnimatedPlayer, or when the id
     * is unknown to the local registry.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                Entity entity = mc.f_91073_.m_6815_(entityId);
                if (entity instanceof IAnimatedPlayer animatedPlayer) {
                    SAEAnimation parsedAnim = SAEAnimationRegistry.getAnimation(animationId);
                    if (parsedAnim != null) {
                        // The single animation is wrapped in a one-stage raw animation, so it goes
                        // through the same playAnimation path as PlayAnimationS2CPacket.
                        animatedPlayer.saengine_getPrimaryController().playAnimation(SAERawAnimation.begin().thenPlay(parsedAnim), fadeLength);
                    }
                }
            }
        }));
        // Marked handled straight away, before the queued work runs and whatever that work's
        // outcome.
        ctx.get().setPacketHandled(true);
    }
}
