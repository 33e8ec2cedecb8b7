package net.minecraft.world.item;

/** Stand-in for Minecraft's Item (no registry serves Minecraft). */
public class Item {
}
