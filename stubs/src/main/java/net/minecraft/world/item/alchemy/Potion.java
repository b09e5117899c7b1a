// Stand-in for Minecraft's Potion: a registered brew, known by its registry id (the stand-in host applies no effects).
package net.minecraft.world.item.alchemy;

public class Potion {
}
