/*
 * Chooses which stockable, priced item ids may be bought on the current in-game day, and caches
 * that choice per day and configured count. today recomputes through pick only when either key
 * changes, and allows consults it only when the daily switch is on. invalidate resets both keys so
 * the next today call rebuilds the list.
 */
package cn.ixvemex.collectibles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 每日随机上架。
 *
 * <p>每个 MC 日（24000 tick）从全部可上架物品里抽出至多 {@link ModConfigs#dailyOfferCount}
 * 个上架。"当天"由主世界的 dayTime 决定；洗牌以 MC 日序为种子，同一天的结果固定。
 */
public final class DailyOffers {

    private static final long DAY_TICKS = 24_000L;

    private static long cachedDay = Long.MIN_VALUE;
    private static int cachedCount = -1;
    private static List<String> cachedIds = List.of();

    private DailyOffers() {}

    /** 当前游戏内日序（主世界 dayTime ÷ 一天）。 */
    public static long day(MinecraftServer server) {
        // Integer division, so a dayTime of 50,000 gives day 2.
        return server.overworld().getDayTime() / DAY_TICKS;
    }

    /** 今日可上架的完整 id 集合（候选不多于所需数量时即"全部"）。 */
    public static Set<String> today(MinecraftServer server) {
        int count = ModConfigs.dailyOfferCount();
        long d = day(server);
        if (d != cachedDay || count != cachedCount) {
            cachedDay = d;
            cachedCount = count;
            cachedIds = pick(server, d, count);
        }
        // A fresh sorted copy is returned so callers cannot alter the cached list.
        return new TreeSet<>(cachedIds);
    }

    /** 该物品今天能不能买（开关关闭、或已是候选时 true；非候选 false）。 */
    public static boolean allows(MinecraftServer server, String id) {
        if (!ModConfigs.dailyRandomOffers()) return true;
        // With the switch on and an empty pool, today is empty and every id is refused.
        return today(server).contains(id);
    }

    public static void invalidate() {
        cachedDay = Long.MIN_VALUE;
        cachedCount = -1;
        cachedIds = List.of();
    }

    /** 候选 id 空间：药水族以 {@link PotionStock} 的变体键出现，其余以注册名出现。 */
    private static List<String> pick(MinecraftServer server, long day, int wanted) {
        ArrayList<String> pool = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == null || item == Items.AIR) continue;
            if (!SurvivalStock.stockable(item)) continue;
            // 族内物品只以变体形式上架；其余有正价即可上架。
            if (PotionStock.isFamily(item)) {
                // Potion-family items are checked by their class-level base price, and then each
                // variant key joins the pool instead of the item id.
                if (ItemValues.baseValue(item) <= 0) continue;
                pool.addAll(PotionStock.variantKeys(item));
            } else {
                if (ItemValues.value(new ItemStack(item)) <= 0) continue;
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
                if (key == null) continue;
                pool.add(key.toString());
            }
        }
        // Sorting fixes the pool order regardless of registry iteration, which keeps the seeded
        // shuffle repeatable.
        Collections.sort(pool);
        if (pool.isEmpty() || wanted <= 0) return List.of();
        if (wanted >= pool.size()) return List.copyOf(pool);

        // 种子由 MC 日序、候选数和所需数量决定：同一天、同样的候选得到同样的结果。
        // 只洗出前 wanted 项，抽取本身不会重复。
        Random random = new Random(day * 8_269L + pool.size() * 31L + wanted);
        ArrayList<String> copy = new ArrayList<>(pool);
        ArrayList<String> out = new ArrayList<>(Math.min(wanted, copy.size()));
        for (int i = 0; i < wanted; i++) {
            // Partial Fisher–Yates shuffle: j lies in [i, size), so position i always takes an
            // item not yet chosen.
            int j = i + random.nextInt(copy.size() - i);
            Collections.swap(copy, i, j);
            out.add(copy.get(i));
        }
        Collections.sort(out);
        return List.copyOf(out);
    }
}
