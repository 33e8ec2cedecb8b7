/*
 * Mutable first-person display flags. By default both arms are hidden and both held items are
 * shown.
 */
package net.pritafen.animator.api;

public class SAEFirstPersonConfig {
    public boolean showRightArm = false;
    public boolean showLeftArm = false;
    public boolean showRightItem = true;
    public boolean showLeftItem = true;
}
