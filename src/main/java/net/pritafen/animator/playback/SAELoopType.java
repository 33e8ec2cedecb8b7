/*
 * Modes a scripted stage can play in; thenPlay uses DEFAULT.
 */
package net.pritafen.animator.playback;

public enum SAELoopType {
    DEFAULT,
    PLAY_ONCE,
    LOOP,
    HOLD_ON_LAST_FRAME
}
