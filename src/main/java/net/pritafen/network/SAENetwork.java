/*
 * Sets up the one channel that carries the three server-to-client animation packets and gives each
 * packet its message id.
 */
package net.pritafen.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.pritafen.network.packet.PlayAnimationByIdS2CPacket;
import net.pritafen.network.packet.PlayAnimationS2CPacket;
import net.pritafen.network.packet.StopAnimationS2CPacket;

public class SAENetwork {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both version predicates accept only the exact string "1", so a client and a server must
     * carry the same PROTOCOL_VERSION to use this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("saengine", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Must run before any packet is sent. Ids come from call order (0, 1, 2), so both sides have
     * to register the classes in this same order, or packets decode as the wrong type.
     */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, PlayAnimationS2CPacket.class, PlayAnimationS2CPacket::encode, PlayAnimationS2CPacket::new, PlayAnimationS2CPacket::handle);
        CHANNEL.registerMessage(id++, StopAnimationS2CPacket.class, StopAnimationS2CPacket::encode, StopAnimationS2CPacket::new, StopAnimationS2CPacket::handle);
        CHANNEL.registerMessage(id++, PlayAnimationByIdS2CPacket.class, PlayAnimationByIdS2CPacket::encode, PlayAnimationByIdS2CPacket::new, PlayAnimationByIdS2CPacket::handle);
    }
}
