package net.minecraft.client.model.geom.builders;

/** Stand-in for Minecraft's CubeDeformation (no registry serves Minecraft): how far a box grows on each side. */
public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
