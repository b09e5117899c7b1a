// Stand-in for Minecraft's HolderSet: a set of registry entries to choose from.
package net.minecraft.core;

public interface HolderSet<T> extends Iterable<Holder<T>> {
}
