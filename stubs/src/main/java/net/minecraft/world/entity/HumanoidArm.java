package net.minecraft.world.entity;

/** Stand-in for Minecraft's HumanoidArm (no registry serves Minecraft). */
public enum HumanoidArm {
    LEFT, RIGHT
}
