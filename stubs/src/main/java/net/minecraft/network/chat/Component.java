// Stand-in for Minecraft's Component: chat and GUI text, literal or translated through the language files.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
