package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import net.minecraft.client.player.AbstractClientPlayer;

/** Stand-in for PlayerAnimator's PlayerAnimationAccess (no registry serves PlayerAnimator): one layer per player. */
public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, AnimationStack> LAYERS = new WeakHashMap<>();

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return LAYERS.computeIfAbsent(player, key -> new AnimationStack());
    }
}
