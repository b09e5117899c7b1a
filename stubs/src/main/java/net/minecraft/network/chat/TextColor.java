// Stand-in for Minecraft's TextColor: an RGB text colour (named when it is a ChatFormatting colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor(), f.name().toLowerCase(java.util.Locale.ROOT)) : null;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF, null); }

    public int getValue() { return value; }

    /** The colour's name, or #RRGGBB. */
    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    public static TextColor parseColor(String s) {
        if (s.startsWith("#")) return fromRgb(Integer.parseInt(s.substring(1), 16));
        return fromLegacyFormat(ChatFormatting.valueOf(s.toUpperCase(java.util.Locale.ROOT)));
    }
}
