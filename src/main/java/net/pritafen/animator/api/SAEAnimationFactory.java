/*
 * Global list of per-player animation factories. Each registration wraps the supplier together
 * with its id and priority. prepareAnimations calls every factory in registration order for one
 * player and adds each non-null animation to that player's stack at its priority.
 */
package net.pritafen.animator.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.pritafen.animator.playback.SAEAnimationStack;

public class SAEAnimationFactory {
    private static final List<Function<AbstractClientPlayer, DataHolder>> factories = new ArrayList<>();

    private record DataHolder(net.minecraft.resources.ResourceLocation id, int priority, ISAEAnimation animation) {}

    public static void registerFactory(net.minecraft.resources.ResourceLocation id, int defaultPriority, Function<AbstractClientPlayer, ISAEAnimation> animationSupplier) {
        // Registering the same id twice adds a second factory rather than replacing the first.
        factories.add(player -> new DataHolder(id, defaultPriority, animationSupplier.apply(player)));
    }

    public static void prepareAnimations(AbstractClientPlayer player, SAEAnimationStack stack) {
        for (Function<AbstractClientPlayer, DataHolder> factory : factories) {
            DataHolder data = factory.apply(player);
            // The wrapper never returns null itself, but the supplier may, and those players
            // simply get no layer from it.
            if (data != null && data.animation != null) {
                stack.addAnimLayer(data.priority, data.animation);
            }
        }
    }
}
