// Stand-in for Minecraft's EnchantmentHelper: enchanting a stack at a given power.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /**
     * Host: one enchantment, drawn by weight from the options (every registered one when there are
     * none) whose level I the power reaches, at the highest level the power reaches. A book becomes
     * an enchanted book that stores it; with nothing to choose, the stack comes back as it was.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registryAccess,
                                        Optional<? extends HolderSet<Enchantment>> possibleEnchantments) {
        Registry<Enchantment> registry = registryAccess.registryOrThrow(Registries.ENCHANTMENT);
        List<Holder<Enchantment>> pool = new ArrayList<>();
        if (possibleEnchantments.isPresent()) possibleEnchantments.get().forEach(pool::add);
        else for (ResourceLocation id : registry.keySet()) pool.add(registry.getHolder(id).orElseThrow());
        pool.removeIf(e -> e.value().minCost(1) > level);
        int roll = random.nextInt(Math.max(1, pool.stream().mapToInt(e -> e.value().weight()).sum()));
        for (Holder<Enchantment> e : pool) {
            roll -= e.value().weight();
            if (roll >= 0) continue;
            int reached = 1;
            while (reached < e.value().maxLevel() && e.value().minCost(reached + 1) <= level) reached++;
            boolean book = stack.is(Items.BOOK);
            ItemStack out = book ? new ItemStack(Items.ENCHANTED_BOOK, stack.getCount()) : stack;
            out.set(book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(e, reached)));
            return out;
        }
        return stack;
    }
}
