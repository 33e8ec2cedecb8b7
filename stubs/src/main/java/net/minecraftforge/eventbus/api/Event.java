package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event (no registry serves Forge). */
public class Event {
}
