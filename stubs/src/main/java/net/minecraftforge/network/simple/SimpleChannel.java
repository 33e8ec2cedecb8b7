package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stand-in for Forge's SimpleChannel (no registry serves Forge): a message is written as its id and
 * its encoder's bytes, and the receiving side decodes it by id and hands it to its handler.
 */
public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    public boolean acceptsVersions() {
        return clientAcceptedVersions.test(version.get()) && serverAcceptedVersions.test(version.get());
    }

    /**
     * Returns nothing, unlike Forge's registerMessage, which returns the registered message
     * handler.
     */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byId.put(index, message);
        byType.put(messageType, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        for (Connection connection : target.connections()) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            buf.writeByte(registered.id());
            registered.encoder().accept(message, buf);
            connection.send(name, buf);
        }
    }

    /** The client's side of the channel: decodes one payload and calls its handler. */
    public void receive(FriendlyByteBuf buf) {
        receive(byId.get((int) buf.readUnsignedByte()), buf);
    }

    private <M> void receive(Message<M> message, FriendlyByteBuf buf) {
        // An unknown id throws here, whereas Forge's codec logs the bad id and drops the payload.
        if (message == null) throw new IllegalStateException("Unknown message id on " + name);
        M decoded = message.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        // Calls the handler directly within this call, whereas Forge invokes message handlers on
        // its network thread.
        message.handler().accept(decoded, () -> context);
    }
}
