// Stand-in for Minecraft's Tooltip: holds a widget's tooltip text (and narration).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public static Tooltip create(Component message, Component narration) {
        return new Tooltip(message, narration);
    }

    /** The tooltip text (stand-in reader). */
    public Component message() {
        return message;
    }

    public Component narration() {
        return narration;
    }

    @Override
    public String toString() {
        return "Tooltip[" + message.getString() + "]";
    }
}
