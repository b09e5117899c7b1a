/*
 * Loot condition that passes at random with the configured collectible chance; it is a stateless
 * singleton, so its codec and builder both yield INSTANCE.
 */
package cn.ixvemex.collectibles.loot;

import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.ModLoot;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

public final class UniqueCollectibleCondition implements LootItemCondition {

    public static final UniqueCollectibleCondition INSTANCE = new UniqueCollectibleCondition();

    public static final MapCodec<UniqueCollectibleCondition> CODEC = MapCodec.unit(INSTANCE);

    private UniqueCollectibleCondition() {
    }

    public static LootItemCondition.Builder builder() {
        return () -> INSTANCE;
    }

    @Override
    public LootItemConditionType getType() {
        return ModLoot.UNIQUE_COLLECTIBLE_CHANCE.get();
    }

    @Override
    public boolean test(LootContext context) {
        double chance = ModConfigs.lootCollectibleChance();
        // A chance of zero or below, or an empty LOOTABLE pool, fails outright, so an entry
        // guarded by this condition never goes on with nothing to pick from.
        if (chance <= 0 || CollectibleLootModifier.LOOTABLE.isEmpty()) {
            return false;
        }
        // A chance of 1 or more always passes, since nextFloat stays below 1.
        return context.getRandom().nextFloat() < (float) chance;
    }
}
