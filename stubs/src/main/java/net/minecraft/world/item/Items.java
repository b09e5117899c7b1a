// Stand-in for Minecraft's Items: the vanilla items the collectibles mod names, plus the block items of
// the host's other blocks (containers, stone, dirt). They register themselves under minecraft:<id> when this class initialises.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Each item in this stub is a plain Item or BlockItem, so right-clicking one does nothing. In
     * Minecraft the bow, bucket, ender pearl, potions, tools, name tag, compass and others are
     * their own item classes with their own use and behaviour.
     */
    public static final Item AIR = register("air", item());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", item());
    public static final Item ARROW = register("arrow", item());
    public static final Item BAMBOO = register("bamboo", new BlockItem(Blocks.BAMBOO, p()));
    public static final Item BARREL = register("barrel", new BlockItem(Blocks.BARREL, p()));
    public static final Item BEETROOT = register("beetroot", item());
    public static final Item BLAZE_ROD = register("blaze_rod", item());
    public static final Item BONE = register("bone", item());
    public static final Item BOOK = register("book", item());
    public static final Item BOW = register("bow", item(p().durability(384)));
    public static final Item BOWL = register("bowl", item());
    /**
     * Bread and the other foods get no food component here, so nothing reports them as edible,
     * whereas Minecraft gives each one a food component.
     */
    public static final Item BREAD = register("bread", item());
    public static final Item BREWING_STAND = register("brewing_stand", new BlockItem(Blocks.BREWING_STAND, p()));
    public static final Item BUCKET = register("bucket", item(p().stacksTo(16)));
    public static final Item CACTUS = register("cactus", new BlockItem(Blocks.CACTUS, p()));
    public static final Item CAKE = register("cake", new BlockItem(Blocks.CAKE, p().stacksTo(1)));
    public static final Item CARROT = register("carrot", item());
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", item(p().durability(240)));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, p()));
    public static final Item CLAY_BALL = register("clay_ball", item());
    public static final Item CLOCK = register("clock", item());
    public static final Item COAL = register("coal", item());
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, p()));
    public static final Item COCOA_BEANS = register("cocoa_beans", item());
    public static final Item COD = register("cod", item());
    public static final Item COMPASS = register("compass", item());
    public static final Item COPPER_INGOT = register("copper_ingot", item());
    public static final Item CRAFTING_TABLE = register("crafting_table", new BlockItem(Blocks.CRAFTING_TABLE, p()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, p()));
    public static final Item DIAMOND = register("diamond", item());
    public static final Item DISPENSER = register("dispenser", new BlockItem(Blocks.DISPENSER, p()));
    public static final Item EMERALD = register("emerald", item());
    /**
     * The enchanted book gets no default stored enchantments or glint override here, so a fresh
     * book answers null for STORED_ENCHANTMENTS, while in Minecraft it starts with an empty
     * enchantment list.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", item(p().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item ENDER_EYE = register("ender_eye", item());
    public static final Item ENDER_PEARL = register("ender_pearl", item(p().stacksTo(16)));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", item(p().rarity(Rarity.UNCOMMON)));
    public static final Item FEATHER = register("feather", item());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", item(p().durability(64)));
    public static final Item FURNACE = register("furnace", new BlockItem(Blocks.FURNACE, p()));
    public static final Item GLASS = register("glass", new BlockItem(Blocks.GLASS, p()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", item());
    public static final Item GOLDEN_APPLE = register("golden_apple", item(p().rarity(Rarity.RARE)));
    public static final Item GOLD_INGOT = register("gold_ingot", item());
    public static final Item GUNPOWDER = register("gunpowder", item());
    public static final Item HONEYCOMB = register("honeycomb", item());
    public static final Item HONEY_BOTTLE = register("honey_bottle", item(p().stacksTo(16)));
    public static final Item HOPPER = register("hopper", new BlockItem(Blocks.HOPPER, p()));
    public static final Item ICE = register("ice", new BlockItem(Blocks.ICE, p()));
    public static final Item INK_SAC = register("ink_sac", item());
    /**
     * Tools and weapons here carry only durability, whereas Minecraft also gives them tool and
     * attribute-modifier components.
     */
    public static final Item IRON_AXE = register("iron_axe", item(p().durability(250)));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, p()));
    public static final Item IRON_BOOTS = register("iron_boots", item(p().durability(195)));
    public static final Item IRON_HELMET = register("iron_helmet", item(p().durability(165)));
    public static final Item IRON_INGOT = register("iron_ingot", item());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", item(p().durability(250)));
    public static final Item IRON_SHOVEL = register("iron_shovel", item(p().durability(250)));
    public static final Item IRON_SWORD = register("iron_sword", item(p().durability(250)));
    public static final Item ITEM_FRAME = register("item_frame", item());
    public static final Item KELP = register("kelp", new BlockItem(Blocks.KELP, p()));
    public static final Item LADDER = register("ladder", new BlockItem(Blocks.LADDER, p()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", item());
    public static final Item LEATHER = register("leather", item());
    public static final Item LIGHT = register("light", new BlockItem(Blocks.LIGHT, p().rarity(Rarity.EPIC)));
    public static final Item LINGERING_POTION = register("lingering_potion", item(p().stacksTo(1)));
    public static final Item MAGMA_CREAM = register("magma_cream", item());
    public static final Item MELON_SLICE = register("melon_slice", item());
    public static final Item NAME_TAG = register("name_tag", item());
    public static final Item NETHER_WART = register("nether_wart", item());
    public static final Item OAK_DOOR = register("oak_door", new BlockItem(Blocks.OAK_DOOR, p()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, p()));
    public static final Item PAINTING = register("painting", item());
    public static final Item PAPER = register("paper", item());
    public static final Item POTATO = register("potato", item());
    /**
     * The potion items and the tipped arrow get no default potion contents here, so a fresh one
     * answers null for POTION_CONTENTS, while in Minecraft they start with PotionContents.EMPTY.
     */
    public static final Item POTION = register("potion", item(p().stacksTo(1)));
    public static final Item PUMPKIN = register("pumpkin", new BlockItem(Blocks.PUMPKIN, p()));
    public static final Item QUARTZ = register("quartz", item());
    public static final Item RAIL = register("rail", new BlockItem(Blocks.RAIL, p()));
    public static final Item RAW_COPPER = register("raw_copper", item());
    public static final Item RAW_GOLD = register("raw_gold", item());
    public static final Item RAW_IRON = register("raw_iron", item());
    public static final Item REDSTONE = register("redstone", item());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", item());
    public static final Item SADDLE = register("saddle", item(p().stacksTo(1)));
    public static final Item SALMON = register("salmon", item());
    public static final Item SHEARS = register("shears", item(p().durability(238)));
    public static final Item SHIELD = register("shield", item(p().durability(336)));
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(Blocks.SHULKER_BOX, p().stacksTo(1)));
    public static final Item SHORT_GRASS = register("short_grass", new BlockItem(Blocks.SHORT_GRASS, p()));
    public static final Item SLIME_BALL = register("slime_ball", item());
    public static final Item SPIDER_EYE = register("spider_eye", item());
    public static final Item SPLASH_POTION = register("splash_potion", item(p().stacksTo(1)));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", item(p().durability(131)));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, p()));
    public static final Item STRING = register("string", item());
    public static final Item SUGAR = register("sugar", item());
    public static final Item SUGAR_CANE = register("sugar_cane", new BlockItem(Blocks.SUGAR_CANE, p()));
    public static final Item TIPPED_ARROW = register("tipped_arrow", item());
    public static final Item TORCH = register("torch", new BlockItem(Blocks.TORCH, p()));
    public static final Item TROPICAL_FISH = register("tropical_fish", item());
    public static final Item TURTLE_HELMET = register("turtle_helmet", item(p().durability(275)));
    public static final Item WHEAT = register("wheat", item());
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", item(p().durability(59)));

    private static Item.Properties p() {
        return new Item.Properties();
    }

    private static Item item() {
        return new Item(p());
    }

    private static Item item(Item.Properties p) {
        return new Item(p);
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }

    private Items() {
    }
}
