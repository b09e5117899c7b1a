// Stand-in for Minecraft's Options: only the flag the collectibles mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
