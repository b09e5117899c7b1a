// Stand-in for Minecraft's Component: styled text, literal or translated through Language.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: this component's own text followed by its siblings'. */
    String getString();

    /** A mutable deep-enough copy (same contents, style and siblings). */
    MutableComponent copy();
}
