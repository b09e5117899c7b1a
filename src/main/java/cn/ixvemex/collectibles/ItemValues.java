/*
 * Prices items in coins by layering three sources: a built-in curated table, a rarity-based
 * estimate for unlisted items, and operator overrides kept in memory and saved to a JSON file.
 * value(ItemStack) adds potion-variant overrides and multipliers on top of baseValue. baseValue
 * checks survival obtainability, then takes the collectible definition price, the curated price or
 * the cached estimate, and lets an override replace it. loadFromDisk fills the override map,
 * setOverride and clearOverride change it and save at once, and replaceAll swaps it without
 * saving.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.CollectibleItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.fml.loading.FMLPaths;

/**
 * 物品估值：内置报价、按稀有度的估算，以及运维覆盖。
 *
 * <p>覆盖保存在 {@code config/collectibles_values.json}，值 = 物品 id → 币值：<br>
 * {@code { "minecraft:diamond": 70, "minecraft:netherite_ingot": 30 }}<br>
 * 覆盖优先于内置报价；通过 {@link #setOverride}/{@link #clearOverride} 修改时会写回该文件。
 */
public final class ItemValues {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 运维覆盖：id → 币值。空表 = 全部跟内置报价走。 */
    private static final Map<String, Integer> OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Caches the rarity estimate per registry id; entries are never removed here, so each item's
     * estimate is computed once per run.
     */
    private static final Map<String, Integer> HEURISTIC_CACHE = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, written only in the static initializer below and only read afterwards.
     */
    private static final Map<String, Integer> CURATED = new HashMap<>();

    static {
        putCurated("minecraft:gold_nugget", 1);
        putCurated("minecraft:copper_ingot", 6);
        putCurated("minecraft:iron_nugget", 4);
        putCurated("minecraft:coal", 8);
        putCurated("minecraft:charcoal", 6);
        putCurated("minecraft:redstone", 8);
        putCurated("minecraft:lapis_lazuli", 15);
        putCurated("minecraft:quartz", 12);
        putCurated("minecraft:amethyst_shard", 25);
        putCurated("minecraft:copper_block", 50);
        putCurated("minecraft:iron_ingot", 30);
        putCurated("minecraft:gold_ingot", 60);
        putCurated("minecraft:iron_block", 260);
        putCurated("minecraft:gold_block", 520);
        putCurated("minecraft:diamond", 320);
        putCurated("minecraft:emerald", 200);
        putCurated("minecraft:diamond_block", 2_800);
        putCurated("minecraft:emerald_block", 1_750);
        putCurated("minecraft:netherite_scrap", 380);
        putCurated("minecraft:ancient_debris", 450);
        putCurated("minecraft:netherite_ingot", 1_600);
        putCurated("minecraft:netherite_block", 14_800);
        putCurated("minecraft:echo_shard", 300);
        putCurated("minecraft:sculk", 120);
        putCurated("minecraft:sculk_catalyst", 500);
        putCurated("minecraft:sculk_sensor", 400);
        putCurated("minecraft:ender_pearl", 90);
        putCurated("minecraft:ender_eye", 150);
        putCurated("minecraft:blaze_rod", 80);
        putCurated("minecraft:blaze_powder", 40);
        putCurated("minecraft:ghast_tear", 260);
        putCurated("minecraft:magma_cream", 90);
        putCurated("minecraft:phantom_membrane", 150);
        putCurated("minecraft:nautilus_shell", 120);
        putCurated("minecraft:heart_of_the_sea", 900);
        putCurated("minecraft:prismarine_shard", 25);
        putCurated("minecraft:prismarine_crystals", 40);
        putCurated("minecraft:sea_lantern", 180);
        putCurated("minecraft:glowstone_dust", 15);
        putCurated("minecraft:gunpowder", 20);
        putCurated("minecraft:slime_ball", 30);
        putCurated("minecraft:honey_bottle", 40);
        putCurated("minecraft:honeycomb", 45);
        putCurated("minecraft:turtle_scute", 90);
        putCurated("minecraft:turtle_helmet", 120);
        putCurated("minecraft:shulker_shell", 1_200);
        putCurated("minecraft:creeper_head", 400);
        putCurated("minecraft:skeleton_skull", 350);
        putCurated("minecraft:zombie_head", 350);
        putCurated("minecraft:wither_skeleton_skull", 1_500);
        putCurated("minecraft:player_head", 800);
        putCurated("minecraft:dragon_egg", 6_000);
        putCurated("minecraft:dragon_breath", 600);
        putCurated("minecraft:nether_star", 3_000);
        putCurated("minecraft:beacon", 4_000);
        putCurated("minecraft:elytra", 3_200);
        putCurated("minecraft:saddle", 100);
        putCurated("minecraft:name_tag", 150);
        putCurated("minecraft:totem_of_undying", 2_400);
        putCurated("minecraft:golden_apple", 700);
        putCurated("minecraft:enchanted_golden_apple", 1_800);
        putCurated("minecraft:trident", 1_400);
        putCurated("minecraft:music_disc_pigstep", 500);
        putCurated("minecraft:music_disc_otherside", 420);
        putCurated("minecraft:jukebox", 250);
        putCurated("minecraft:book", 20);
        putCurated("minecraft:paper", 4);
        putCurated("minecraft:leather", 15);
        putCurated("minecraft:feather", 5);
        putCurated("minecraft:ink_sac", 10);
        putCurated("minecraft:string", 4);
        putCurated("minecraft:flint", 6);
        putCurated("minecraft:obsidian", 60);
        putCurated("minecraft:crying_obsidian", 120);
        putCurated("minecraft:lodestone", 350);
        putCurated("minecraft:respawn_anchor", 1_200);
        putCurated("minecraft:enchanted_book", 400);
        putCurated("minecraft:calibrated_sculk_sensor", 800);
        putCurated("minecraft:sniffer_egg", 1_200);
        putCurated("minecraft:torchflower_seeds", 300);
        putCurated("minecraft:pitcher_pod", 300);
        putCurated("minecraft:mangrove_propagule", 30);
        putCurated("minecraft:decorated_pot", 120);
        putCurated("minecraft:brush", 90);
        putCurated("minecraft:recovery_compass", 900);
        putCurated("minecraft:goat_horn", 400);
        putCurated("minecraft:slime_block", 180);
        // 药水族基数（倍率由 PotionStock 另算）。
        putCurated("minecraft:potion", 25);
        putCurated("minecraft:splash_potion", 40);
        putCurated("minecraft:lingering_potion", 55);
        putCurated("minecraft:tipped_arrow", 10);
    }

    private ItemValues() {}

    /** 配置文件（{@code config/collectibles_values.json}）。 */
    public static Path valuesFile() {
        return FMLPaths.CONFIGDIR.get().resolve("collectibles_values.json");
    }

    private static void putCurated(String id, int value) {
        CURATED.put(id, value);
    }

    /** 单件的有效价（含药水族倍率）。 */
    public static int value(ItemStack stack) {
        // Empty stacks are worth nothing.
        if (stack.isEmpty()) return 0;
        // 药水变体可被单独覆盖价格；未覆盖的变体走 base*multiplier。
        if (PotionStock.isFamily(stack.getItem())) {
            String variant = PotionStock.variantOf(stack);
            // Only stacks with a non-empty variant consult the per-variant override key, and a
            // negative override yields 0.
            if (!variant.isEmpty()) {
                Integer overridden = OVERRIDES.get(PotionStock.catalogKey(stack));
                if (overridden != null) return Math.max(0, overridden);
            }
        }
        int base = baseValue(stack.getItem());
        // Items without a positive base price are worth 0 even when a multiplier exists.
        if (base <= 0) return 0;
        double mult = PotionStock.multiplier(stack);
        // A multiplier of exactly 1.0 returns the base unchanged. Otherwise the product is rounded
        // and floored at 1: base 40 times 1.5 gives 60, and base 25 times 0.01 rounds to 0 but
        // returns 1.
        return mult == 1.0 ? base : Math.max(1, (int) Math.round(base * mult));
    }

    /**
     * Returns the class-level price only, without any potion multiplier or variant override.
     */
    public static int value(Item item) {
        return baseValue(item);
    }

    /** 物品类级基价（不乘药水倍率）。 */
    public static int baseValue(Item item) {
        // 生存中不可获得的物品一律 0。
        if (!SurvivalStock.obtainable(item)) return 0;
        // Mod collectibles are priced from their definition, looked up under a collectibles:
        // prefixed id so that an override can target them.
        if (item instanceof CollectibleItem collectible) {
            return effective(regKey(collectible.definition().id()), collectible.definition().value());
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        // Items without a registry key get an uncached estimate, and no override can apply to
        // them.
        if (key == null) return heuristic(item);
        String id = key.toString();

        Integer curated = CURATED.get(id);
        // A curated price takes precedence over the estimate, and an override applied in effective
        // beats both.
        int base = curated != null ? curated : HEURISTIC_CACHE.computeIfAbsent(id, k -> heuristic(item));
        return effective(id, base);
    }

    private static int effective(String id, int base) {
        Integer override = OVERRIDES.get(id);
        // Clamps to zero because loaded or replaced overrides are not clamped when they are
        // stored.
        return Math.max(0, override != null ? override : base);
    }

    private static String regKey(String id) {
        return "collectibles:" + id;
    }

    /**
     * Rarity is read from a one-item stack, and if that throws the fallback is 2. Example: an EPIC
     * item is worth 200, a common block 5, and a common non-block item 2.
     */
    private static int heuristic(Item item) {
        Rarity rarity;
        try {
            rarity = new ItemStack(item, 1).getRarity();
        } catch (Exception e) {
            return 2;
        }
        return switch (rarity) {
            case EPIC -> 200;
            case RARE -> 80;
            case UNCOMMON -> 20;
            default -> item instanceof BlockItem ? 5 : 2;
        };
    }

    /** 当前覆盖表。 */
    public static Map<String, Integer> overridesView() {
        // Returns the live map, not a copy: edits through it change prices at once but are not
        // saved to the file.
        return OVERRIDES;
    }

    /** 某 id 的运维覆盖价；无 -> null（走内置报价）。 */
    public static Integer overrideOf(String id) {
        return OVERRIDES.get(id);
    }

    public static void setOverride(String id, int value) {
        // Negative inputs are stored as 0, and every change is written to disk immediately.
        OVERRIDES.put(id, Math.max(0, value));
        saveToDisk();
    }

    public static void clearOverride(String id) {
        OVERRIDES.remove(id);
        saveToDisk();
    }

    // ===================== 文件 I/O =====================

    /** 从 {@link #valuesFile()} 读取覆盖（缺文件 = 跟内置报价走）。 */
    public static void loadFromDisk() {
        // The map is cleared first, so a missing, empty or unreadable file leaves no overrides at
        // all.
        OVERRIDES.clear();
        Path path = valuesFile();
        if (!Files.exists(path)) return;
        try {
            JsonObject json = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            if (json == null) return;
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                try {
                    // Entries whose value cannot be read as an int are skipped one by one without
                    // dropping the rest.
                    OVERRIDES.put(entry.getKey(), entry.getValue().getAsInt());
                } catch (Exception ignored) {
                }
            }
        } catch (IOException | RuntimeException e) {
            CollectiblesMod.LOGGER.error("读取价格配置失败", e);
        }
    }

    /** 把现有覆盖写回文件。 */
    public static synchronized void saveToDisk() {
        try {
            JsonObject json = new JsonObject();
            new TreeMap<>(OVERRIDES).forEach(json::addProperty); // TreeMap 让文件按 id 排序
            // Rewrites the whole file from the current map; the method is synchronized so two
            // saves do not interleave their writes.
            Files.writeString(valuesFile(), GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CollectiblesMod.LOGGER.error("保存价格配置失败", e);
        }
    }

    /** 整份替换覆盖表（不写文件）。 */
    public static void replaceAll(Map<String, Integer> map) {
        // Values are stored as given, without clamping; effective and value clamp them when they
        // are read.
        OVERRIDES.clear();
        OVERRIDES.putAll(map);
    }
}
