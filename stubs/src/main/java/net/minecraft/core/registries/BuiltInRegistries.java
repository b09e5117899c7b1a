// Stand-in for Minecraft's BuiltInRegistries: the registries, kept in REGISTRIES by registry id so
// DeferredRegister can find them. Vanilla entries are filled on first read by class-initialising
// Blocks / Items / Potions / EntityType.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public final class BuiltInRegistries {
    /**
     * A plain mutable map here; Minecraft lists its registries in a registry of registries.
     */
    public static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<Potion> POTION = make(Registries.POTION, "water", "net.minecraft.world.item.alchemy.Potions");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = make(Registries.VILLAGER_PROFESSION, "none", "net.minecraft.world.entity.npc.VillagerProfession");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null, null);
    public static final Registry<LootItemConditionType> LOOT_CONDITION_TYPE = make(Registries.LOOT_CONDITION_TYPE, null,
            "net.minecraft.world.level.storage.loot.predicates.LootItemConditions");
    /** The host keeps enchantments here, as it has no data-driven registries. */
    public static final Registry<Enchantment> ENCHANTMENT = make(Registries.ENCHANTMENT, null, "net.minecraft.world.item.enchantment.Enchantments");

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultId, String filler) {
        Registry<T> r = new Registry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId),
                filler == null ? null : () -> {
                    try {
                        Class.forName(filler, true, BuiltInRegistries.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        REGISTRIES.put(key.location(), r);
        return r;
    }

    private BuiltInRegistries() {
    }
}
