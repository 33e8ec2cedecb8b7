/*
 * Static table from an instruction string to an action on a client player. register replaces any
 * earlier action for the same string. handle runs only an exact, case-sensitive match and ignores
 * unknown instructions.
 */
package net.pritafen.animator.api;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.player.AbstractClientPlayer;

public class SAEInstructionRegistry {
    private static final Map<String, Consumer<AbstractClientPlayer>> LISTENERS = new HashMap<>();

    public static void register(String instruction, Consumer<AbstractClientPlayer> action) {
        LISTENERS.put(instruction, action);
    }

    public static void handle(AbstractClientPlayer player, String instruction) {
        if (LISTENERS.containsKey(instruction)) {
            LISTENERS.get(instruction).accept(player);
        }
    }
}
