// Stand-in for Minecraft's RegistryAccess: the provider a level hands to save code; lookups go to BuiltInRegistries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
