package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException (no registry serves Brigadier). */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
