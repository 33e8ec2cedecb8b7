package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's CommandSourceStack (no registry serves Minecraft): feedback goes to the chat it was given. */
public class CommandSourceStack {
    private final Consumer<String> chat;

    public CommandSourceStack(Consumer<String> chat) {
        this.chat = chat;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        chat.accept(message.get().getString());
    }

    /** sendFailure, shown in red in the game */
    public void m_81352_(Component message) {
        chat.accept("[error] " + message.getString());
    }
}
