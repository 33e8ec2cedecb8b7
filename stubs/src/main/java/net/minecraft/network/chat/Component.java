package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component (no registry serves Minecraft): plain text only. */
public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    /** literal */
    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
