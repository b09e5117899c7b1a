// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds (kept in BuiltInRegistries.REGISTRIES too).
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/**
 * Only the loot modifier serializer registry exists here, while NeoForge's class also holds
 * others, such as fluid types.
 */
public final class NeoForgeRegistries {
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            new Registry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, null, null);

    static {
        BuiltInRegistries.REGISTRIES.put(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location(), GLOBAL_LOOT_MODIFIER_SERIALIZERS);
    }

    private NeoForgeRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifier_serializers"));

        private Keys() {}
    }
}
