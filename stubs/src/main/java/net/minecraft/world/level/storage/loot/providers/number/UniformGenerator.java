// Stand-in for Minecraft's UniformGenerator: a number provider drawn evenly from min..max.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(float min, float max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(min, max);
    }

    @Override
    public float getFloat(LootContext context) {
        return min + context.getRandom().nextFloat() * (max - min);
    }

    /** An integer of min..max, both ends included. */
    @Override
    public int getInt(LootContext context) {
        int lo = Math.round(min), hi = Math.round(max);
        return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
    }
}
