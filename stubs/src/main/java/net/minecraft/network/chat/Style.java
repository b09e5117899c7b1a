// Stand-in for Minecraft's Style: a text colour plus italic (the only format the collectibles mod applies).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    public TextColor getColor() { return color; }
    public boolean isItalic() { return italic; }

    public Style applyFormat(ChatFormatting f) {
        return f.isColor() ? new Style(TextColor.fromLegacyFormat(f), italic) : new Style(color, true);
    }

    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }
}
