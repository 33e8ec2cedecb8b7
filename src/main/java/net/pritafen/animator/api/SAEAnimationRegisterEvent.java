/*
 * Forge event that carries a client player and that player's animation stack, so listeners can add
 * layers to it. Both fields are fixed when the event is built.
 */
package net.pritafen.animator.api;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.pritafen.animator.playback.SAEAnimationStack;

public class SAEAnimationRegisterEvent extends Event {
    private final AbstractClientPlayer player;
    private final SAEAnimationStack stack;

    public SAEAnimationRegisterEvent(AbstractClientPlayer player, SAEAnimationStack stack) {
        this.player = player;
        this.stack = stack;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    public SAEAnimationStack getStack() {
        return stack;
    }
}
