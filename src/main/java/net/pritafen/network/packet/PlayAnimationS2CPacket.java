/*
 * Sends a full multi-stage animation, its data included, to be played on one entity. The wire
 * layout is entity id, fade length and stage count, then for each stage a loop-type byte followed
 * by the animation written by SAEBinary. The buffer constructor rebuilds a SAERawAnimation from
 * this, and handle passes that object to the entity's primary controller.
 */
package net.pritafen.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAEBinary;
import net.pritafen.animator.playback.SAELoopType;
import net.pritafen.animator.playback.SAERawAnimation;

public class PlayAnimationS2CPacket {
    public final int entityId;
    public final SAERawAnimation animation;
    public final int fadeLength;

    public PlayAnimationS2CPacket(int entityId, SAERawAnimation animation, int fadeLength) {
        this.entityId = entityId;
        this.animation = animation;
        this.fadeLength = fadeLength;
    }

    /**
     * Reads fadeLength second, which is not the declaration order but matches encode.
     */
    public PlayAnimationS2CPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.fadeLength = buf.m_130242_();
        this.animation = SAERawAnimation.begin();

        // A count of zero yields an empty raw animation, which is still passed to playAnimation.
        int stagesCount = buf.m_130242_();
        for (int i = 0; i < stagesCount; i++) {
            // The byte is an index into SAELoopType.values(), so reordering that enum changes the
            // meaning of packets, and a byte outside the range throws
            // ArrayIndexOutOfBoundsException while decoding.
            SAELoopType loopType = SAELoopType.values()[buf.readByte()];
            SAEAnimation anim = SAEBinary.readNetwork(buf);

            // The stage keeps the loop type that was written, whichever it is.
            this.animation.getStages().add(new SAERawAnimation.Stage(anim, loopType));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(fadeLength);

        buf.m_130130_(animation.getStages().size());
        for (SAERawAnimation.Stage stage : animation.getStages()) {
            // Writes one byte per ordinal; the reader takes the byte as signed, so this holds only
            // while SAELoopType has at most 128 constants.
            buf.writeByte(stage.loopType().ordinal());
            SAEBinary.writeNetwork(buf, stage.animation());
        }
    }

    /**
     * Follows the same client-only, main-thread pattern as the by-id packet, but the decoded
     * animation is handed over as it is, with no registry lookup.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                Entity entity = mc.f_91073_.m_6815_(entityId);
                if (entity instanceof IAnimatedPlayer animatedPlayer) {
                    animatedPlayer.saengine_getPrimaryController().playAnimation(animation, fadeLength);
                }
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
