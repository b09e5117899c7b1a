// Stand-in for Minecraft's TextColor: the RGB value and name of a ChatFormatting colour.
package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor(), f.name().toLowerCase(Locale.ROOT)) : null;
    }

    public int getValue() { return value; }

    public String serialize() { return name; }

    public static TextColor parseColor(String s) {
        return fromLegacyFormat(ChatFormatting.valueOf(s.toUpperCase(Locale.ROOT)));
    }
}
