/*
 * Adds an animation stack and a primary controller to every Player, reachable through
 * IAnimatedPlayer. Setup happens only for client-side players. During construction the controller
 * is put into the stack at layer 0, SAEAnimationFactory prepares the stack, and
 * SAEAnimationRegisterEvent is posted with the same stack. On each tick the stack advances before
 * the rest of Player's tick code.
 */
package net.pritafen.mixin;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.pritafen.animator.api.IAnimatedPlayer;
import net.pritafen.animator.api.SAEAnimationFactory;
import net.pritafen.animator.api.SAEAnimationRegisterEvent;
import net.pritafen.animator.playback.SAEAnimationController;
import net.pritafen.animator.playback.SAEAnimationStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public class PlayerMixin implements IAnimatedPlayer {
    @Unique
    private SAEAnimationStack sae_animationStack;
    /**
     * One controller is created per player instance. For client-side players it becomes layer 0 of
     * the stack.
     */
    @Unique
    private final SAEAnimationController sae_primaryController = new SAEAnimationController();

    @Inject(method = "<init>", at = @At("RETURN"))
    private void sae_init(CallbackInfo ci) {
        if ((Object) this instanceof AbstractClientPlayer clientPlayer) {
            // The controller is added first, so it is already at layer 0 when the factory and the
            // event handlers receive the stack.
            saengine_getAnimationStack().addAnimLayer(0, sae_primaryController);
            SAEAnimationFactory.prepareAnimations(clientPlayer, saengine_getAnimationStack());
            MinecraftForge.EVENT_BUS
                    .post(new SAEAnimationRegisterEvent(clientPlayer, saengine_getAnimationStack()));
        }
    }

    @Override
    public SAEAnimationStack saengine_getAnimationStack() {
        // The stack is created on first request, so a caller that reaches the getter before or
        // without sae_init still gets one. Every later call returns that same instance.
        if (sae_animationStack == null) {
            sae_animationStack = new SAEAnimationStack((Player) (Object) this);
        }
        return sae_animationStack;
    }

    @Override
    public SAEAnimationController saengine_getPrimaryController() {
        return sae_primaryController;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void sae_onTick(CallbackInfo ci) {
        // Server-side players never tick the stack. On the client, HEAD means it advances before
        // the rest of Player.tick.
        if ((Object) this instanceof AbstractClientPlayer) {
            saengine_getAnimationStack().tick();
        }
    }
}
