// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack (or stored in a book), each
// with its level.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }
    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
}
