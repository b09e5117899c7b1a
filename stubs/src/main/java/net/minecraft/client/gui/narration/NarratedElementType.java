// Stand-in for Minecraft's NarratedElementType: the kind of narrated text the widgets give (their title).
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
