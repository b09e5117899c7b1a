// Stand-in for Minecraft's FormattedText: the text half of a tooltip element (Component is one).
package net.minecraft.network.chat;

public interface FormattedText {
}
