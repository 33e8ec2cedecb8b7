package net.minecraft;

/** Stand-in for Minecraft's ResourceLocationException (no registry serves Minecraft): an id with a character it does not allow. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
