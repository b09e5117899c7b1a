/*
 * Defines the mod's tunable settings as one NeoForge config spec and hands them to the rest of the
 * mod through static getters and a few setters. The static initializer builds every value on one
 * builder inside the general section, then freezes the result into SPEC, which must be registered
 * with the mod loader so the values are loaded from the config file. Most getters read the live
 * value on each call, and several clamp it so callers get a usable number even when the stored one
 * is odd. Setters write a value and then call save, which writes to disk only after the spec has
 * loaded.
 */
package cn.ixvemex.collectibles;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 配置：全部挂在同一个 SPEC 下，位于 {@code general} 分组。
 */
public final class ModConfigs {

    /**
     * Built once at class initialisation; every value below belongs to it, so registering this one
     * spec covers all of them.
     */
    public static final ModConfigSpec SPEC;

    // —— 随机锁 ——
    private static final ModConfigSpec.DoubleValue RANDOM_LOCK_CHANCE;

    // —— 掉落率 ——
    private static final ModConfigSpec.DoubleValue LOOT_COLLECTIBLE_CHANCE;
    private static final ModConfigSpec.DoubleValue LOOT_KEY_CHANCE;
    private static final ModConfigSpec.DoubleValue ARCH_COLLECTIBLE_CHANCE;
    private static final ModConfigSpec.DoubleValue WARDEN_ECHO_HEART_CHANCE;
    private static final ModConfigSpec.DoubleValue VANILLA_MOB_COIN_CHANCE;
    private static final ModConfigSpec.DoubleValue MOD_MOB_COIN_CHANCE;
    private static final ModConfigSpec.IntValue BOSS_COIN_MIN;
    private static final ModConfigSpec.IntValue BOSS_COIN_MAX;

    // —— 经济 / 货币 ——
    private static final ModConfigSpec.IntValue COINS_PER_EMERALD;
    /**
     * The default sits just under Integer.MAX_VALUE, which is the top of the allowed range.
     */
    private static final ModConfigSpec.IntValue BOOK_MAX_COINS;

    // —— 钥匙耐久 ——
    private static final ModConfigSpec.IntValue KEY_DURABILITY;

    // —— 贸易马车 ——
    private static final ModConfigSpec.IntValue BATCH_MAX;
    /** 贸易马车每件商品的默认补货时间（秒，未在价格书单独设置时生效）。 */
    private static final ModConfigSpec.IntValue DEFAULT_RESTOCK_SECONDS;

    // —— 货币 / 钱包 / 锁显 ——
    private static final ModConfigSpec.BooleanValue AUTO_DEPOSIT_COINS;
    private static final ModConfigSpec.BooleanValue WALLET_HUD;
    private static final ModConfigSpec.BooleanValue LOCK_OVERLAY;
    private static final ModConfigSpec.BooleanValue PRICE_BOOK_REQUIRES_OP;

    // —— 马车每日随机商品 ——
    private static final ModConfigSpec.BooleanValue DAILY_RANDOM_OFFERS;
    /** 每日随机出几件，读取时压到 1~36。 */
    private static final ModConfigSpec.IntValue DAILY_OFFER_COUNT;

    private ModConfigs() {
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Every define call until pop lands in this section, so all keys below are nested in the
        // general table of the file.
        b.comment("收藏品模组配置").push("general");

        RANDOM_LOCK_CHANCE = b
                .comment("战利品箱在区块加载时被随机上锁的概率")
                .defineInRange("randomLockChance", 0.12, 0.0, 1.0);

        LOOT_COLLECTIBLE_CHANCE = b
                .comment("任何箱子战利品（含模组箱子）中刷出未设置独立掉落限制的独特收藏品的概率")
                .defineInRange("lootCollectibleChance", 0.02, 0.0, 1.0);
        LOOT_KEY_CHANCE = b
                .comment("战利品箱中刷出钥匙的概率")
                .defineInRange("lootKeyChance", 0.08, 0.0, 1.0);
        ARCH_COLLECTIBLE_CHANCE = b
                .comment("考古刷出独特收藏品的概率")
                .defineInRange("archCollectibleChance", 0.08, 0.0, 1.0);
        WARDEN_ECHO_HEART_CHANCE = b
                .comment("击杀坚守者掉落回响心脏的概率")
                .defineInRange("wardenEchoHeartChance", 0.35, 0.0, 1.0);
        VANILLA_MOB_COIN_CHANCE = b
                .comment("玩家击败原版敌对怪物掉落金币的概率（0~1，可在价格书掉落子界面改）")
                .defineInRange("vanillaMobCoinChance", 0.05, 0.0, 1.0);
        MOD_MOB_COIN_CHANCE = b
                .comment("玩家击败模组敌对怪物掉落金币的概率（0~1，可在价格书掉落子界面改）")
                .defineInRange("modMobCoinChance", 0.05, 0.0, 1.0);
        BOSS_COIN_MIN = b
                .comment("击败 Boss（坚守者 / 末影龙 / 凋零 / 远古守护者）必掉金币的下限")
                .defineInRange("bossCoinMin", 500, 0, 1_000_000);
        BOSS_COIN_MAX = b
                .comment("击败 Boss 必掉金币的上限")
                .defineInRange("bossCoinMax", 3000, 0, 10_000_000);

        COINS_PER_EMERALD = b
                .comment("1 枚绿宝石兑换的金币数")
                .defineInRange("coinsPerEmerald", 200, 1, 100_000);
        BOOK_MAX_COINS = b
                .comment("银行存折最大存储金币数")
                .defineInRange("bookMaxCoins", 2_100_000_000, 1_000, Integer.MAX_VALUE);

        KEY_DURABILITY = b
                .comment("钥匙耐久（可开锁次数），归零才消失")
                .defineInRange("keyDurability", 64, 1, 4096);
        BATCH_MAX = b
                .comment("贸易马车单次批量交易的最大件数")
                .defineInRange("batchMax", 2304, 1, 9216);
        // Assigned here although the field is declared further down; Java allows a static
        // initializer to assign a static final field before its textual declaration.
        DEFAULT_STOCK = b
                .comment("贸易马车每件商品的默认库存上限（可在价格书里逐件改）。取 512 是为了让界面上的 ×1 / ×16 / ×64 / ×256 四个批量档都能正常买")
                .defineInRange("defaultStock", 512, 1, 10_000_000);
        DEFAULT_RESTOCK_SECONDS = b
                .comment("贸易马车默认补货时间（秒）：被买走后过这么久补满（可在价格书里逐件改）")
                .defineInRange("defaultRestockSeconds", 600, 1, 604800);
        AUTO_DEPOSIT_COINS = b
                .comment("马车出售 / 一键出售 / 村民交易退回的金币整笔直接存入存折余额，不再放入物品栏；身上任意位置（主手 / 副手 / Curios 饰品栏 / 背包）带着存折即生效")
                .define("autoDepositCoins", true);

        WALLET_HUD = b
                .comment("持有存折时在屏幕左下角显示余额")
                .define("walletHud", true);
        LOCK_OVERLAY = b
                .comment("被锁住的容器正面贴显示锁牌（箱子 / 木桶 / 潜影盒）")
                .define("lockOverlay", true);
        PRICE_BOOK_REQUIRES_OP = b
                .comment("价格书改价是否仍要求创造模式或 OP 权限")
                .define("priceBookRequiresOp", false);

        DAILY_RANDOM_OFFERS = b
                .comment("贸易马车是否只出售每日随机选出的商品；可在价格书中切换")
                .define("dailyRandomOffers", false);
        DAILY_OFFER_COUNT = b
                .comment("每日随机商品数量；固定为一页 36 款，更大的取值会被压到 36")
                .defineInRange("dailyOfferCount", 36, 1, 10000);

        b.pop();

        // Built only after pop has closed the general section.
        SPEC = b.build();
    }

    // ---------------------------------------------------------------- 取值 ----

    public static double randomLockChance() {
        return RANDOM_LOCK_CHANCE.get();
    }

    public static double lootCollectibleChance() {
        return LOOT_COLLECTIBLE_CHANCE.get();
    }

    public static double lootKeyChance() {
        return LOOT_KEY_CHANCE.get();
    }

    public static double archCollectibleChance() {
        return ARCH_COLLECTIBLE_CHANCE.get();
    }

    public static double wardenEchoHeartChance() {
        return WARDEN_ECHO_HEART_CHANCE.get();
    }

    public static double vanillaMobCoinChance() {
        return VANILLA_MOB_COIN_CHANCE.get();
    }

    public static double modMobCoinChance() {
        return MOD_MOB_COIN_CHANCE.get();
    }

    public static int bossCoinMin() {
        // The stored range already starts at 0, so max(0, …) leaves valid values unchanged and
        // only guards against a negative one.
        return Math.max(0, BOSS_COIN_MIN.get());
    }

    public static int bossCoinMax() {
        // Lifts the max up to the min when the two are configured the wrong way round, so min 500
        // and max 300 gives 500 and callers always see max ≥ min.
        return Math.max(bossCoinMin(), BOSS_COIN_MAX.get());
    }

    /** 写入箱子收藏品概率（压到 0~1）并落盘。 */
    public static void setLootCollectibleChance(double chance) {
        // Clamped first, so 1.2 is stored as 1.0, and then saved.
        LOOT_COLLECTIBLE_CHANCE.set(clamp01(chance));
        save();
    }

    /**
     * Updates both mob coin chances, each clamped to 0..1, and saves once for the pair instead of
     * once per value.
     */
    public static void setMobCoinChances(double vanilla, double mod) {
        VANILLA_MOB_COIN_CHANCE.set(clamp01(vanilla));
        MOD_MOB_COIN_CHANCE.set(clamp01(mod));
        save();
    }

    /** 写入随机锁概率（压到 0~1）并落盘。 */
    public static void setRandomLockChance(double chance) {
        RANDOM_LOCK_CHANCE.set(clamp01(chance));
        save();
    }

    /**
     * 配置已加载时保存到文件；失败只记调试日志。
     */
    private static void save() {
        try {
            if (SPEC.isLoaded()) {
                SPEC.save();
            }
        } catch (RuntimeException e) {
            // The failure is swallowed so it never reaches the caller of a setter; the new value
            // has already been set in memory by then.
            CollectiblesMod.LOGGER.debug("配置落盘失败：{}", e.toString());
        }
    }

    private static double clamp01(double v) {
        // For example, -0.3 becomes 0, 1.5 becomes 1, and 0.4 passes through unchanged.
        return v < 0 ? 0 : Math.min(v, 1);
    }

    public static int coinsPerEmerald() {
        return COINS_PER_EMERALD.get();
    }

    public static int bookMaxCoins() {
        return BOOK_MAX_COINS.get();
    }

    public static int keyDurability() {
        // Never below 1, which matches the spec's minimum, even if the stored value is lower.
        return Math.max(1, KEY_DURABILITY.get());
    }

    public static int batchMax() {
        return Math.max(1, BATCH_MAX.get());
    }

    /**
     * 马车每件商品的默认库存上限，至少为 1。
     */
    public static int defaultStock() {
        return Math.max(1, DEFAULT_STOCK.get());
    }

    /**
     * Assigned in the static initializer above; it is declared here, next to its getter.
     */
    private static final ModConfigSpec.IntValue DEFAULT_STOCK;

    public static int defaultRestockSeconds() {
        return Math.max(1, DEFAULT_RESTOCK_SECONDS.get());
    }

    public static boolean autoDepositCoins() {
        return AUTO_DEPOSIT_COINS.get();
    }

    public static boolean walletHud() {
        return WALLET_HUD.get();
    }

    public static boolean lockOverlay() {
        return LOCK_OVERLAY.get();
    }

    public static boolean priceBookRequiresOp() {
        return PRICE_BOOK_REQUIRES_OP.get();
    }

    public static boolean dailyRandomOffers() {
        return DAILY_RANDOM_OFFERS.get();
    }

    public static int dailyOfferCount() {
        // Clamps to 1..36, so 0 becomes 1, 100 becomes 36, and 20 stays 20.
        return Math.min(36, Math.max(1, DAILY_OFFER_COUNT.get()));
    }

    /**
     * 每日随机开关的写通道：写入后走 {@link #save()} 落盘。
     */
    public static void setDailyRandomOffers(boolean enabled) {
        // The value changes in memory at once; save then persists it if the spec has loaded.
        DAILY_RANDOM_OFFERS.set(enabled);
        save();
    }

}
