/*
 * Adds coin-based trades when the villager trades event fires, for every profession except none
 * and nitwit. Prices come from ItemValues.value. sellTo marks the value up by 1.2, rounds up and
 * splits the cost into at most two coin stacks. buyFrom marks it down by 0.8, rounds down and pays
 * at most one stack. CoinTrade wraps fixed stacks as a trade listing and copies them into a new
 * offer each time one is generated. Coin counts are bounded by VillagerRemap.coinStackCap
 * throughout, and items villagers sell must pass SurvivalStock.obtainable.
 */
package cn.ixvemex.collectibles;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

/**
 * 金币 × 村民 交易体系（定价来自 {@link ItemValues#value}）。
 *
 * <p>
 * - 村民卖给玩家原版物品：单价 = 身价 ×1.2 向上取整，最多拆成两栏金币付款。
 * - 村民收购玩家的原版物品：单价 = 身价 ×0.8 向下取整，总付款不超过一堆金币。
 * - 金币 ↔ 绿宝石：按配置的兑换数双向兑换。
 * - 盔甲匠/武器匠/工具匠另卖钥匙与锁；牧师、图书管理员另卖若干物品。
 */
@EventBusSubscriber(modid = "collectibles")
public final class VillagerMoney {

    private VillagerMoney() {
    }

    /** n 枚金币（数量夹在 1 到金币堆叠上限之间）。 */
    public static ItemStack coins(int n) {
        // Out-of-range counts are clamped, not rejected: 0 gives one coin and anything above the
        // stack cap gives exactly the cap.
        return new ItemStack(ModItems.GOLD_COIN.get(), Math.max(1, Math.min(n, VillagerRemap.coinStackCap())));
    }

    private static int cap() { return VillagerRemap.coinStackCap(); }

    /** 一条金币交易：一或两栏成本 → 结果。 */
    public record CoinTrade(ItemStack cost, ItemStack costB, ItemStack result) implements VillagerTrades.ItemListing {
        /**
         * With costB left empty, the offer has no second payment slot.
         */
        public CoinTrade(ItemStack cost, ItemStack result) { this(cost, ItemStack.EMPTY, result); }

        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // The stacks are copied, so trading never changes the record's own stacks. Each offer
            // allows Integer.MAX_VALUE - 1 uses, gives 1 villager experience per trade and has a
            // price multiplier of 0.05.
            return new MerchantOffer(VillagerMoney.itemCost(cost.copy()),
                    costB.isEmpty() ? Optional.empty() : Optional.of(VillagerMoney.itemCost(costB.copy())),
                    result.copy(), Integer.MAX_VALUE - 1, 1, 0.05f);
        }
    }

    /* ----------------- 村民 → 玩家：村民【卖】这件原版物品，收金币 ----------------- */

    /** 村民卖 1 件 item。 */
    public static CoinTrade sellTo(Item item) { return sellTo(item, 1); }

    /** 村民卖 count 件 item，收 count×单价 金币，拆成最多两栏金币。 */
    public static CoinTrade sellTo(Item item, int count) {
        // For example, value 10 gives ceil(12.0) = 12 coins, and value 0 still costs 1. A count
        // below 1 is treated as 1.
        int unit = Math.max(1, (int) Math.ceil(ItemValues.value(item) * 1.2));
        // Worked with a stack cap of 64: value 100 gives unit 120 and total min(120, 128) = 120,
        // split into 64 and 56. Any total above two stacks is charged as exactly two.
        long total = Math.min((long) unit * Math.max(1, count), (long) cap() * 2); // 付款封顶两堆金币
        int first = (int) Math.min(total, cap());
        int rest = (int) (total - first);
        return new CoinTrade(coins(first), rest > 0 ? coins(rest) : ItemStack.EMPTY,
                new ItemStack(item, Math.max(1, count)));
    }

    /* ----------------- 玩家 → 村民：村民【收购】这件原版物品，给金币（80%） ----------------- */

    /** 村民收购至多 want 件 item（数量受一堆金币能付清的件数限制），付对应金币。 */
    public static CoinTrade buyFrom(Item item, int want) {
        int value = ItemValues.value(item);          // 一件标价
        // For example, value 10 pays floor(8.0) = 8 per item, and value 1 still pays 1.
        int unit = Math.max(1, (int) Math.floor(value * 0.8)); // 村民收你这件的单价
        // The count is limited to what one coin stack covers: with cap 64 and unit 8, that is 64 /
        // 8 = 8. When unit exceeds the cap, cap / unit is 0 and the count is raised to 1.
        int count = Math.max(1, Math.min(want, cap() / unit));
        // So with cap 64, an item worth 100 (unit 80) is bought one at a time for 64 coins.
        long pay = Math.min((long) unit * count, cap()); // 总付封顶一堆金币
        return new CoinTrade(new ItemStack(item, count), coins((int) pay));
    }

    @SubscribeEvent
    public static void onTrades(VillagerTradesEvent event) {
        var prof = event.getType();
        // Null, none and nitwit get no coin trades.
        if (prof == null || prof == VillagerProfession.NONE || prof == VillagerProfession.NITWIT) return;
        var trades = event.getTrades();
        // 绿宝石 ↔ 金币：兑换数取配置，夹在 1 到金币堆叠上限之间
        int coinsPerEmerald = Math.max(1, Math.min(ModConfigs.coinsPerEmerald(), VillagerMoney.cap()));
        // Both exchange directions go in at level 1, so they are offered from the first level.
        addToList(trades, 1, new CoinTrade(new ItemStack(Items.EMERALD), VillagerMoney.coins(coinsPerEmerald)));  // 1 绿宝石 → 金币
        addToList(trades, 1, new CoinTrade(VillagerMoney.coins(coinsPerEmerald), new ItemStack(Items.EMERALD)));  // 金币 → 1 绿宝石
        // 村民卖的原版物品，轮流分到 1~5 级
        int vi = 0;
        // Levels are assigned round-robin: indexes 0..4 go to levels 1..5, and index 5 starts
        // again at level 1. Items not obtainable in survival are not sold.
        for (Item s : VILLAGER_SELLS) if (SurvivalStock.obtainable(s)) addToList(trades, 1 + vi++ % 5, VillagerMoney.sellTo(s));
        // 村民收购的原版物品，轮流分到 1~5 级
        int pi = 0;
        // Uses the same round-robin levels as the sold list and asks for 8 of each item. Bought
        // items do not go through the obtainable filter.
        for (Item p : PLAYER_SELLS) addToList(trades, 1 + pi++ % 5, VillagerMoney.buyFrom(p, 8));
        if (prof == VillagerProfession.ARMORER || prof == VillagerProfession.WEAPONSMITH || prof == VillagerProfession.TOOLSMITH) {
            // Keys and locks have fixed coin prices instead of ItemValues prices, and coins()
            // still clamps each amount to the stack cap.
            addToList(trades, 1, new CoinTrade(VillagerMoney.coins(60), new ItemStack(ModItems.KEY.get())));
            // Three keys cost two payment slots of 64 coins each, after clamping.
            addToList(trades, 2, new CoinTrade(VillagerMoney.coins(64), VillagerMoney.coins(64), new ItemStack(ModItems.KEY.get(), 3)));
            addToList(trades, 3, new CoinTrade(VillagerMoney.coins(30), new ItemStack(ModItems.LOCK.get())));
        }
        if (prof == VillagerProfession.CLERIC) {
            // The cleric's extra items use the normal 1.2 markup.
            addToList(trades, 3, VillagerMoney.sellTo(Items.GOLDEN_APPLE));
            addToList(trades, 4, VillagerMoney.sellTo(Items.ENDER_EYE));
            addToList(trades, 4, VillagerMoney.sellTo(Items.BLAZE_ROD));
        }
        if (prof == VillagerProfession.LIBRARIAN) {
            // Three bottles cost three unit prices, still subject to the two-stack cap.
            addToList(trades, 3, VillagerMoney.sellTo(Items.EXPERIENCE_BOTTLE, 3));
            // Priced as an enchanted book; each offer's book gets a random enchantment at power 30.
            CoinTrade book = VillagerMoney.sellTo(Items.ENCHANTED_BOOK);
            // The cost is computed once per event, but this listing builds a new book from the
            // trader's random source and the level's registries each time it makes an offer. Books
            // can therefore differ between offers while the price stays the same.
            addToList(trades, 5, (trader, random) -> new CoinTrade(book.cost(), book.costB(), EnchantmentHelper.enchantItem(random,
                    new ItemStack(Items.BOOK), 30, trader.level().registryAccess(), Optional.empty())).getOffer(trader, random));
        }
    }

    private static void addToList(Int2ObjectMap<List<VillagerTrades.ItemListing>> trades, int level, VillagerTrades.ItemListing l) {
        // Creates the level's list on first use, so trades can go to levels that had none before.
        trades.computeIfAbsent(level, k -> new ArrayList<>()).add(l);
    }

    /** ItemStack → ItemCost：物品 + 数量构造，忽略组件。 */
    private static ItemCost itemCost(ItemStack s) {
        // Only the item and count carry over and the stack's components are dropped, so trade
        // costs are set by item and count only.
        return new ItemCost(s.getItem(), s.getCount());
    }

    /** 村民【卖】给玩家的原版物品。 */
    private static final Item[] VILLAGER_SELLS = {
            Items.BREAD,
            Items.TORCH, Items.OAK_PLANKS, Items.COBBLESTONE, Items.GLASS,
            Items.STRING, Items.FEATHER, Items.LEATHER,
            Items.WOODEN_PICKAXE, Items.STONE_PICKAXE,
            Items.IRON_PICKAXE, Items.IRON_SWORD, Items.IRON_SHOVEL, Items.IRON_AXE,
            Items.BOWL,
            Items.LADDER, Items.OAK_DOOR, Items.CHEST,
            Items.FURNACE, Items.CRAFTING_TABLE, Items.RAIL,
            Items.COAL, Items.IRON_INGOT, Items.GOLD_INGOT, Items.AMETHYST_SHARD, Items.ENDER_PEARL, Items.REDSTONE, Items.LAPIS_LAZULI, Items.QUARTZ,
            Items.PUMPKIN, Items.COCOA_BEANS, Items.INK_SAC, Items.HONEY_BOTTLE,
            Items.COD, Items.SALMON,
            Items.SUGAR,
            Items.BOOK, Items.PAPER, Items.NAME_TAG, Items.SADDLE,
            Items.COMPASS, Items.CLOCK, Items.SHIELD, Items.BOW, Items.ARROW, Items.IRON_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.IRON_BOOTS,
            Items.DIAMOND, Items.COPPER_INGOT,
            Items.IRON_BLOCK, Items.LIGHT, Items.CAKE,
            Items.PAINTING, Items.ITEM_FRAME, Items.SHEARS, Items.FLINT_AND_STEEL,
            Items.BUCKET,
    };

    /** 村民从玩家处【收购】的原版物品。 */
    private static final Item[] PLAYER_SELLS = {
            Items.WHEAT, Items.POTATO, Items.CARROT, Items.BEETROOT, Items.PUMPKIN, Items.MELON_SLICE,
            Items.COD, Items.SALMON, Items.TROPICAL_FISH,           // 钓鱼
            Items.STRING, Items.FEATHER, Items.LEATHER,             // 生物掉落
            Items.ROTTEN_FLESH, Items.BONE, Items.SPIDER_EYE, Items.GUNPOWDER, Items.SLIME_BALL, Items.ENDER_PEARL, // 怪物掉落
            Items.COAL, Items.RAW_COPPER, Items.RAW_IRON, Items.RAW_GOLD, Items.REDSTONE, Items.LAPIS_LAZULI, Items.QUARTZ, Items.AMETHYST_SHARD, // 矿
            Items.NETHER_WART, Items.GLOWSTONE_DUST, Items.MAGMA_CREAM, Items.ICE,
            Items.HONEYCOMB,                                        // 养蜂
            Items.SUGAR_CANE, Items.BAMBOO, Items.KELP, Items.CACTUS, Items.CLAY_BALL, // 种植/采集
    };
}
