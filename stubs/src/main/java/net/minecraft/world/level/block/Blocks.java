// Stand-in for Minecraft's Blocks: the vanilla blocks the host needs, registered under their minecraft ids
// when this class is initialised (air first, the registry's default).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().strength(0f)));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5f)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2f)));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3f)));
    /**
     * Torch, ladder, door, crafting table, rail, pumpkin, light, cake, ice, cactus, bamboo, kelp,
     * short grass and sugar cane are plain Blocks here, with no state properties or behaviour of
     * their own; in Minecraft each has its own subclass, such as TorchBlock, DoorBlock, CakeBlock
     * or CactusBlock.
     */
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().strength(0f)));
    public static final Block LADDER = register("ladder", new Block(BlockBehaviour.Properties.of().strength(0.4f)));
    public static final Block OAK_DOOR = register("oak_door", new Block(BlockBehaviour.Properties.of().strength(3f)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(2.5f)));
    public static final Block RAIL = register("rail", new Block(BlockBehaviour.Properties.of().strength(0.7f)));
    public static final Block PUMPKIN = register("pumpkin", new Block(BlockBehaviour.Properties.of().strength(1f)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of().strength(5f)));
    public static final Block LIGHT = register("light", new Block(BlockBehaviour.Properties.of().strength(-1f)));
    public static final Block CAKE = register("cake", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of().strength(0.4f)));
    public static final Block BAMBOO = register("bamboo", new Block(BlockBehaviour.Properties.of().strength(1f)));
    public static final Block KELP = register("kelp", new Block(BlockBehaviour.Properties.of().strength(0f)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().strength(0f)));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(BlockBehaviour.Properties.of().strength(0f)));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5f)));
    public static final BarrelBlock BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().strength(2.5f)));
    public static final ShulkerBoxBlock SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(BlockBehaviour.Properties.of().strength(2f)));
    public static final FurnaceBlock FURNACE = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.of().strength(3.5f)));
    public static final BrewingStandBlock BREWING_STAND = register("brewing_stand", new BrewingStandBlock(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final DispenserBlock DISPENSER = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.of().strength(3.5f)));
    public static final HopperBlock HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of().strength(3f)));

    private static <T extends Block> T register(String id, T block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }

    private Blocks() {
    }
}
