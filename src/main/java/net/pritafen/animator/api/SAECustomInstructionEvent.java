/*
 * Forge event that pairs a client player with an instruction string. The string is stored unparsed
 * and exposed as is, and both fields are fixed at construction.
 */
package net.pritafen.animator.api;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.eventbus.api.Event;

public class SAECustomInstructionEvent extends Event {
    private final AbstractClientPlayer player;
    private final String instructions;

    public SAECustomInstructionEvent(AbstractClientPlayer player, String instructions) {
        this.player = player;
        this.instructions = instructions;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    public String getInstructions() {
        return instructions;
    }
}
