/*
 * Declares every item in the "collectibles" namespace: currency and utility items, plus a set of
 * collectibles. Each collectible is built from one call that records its definition and registers
 * its item in the same step. Each collectible's definition goes into COLLECTIBLE_DEFS and its
 * deferred holder into COLLECTIBLES, both in declaration order. Static fields initialise top to
 * bottom, so ITEMS and the two collections must stay above the first collectible. Registration is
 * deferred: suppliers run only when the item registry is populated, and calling get() on a holder
 * before then fails.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.CollectibleItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.items.KeyItem;
import cn.ixvemex.collectibles.items.LockItem;
import cn.ixvemex.collectibles.items.PriceBookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    /**
     * Every holder below comes from this register, so each item id gets this namespace, for
     * example collectibles:gold_coin.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "collectibles");

    /**
     * Holds everything that describes one collectible. The same record instance is passed into its
     * item and kept in COLLECTIBLE_DEFS, so both see the same value, rarity and flags.
     */
    public record CollectibleDef(String id, String zh, String en, int value, Rarity rarity, boolean lootable, boolean archaeology) {}

    /**
     * Filled by collectible() during static initialisation, one entry per call and in declaration
     * order; callers outside this class should read it through collectibleDefs().
     */
    public static final List<CollectibleDef> COLLECTIBLE_DEFS = new ArrayList<>();
    /**
     * Keyed by the bare id such as "gold_coin"-style strings without namespace; LinkedHashMap
     * keeps iteration in declaration order, matching COLLECTIBLE_DEFS index for index.
     */
    public static final Map<String, DeferredHolder<Item, CollectibleItem>> COLLECTIBLES = new LinkedHashMap<>();

    // Core currency + economy items
    public static final DeferredHolder<Item, GoldCoinItem> GOLD_COIN = ITEMS.register("gold_coin", () -> new GoldCoinItem(new Item.Properties()));
    /**
     * stacksTo(1) keeps each passbook in its own slot.
     */
    public static final DeferredHolder<Item, BankPassbookItem> BANK_PASSBOOK = ITEMS.register("bank_passbook", () -> new BankPassbookItem(new Item.Properties().stacksTo(1)));
    /**
     * Single-stack, like the passbook and key.
     */
    public static final DeferredHolder<Item, LockItem> LOCK = ITEMS.register("lock", () -> new LockItem(new Item.Properties().stacksTo(1)));
    /**
     * durability(64) makes the key damageable; its uses follow keyDurability (default 64).
     */
    public static final DeferredHolder<Item, KeyItem> KEY = ITEMS.register("key", () -> new KeyItem(new Item.Properties().stacksTo(1).durability(64)));
    /**
     * Single-stack, with the item name shown in UNCOMMON rarity colour.
     */
    public static final DeferredHolder<Item, PriceBookItem> PRICE_BOOK = ITEMS.register("price_book", () -> new PriceBookItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    // Collectibles — registered from shared definitions
    public static final DeferredHolder<Item, CollectibleItem> GEM_STAR =
            collectible("gem_star", "宝石之星", "Gem Star", 5000, Rarity.EPIC, true, false);
    /**
     * Worked example: this call records CollectibleDef("greek_bust", …, 2400, RARE, true, true)
     * and registers collectibles:greek_bust as a CollectibleItem stacking to 16 with RARE rarity.
     * Its archaeology flag is true.
     */
    public static final DeferredHolder<Item, CollectibleItem> GREEK_BUST =
            collectible("greek_bust", "古希腊半身像", "Ancient Greek Bust", 2400, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> ANTIQUE_VASE =
            collectible("antique_vase", "古董花瓶", "Antique Vase", 1800, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> OIL_PAINTING =
            collectible("oil_painting", "名贵油画", "Precious Oil Painting", 2600, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> MECH_WATCH =
            collectible("mech_watch", "名贵机械表", "Precious Mechanical Watch", 1500, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> PIRATE_TELESCOPE =
            collectible("pirate_telescope", "海盗望远镜", "Pirate Telescope", 1200, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> POCKET_WATCH =
            collectible("pocket_watch", "奇特怀表", "Curious Pocket Watch", 900, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> HOLY_GRAIL =
            collectible("holy_grail", "圣杯", "Holy Grail", 3600, Rarity.EPIC, true, false);
    /**
     * Among the collectibles declared here, this is the only one whose lootable flag is false.
     */
    public static final DeferredHolder<Item, CollectibleItem> ECHO_HEART =
            collectible("echo_heart", "回响心脏", "Echo Heart", 3000, Rarity.EPIC, false, false);
    public static final DeferredHolder<Item, CollectibleItem> PIGLIN_EARRING =
            collectible("piglin_earring", "猪灵耳环", "Piglin Earring", 700, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> WITCH_HAT =
            collectible("witch_hat", "女巫帽子", "Witch Hat", 800, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> EMERALD_SHARD =
            collectible("emerald_shard", "绿宝石碎片", "Emerald Shard", 500, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> DINO_FOSSIL =
            collectible("dino_fossil", "恐龙化石", "Dinosaur Fossil", 1400, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> CREEPER_FOSSIL =
            collectible("creeper_fossil", "苦力怕化石", "Creeper Fossil", 1100, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> AMETHYST_PENDANT =
            collectible("amethyst_pendant", "紫水晶吊坠", "Amethyst Pendant", 750, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> ENDER_TOTEM =
            collectible("ender_totem", "末影图腾", "Ender Totem", 1600, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> WITHER_EYE =
            collectible("wither_eye", "凋零之眼", "Wither Eye", 2200, Rarity.EPIC, true, false);
    public static final DeferredHolder<Item, CollectibleItem> JESUS_FINGER =
            collectible("jesus_finger", "耶稣断指", "Finger of Jesus", 2000, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> CRUCIFIX =
            collectible("crucifix", "十字架", "Crucifix", 650, Rarity.UNCOMMON, true, false);
    /**
     * At 450, this is the lowest value among the collectibles; GEM_STAR's 5000 is the highest.
     */
    public static final DeferredHolder<Item, CollectibleItem> BROKEN_SWORD =
            collectible("broken_sword", "断剑", "Broken Sword", 450, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> ANCIENT_COMPASS =
            collectible("ancient_compass", "古老罗盘", "Ancient Compass", 700, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> SNIFFER_EGG_FOSSIL =
            collectible("sniffer_egg_fossil", "嗅探兽蛋化石", "Sniffer Egg Fossil", 1300, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> URANIUM_BLOCK =
            collectible("uranium_block", "铀元素方块", "Uranium Element Block", 2800, Rarity.EPIC, true, false);
    public static final DeferredHolder<Item, CollectibleItem> CANNONBALL =
            collectible("cannonball", "古代炮弹", "Ancient Cannonball", 550, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> JADE_FLUTE =
            collectible("jade_flute", "玉笛", "Jade Flute", 850, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> SEA_HEART_PEARL =
            collectible("sea_heart_pearl", "上古海心珍珠", "Ancient Sea Heart Pearl", 2100, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> SKULK_RELIC =
            collectible("skulk_relic", "幽匿圣骨", "Skulk Relic", 1900, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> LAVA_CORE =
            collectible("lava_core", "熔岩核心", "Lava Core", 1000, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> SCARAB_STATUE =
            collectible("scarab_statue", "古埃及圣甲虫雕像", "Ancient Egyptian Scarab Statue", 1700, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> BRONZE_DING =
            collectible("bronze_ding", "东方青铜鼎残片", "Bronze Ding Fragment", 1550, Rarity.RARE, true, true);
    public static final DeferredHolder<Item, CollectibleItem> ROMAN_SILVER_COINS =
            collectible("roman_silver_coins", "古罗马银币套装", "Roman Silver Coin Set", 950, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> IVORY_HORN =
            collectible("ivory_horn", "雕花象牙角杯", "Carved Ivory Drinking Horn", 1250, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> ASTROLABE =
            collectible("astrolabe", "古老星盘", "Ancient Astrolabe", 1450, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> STEAM_ENGINE =
            collectible("steam_engine", "蒸汽微型引擎", "Steam Micro Engine", 1350, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> MUSIC_BOX =
            collectible("music_box", "锁孔八音盒", "Keyhole Music Box", 1050, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> SHARK_TOOTH =
            collectible("shark_tooth", "远古鲨鱼齿化石", "Ancient Shark Tooth Fossil", 600, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> NAUTILUS_FOSSIL =
            collectible("nautilus_fossil", "远古鹦鹉螺化石", "Ancient Nautilus Fossil", 680, Rarity.UNCOMMON, true, true);
    public static final DeferredHolder<Item, CollectibleItem> NETHER_RUBY_CROWN =
            collectible("nether_ruby_crown", "下界红宝石冠饰", "Nether Ruby Crown", 2500, Rarity.EPIC, true, false);
    public static final DeferredHolder<Item, CollectibleItem> MOONSTONE_BRACELET =
            collectible("moonstone_bracelet", "月光石手链", "Moonstone Bracelet", 820, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> PHANTOM_WING =
            collectible("phantom_wing", "幻影残翼", "Phantom Wing Remnant", 980, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> GUARDIAN_PRISM =
            collectible("guardian_prism", "远古守卫者棱镜", "Elder Guardian Prism", 1850, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> GUNPOWDER_JAR =
            collectible("gunpowder_jar", "硝石古火药罐", "Ancient Gunpowder Jar", 520, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> METEORITE =
            collectible("meteorite", "陨铁碎块", "Meteoric Iron Shard", 760, Rarity.UNCOMMON, true, false);
    public static final DeferredHolder<Item, CollectibleItem> PROPHECY_SCROLL =
            collectible("prophecy_scroll", "预言羊皮卷", "Prophetic Scroll", 1280, Rarity.RARE, true, false);
    public static final DeferredHolder<Item, CollectibleItem> HOLY_CANDLE =
            collectible("holy_candle", "圣烛残芯", "Holy Candle Core", 580, Rarity.UNCOMMON, true, false);

    /**
     * Called only from the static field initialisers above. Ids must be unique: the map would keep
     * only the last holder for a repeated id.
     */
    private static DeferredHolder<Item, CollectibleItem> collectible(String id, String zh, String en, int value,
                                                                     Rarity rarity, boolean lootable, boolean arch) {
        // Built once outside the supplier so the lambda captures this exact instance; the item is
        // created later but still receives the record already stored in the list.
        CollectibleDef def = new CollectibleDef(id, zh, en, value, rarity, lootable, arch);
        // Added at declaration time, before the item itself exists, so the definitions can be read
        // even before registry population.
        COLLECTIBLE_DEFS.add(def);
        // The supplier is stored, not run; CollectibleItem is constructed only when the registry
        // fires.
        DeferredHolder<Item, CollectibleItem> holder = ITEMS.register(id,
                () -> new CollectibleItem(def, new Item.Properties().stacksTo(16).rarity(rarity)));
        // Makes the holder reachable by its id string as well as through its named constant.
        COLLECTIBLES.put(id, holder);
        return holder;
    }

    /**
     * Returns a read-only view over the same list, so callers cannot add or remove definitions
     * through it.
     */
    public static List<CollectibleDef> collectibleDefs() {
        return Collections.unmodifiableList(COLLECTIBLE_DEFS);
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModItems() {}
}
