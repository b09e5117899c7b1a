// Stand-in for Minecraft's Enchantments: the keys of a few vanilla enchantments, which the host keeps in
// BuiltInRegistries.ENCHANTMENT (it has no data-driven registries).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = register("protection", new Enchantment(10, 4));
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", new Enchantment(10, 5));
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", new Enchantment(10, 5));
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", new Enchantment(5, 3));
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", new Enchantment(2, 3));
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", new Enchantment(1, 1));

    private Enchantments() {
    }

    /**
     * Unlike Minecraft, where this class only creates resource keys, loading this stub also
     * registers each enchantment, with its weight and highest level.
     */
    private static ResourceKey<Enchantment> register(String name, Enchantment enchantment) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.ENCHANTMENT.register(id, enchantment);
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }
}
