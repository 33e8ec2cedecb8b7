/*
 * The four first-person rendering choices returned by ISAEAnimation.getFirstPersonMode.
 */
package net.pritafen.animator.api;

public enum SAEFirstPersonMode {
    NONE,
    VANILLA,
    THIRD_PERSON_MODEL,
    DISABLED
}
