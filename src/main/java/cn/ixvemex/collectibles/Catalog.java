/*
 * Builds the list of items the caravan trades and turns catalog keys back into items. build walks
 * the item registry, keeps obtainable items with a positive value (one entry per valued variant
 * for potion families), and sorts them by display name and then key. baseIdOf, variantOf and
 * resolve split a key at VARIANT_SEP and rebuild a single stack from it. coinPayout turns a coin
 * total into coin stacks.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.CollectibleItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 目录:列出交易商队可交易的物品(ItemValues.value>0)
 * 目录只列出注册表中真实存在、可获得的物品,不含空气
 *
 * key 为物品 id,药水家族再加一个 "@variant" 后缀
 * {@link #baseIdOf(String)} 拆出基础 id,{@link #resolve(String)} 还原物品
 */
public final class Catalog {

    private Catalog() {}

    /**
     * key is the lookup string, preview a one-item stack for display, and value the price read
     * from ItemValues when the list was built.
     */
    public record Entry(String key, ItemStack preview, int value) {}

    /** key 中基础 id 与变体之间的分隔符 */
    public static final char VARIANT_SEP = '@';

    /** 构建可交易目录,按显示名称与 key 排序 */
    public static List<Entry> build() {
        List<Entry> out = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == null || item == Items.AIR) continue;
            if (!SurvivalStock.obtainable(item)) continue;

            if (PotionStock.isFamily(item)) {
                //药水家族:每个有价值的变体各成一项
                if (ItemValues.baseValue(item) <= 0) continue;
                for (ItemStack v : PotionStock.variants(item)) {
                    int value = ItemValues.value(v);
                    if (value > 0) out.add(new Entry(PotionStock.catalogKey(v), v, value));
                }
                continue;
            }

            ItemStack preview = new ItemStack(item, 1);
            int value = ItemValues.value(preview);
            if (value <= 0) continue;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) continue;
            // Plain items are keyed by their lowercase registry id with no suffix.
            out.add(new Entry(key.toString().toLowerCase(Locale.ROOT), preview, value));
        }
        out.sort(Comparator
                .comparing((Entry e) -> e.preview().getHoverName().getString())
                .thenComparing(Entry::key));
        // The result is read-only, so callers must copy it before changing it.
        return Collections.unmodifiableList(out);
    }

    //按 key 或显示名称过滤目录
    public static List<Entry> filter(List<Entry> all, String query) {
        // An empty or null query returns the same list object, not a copy.
        if (query == null || query.isEmpty()) return all;
        String q = query.toLowerCase(Locale.ROOT);
        List<Entry> out = new ArrayList<>();
        for (Entry e : all) {
            // Case-insensitive substring match on either the key or the display name.
            if (e.key().toLowerCase(Locale.ROOT).contains(q)
                    || e.preview().getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(e);
            }
        }
        return out;
    }


    /** 从目录 Key 中提取物品本体 id(去除药水变体) */
    public static String baseIdOf(String key) {
        if (key == null || key.isEmpty()) return "";
        int i = key.indexOf(VARIANT_SEP);
        // Only the part before the first separator is kept, and it is lowercased. For example,
        // "Minecraft:Potion@abc" gives "minecraft:potion".
        return (i < 0 ? key : key.substring(0, i)).toLowerCase(Locale.ROOT);
    }

    /** 从目录 Key 中提取物品变体,没有则为空串 */
    public static String variantOf(String key) {
        if (key == null) return "";
        int i = key.indexOf(VARIANT_SEP);
        // The variant is returned as written, without lowercasing.
        return i < 0 ? "" : key.substring(i + 1);
    }

    /**
     * 把目录 key 还原为单件物品
     *
     * <p>药水家族按 {@link #variantOf} 构建变体;其他物品忽略变体
     * 失败时返回 {@link ItemStack#EMPTY}
     */
    public static ItemStack resolve(String key) {
        String base = baseIdOf(key);
        if (base.isEmpty()) return ItemStack.EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(base);
        if (id == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR
                || item instanceof CollectibleItem && !SurvivalStock.obtainable(item)) return ItemStack.EMPTY;
        if (!SurvivalStock.obtainable(item)) return ItemStack.EMPTY;
        // Potion families need a variant that builds, otherwise EMPTY is returned.
        if (PotionStock.isFamily(item)) {
            ItemStack built = PotionStock.build(item, variantOf(key));
            return built == null ? ItemStack.EMPTY : built;
        }
        return new ItemStack(item, 1); //非药水物品:单件
    }

    /** 购买单价;价值非正时为 0,否则至少 1 */
    public static int buyUnitPrice(int value) {
        if (value <= 0) return 0;
        return Math.max(1, value);
    }

    /** 把金额拆成金币物品 */
    public static List<ItemStack> coinPayout(long totalDelta) {
        List<ItemStack> out = new ArrayList<>();
        // Negative totals pay nothing.
        long n = Math.max(0, totalDelta);
        //先按 256 面额发放(每批最多 64 枚) 余额交给 createStacks
        while (n >= 256L) {
            // Each pass issues up to 64 coins of denomination 256. For example, 20,000 gives 64
            // coins and leaves 3,616, then 14 more coins leave 32 for createStacks.
            int batch = (int) Math.min(64L, n / 256L);
            for (int i = 0; i < batch; i++) out.add(GoldCoinItem.denom(256));
            n -= 256L * batch;
        }
        out.addAll(GoldCoinItem.createStacks(n));
        return out;
    }
}
