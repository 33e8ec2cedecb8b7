/*
 * Reports whether the player animation library's animation layer is active for a player, and
 * returns false for non-client players or when the lookup throws anything.
 */
package net.pritafen.animator.compat;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

public class SAEKosmxCompat {

    public static boolean isKosmxActive(Player player) {
        if (player instanceof AbstractClientPlayer clientPlayer) {
            try {
                return PlayerAnimationAccess.getPlayerAnimLayer(clientPlayer).isActive();
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }
}
