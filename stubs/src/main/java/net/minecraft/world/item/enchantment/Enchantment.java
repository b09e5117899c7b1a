// Stand-in for Minecraft's Enchantment: how often it is chosen, its highest level, and the enchanting
// power each level needs.
package net.minecraft.world.item.enchantment;

public record Enchantment(int weight, int maxLevel) {
    /** Host: the power a level needs, 1 for level I and 10 more for each level above it. */
    public int minCost(int level) {
        return 1 + (level - 1) * 10;
    }
}
