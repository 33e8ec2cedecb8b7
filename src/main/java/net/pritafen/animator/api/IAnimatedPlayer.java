/*
 * Gives access to a player's animation stack and primary controller. The debug command and
 * SAEAnimationHelper reach players only through the controller accessor.
 */
package net.pritafen.animator.api;

import net.pritafen.animator.playback.SAEAnimationController;
import net.pritafen.animator.playback.SAEAnimationStack;

public interface IAnimatedPlayer {
    SAEAnimationStack saengine_getAnimationStack();
    SAEAnimationController saengine_getPrimaryController();
}
