/*
 * Tells the client to stop whatever the entity's primary controller is playing, fading out over
 * fadeLength. Two fields cross the wire, entity id then fade length, and they are read back in
 * that order.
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

public class StopAnimationS2CPacket {
    public final int entityId;
    public final int fadeLength;

    public StopAnimationS2CPacket(int entityId, int fadeLength) {
        this.entityId = entityId;
        this.fadeLength = fadeLength;
    }

    public StopAnimationS2CPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.fadeLength = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(fadeLength);
    }

    /**
     * Does nothing when the f_91073_ field is null, or when the entity is missing or not an
     * IAnimatedPlayer; the packet is still marked handled.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                Entity entity = mc.f_91073_.m_6815_(entityId);
                if (entity instanceof IAnimatedPlayer animatedPlayer) {
                    animatedPlayer.saengine_getPrimaryController().stopAnimation(fadeLength);
                }
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
