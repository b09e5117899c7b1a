/*
 * Decides which items count as obtainable in survival and which of those may be stocked as shop
 * goods. obtainable rejects air, spawn eggs, a fixed group of this mod's own items, anything in
 * the lootr namespace and any id in CREATIVE_ONLY. stockable applies obtainable and also excludes
 * collectibles. Both are stateless checks over a constant id set.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.CollectibleItem;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * 「生存可得」物品的判定，以及能否作为库存商品。
 *
 * 排除：
 * 1. 空物品与刷怪蛋（SpawnEggItem）；
 * 2. 本模组自己的价目表、流动交易车、金币、存折、锁、钥匙；
 * 3. lootr 命名空间下的物品；
 * 4. 仅创造可得或不上架的方块物品（CREATIVE_ONLY）。
 * 库存商品另外排除收藏品（CollectibleItem）。
 */
public final class SurvivalStock {

    private SurvivalStock() {}

    /** 仅创造模式能拿到的纯创造/玩法方块，以及不上架的植被方块。 */
    private static final Set<String> CREATIVE_ONLY = Set.of(
            "minecraft:bedrock", "minecraft:barrier", "minecraft:light",
            "minecraft:structure_void", "minecraft:structure_block", "minecraft:jigsaw",
            "minecraft:spawner", "minecraft:command_block", "minecraft:chain_command_block",
            "minecraft:repeating_command_block", "minecraft:command_block_minecart",
            "minecraft:data_pack", "minecraft:debug_stick", "minecraft:knowledge_book", "minecraft:bundle",
            "minecraft:map",
            "minecraft:end_portal_frame", "minecraft:reinforced_deepslate",
            "minecraft:budding_amethyst", "minecraft:dirt_path",
            "minecraft:frogspawn", "minecraft:frosted_ice",
            // 植被类方块：一律不上架
            "minecraft:short_grass", "minecraft:fern",
            "minecraft:tall_grass", "minecraft:large_fern", "minecraft:dead_bush",
            "minecraft:crimson_stem", "minecraft:warped_stem", "minecraft:mushroom_stem",
            "minecraft:weeping_vines", "minecraft:twisting_vines",
            "minecraft:torchflower", "minecraft:pitcher_plant");

    /** 这件物品生存可得（能进商店 / 能上价目表定价）。 */
    public static boolean obtainable(Item item) {
        // Null and air are rejected first, so the later checks never see an empty item.
        if (item == null || item == Items.AIR) return false;
        if (item instanceof SpawnEggItem) return false;            // 刷怪蛋
        // The mod's own items are matched by identity with their registered instances.
        if (item == ModItems.PRICE_BOOK.get()) return false;        // 价目表本身
        if (item == ModBlocks.TRADE_CARAVAN_ITEM.get()) return false; // 流动交易车的物品
        // 货币体系自己的物品（金币 / 存折 / 锁 / 钥匙）不当商品卖
        if (item == ModItems.GOLD_COIN.get()) return false;   // 金币本身
        if (item == ModItems.BANK_PASSBOOK.get()) return false;    // 存折
        if (item == ModItems.LOCK.get()) return false;            // 锁
        if (item == ModItems.KEY.get()) return false;
        // Looks up the item's registry id; the null check covers an item with no key.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return false;
        // lootr 的物品不收录
        if ("lootr".equals(id.getNamespace())) return false;
        // The match uses the full namespace:path string, such as minecraft:light, so entries in
        // CREATIVE_ONLY must include their namespace.
        if (CREATIVE_ONLY.contains(id.toString())) return false;    // 仅创造：纯创造/玩法方块
        return true;
    }

    /** 能作为库存商品的生存可得物品：再排除收藏品。 */
    public static boolean stockable(Item item) {
        // Anything obtainable rejects, such as a spawn egg, is never stockable.
        if (!obtainable(item)) return false;
        // Collectibles can pass obtainable but are still kept out of stock.
        if (item instanceof CollectibleItem) return false;
        return true;
    }
}
