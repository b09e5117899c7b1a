// Stand-in for Minecraft's Potions: a handful of vanilla brews, registered under minecraft:<id>.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Potions {
    public static final Holder<Potion> WATER = register("water", "water");
    public static final Holder<Potion> MUNDANE = register("mundane", "mundane");
    public static final Holder<Potion> AWKWARD = register("awkward", "awkward");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision", "night_vision");
    public static final Holder<Potion> SWIFTNESS = register("swiftness", "swiftness");
    public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness", "swiftness");
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness", "swiftness");
    public static final Holder<Potion> HEALING = register("healing", "healing");
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing", "healing");

    private static Holder<Potion> register(String id, String name) {
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        return BuiltInRegistries.POTION.wrapAsHolder(BuiltInRegistries.POTION.register(rl, new Potion(name)));
    }

    private Potions() {
    }
}
