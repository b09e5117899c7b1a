// Stand-in for Minecraft's VillagerTrades: per profession and level, the listings a villager draws offers from.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }

    /** count of item -> emeralds. */
    record EmeraldForItems(Item item, int count, int maxUses, int xp) implements ItemListing {
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemCost(item, count), Optional.empty(), new ItemStack(Items.EMERALD), maxUses, xp, 0.05f);
        }
    }

    /** emeralds -> count of item. */
    record ItemsForEmeralds(Item item, int emeralds, int count, int maxUses, int xp) implements ItemListing {
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), Optional.empty(), new ItemStack(item, count), maxUses, xp, 0.05f);
        }
    }

    /**
     * Each profession here has listings for levels 1 and 2 only, where Minecraft's table fills
     * levels 1 to 5, so a villager at level 3 or above finds no listings and Villager.updateTrades
     * adds nothing.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new LinkedHashMap<>();

    static {
        put(VillagerProfession.FARMER, new ItemListing[] {new EmeraldForItems(Items.WHEAT, 20, 16, 2), new EmeraldForItems(Items.POTATO, 26, 16, 2),
                new ItemsForEmeralds(Items.BREAD, 1, 6, 16, 1)}, new ItemListing[] {new EmeraldForItems(Items.PUMPKIN, 6, 12, 10)});
        put(VillagerProfession.LIBRARIAN, new ItemListing[] {new EmeraldForItems(Items.PAPER, 24, 16, 2), new ItemsForEmeralds(Items.BOOK, 1, 1, 12, 1)},
                new ItemListing[] {new EmeraldForItems(Items.BOOK, 4, 12, 10)});
        put(VillagerProfession.CLERIC, new ItemListing[] {new EmeraldForItems(Items.ROTTEN_FLESH, 32, 16, 2), new ItemsForEmeralds(Items.REDSTONE, 1, 2, 12, 1)},
                new ItemListing[] {new EmeraldForItems(Items.GOLD_INGOT, 3, 12, 10)});
        put(VillagerProfession.ARMORER, new ItemListing[] {new EmeraldForItems(Items.COAL, 15, 16, 2), new ItemsForEmeralds(Items.IRON_HELMET, 5, 1, 12, 1)},
                new ItemListing[] {new EmeraldForItems(Items.IRON_INGOT, 4, 12, 10)});
        put(VillagerProfession.WEAPONSMITH, new ItemListing[] {new EmeraldForItems(Items.COAL, 15, 16, 2), new ItemsForEmeralds(Items.IRON_SWORD, 2, 1, 12, 1)},
                new ItemListing[] {new EmeraldForItems(Items.IRON_INGOT, 4, 12, 10)});
        put(VillagerProfession.TOOLSMITH, new ItemListing[] {new EmeraldForItems(Items.COAL, 15, 16, 2), new ItemsForEmeralds(Items.STONE_PICKAXE, 1, 1, 12, 1)},
                new ItemListing[] {new EmeraldForItems(Items.IRON_INGOT, 4, 12, 10)});
    }

    private static void put(VillagerProfession p, ItemListing[]... levels) {
        Int2ObjectMap<ItemListing[]> m = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < levels.length; i++) m.put(i + 1, levels[i]);
        TRADES.put(p, m);
    }

    private VillagerTrades() {
    }
}
