package net.minecraftforge.network;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Stand-in for Forge's PacketDistributor (no registry serves Forge): which clients a message goes to. */
public class PacketDistributor<T> {
    /** The players in the entity's level, who all track it here, and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        Set<Connection> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) targets.add(self.connection);
        for (Entity other : entity.m_9236_().entities()) {
            if (other instanceof ServerPlayer player) targets.add(player.connection);
        }
        return List.copyOf(targets);
    });

    private final Function<T, List<Connection>> targets;

    private PacketDistributor(Function<T, List<Connection>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input.get()));
    }

    public record PacketTarget(List<Connection> connections) {
    }
}
