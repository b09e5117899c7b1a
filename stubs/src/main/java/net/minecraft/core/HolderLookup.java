// Stand-in for Minecraft's HolderLookup: only the Provider type the mod's save/load code receives.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
