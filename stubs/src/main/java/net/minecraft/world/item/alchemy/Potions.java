// Stand-in for Minecraft's Potions: a handful of vanilla brews, registered under minecraft:<id>.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> MUNDANE = register("mundane");
    public static final Holder<Potion> AWKWARD = register("awkward");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision");
    public static final Holder<Potion> SWIFTNESS = register("swiftness");
    public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness");
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness");
    public static final Holder<Potion> HEALING = register("healing");
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing");

    private static Holder<Potion> register(String id) {
        // Each brew here is an empty Potion with no effects, while in Minecraft swiftness, healing
        // and night vision carry their mob effects.
        return BuiltInRegistries.POTION.wrapAsHolder(BuiltInRegistries.POTION.register(ResourceLocation.withDefaultNamespace(id), new Potion()));
    }

    private Potions() {
    }
}
