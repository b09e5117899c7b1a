// Stand-in for Minecraft's LootPool: when all conditions pass, rolls n times a weighted entry.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(String name, NumberProvider rolls, List<LootItemCondition> conditions, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = conditions;
        this.entries = entries;
    }

    public static Builder lootPool() { return new Builder(); }

    public String getName() { return name; }

    public void addRandomItems(Consumer<ItemStack> out, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return;
        // No bonus rolls are added for luck and no pool functions touch the stacks, unlike
        // Minecraft's LootPool.
        for (int n = rolls.getInt(context); n > 0; n--) addRandomItem(out, context);
    }

    private void addRandomItem(Consumer<ItemStack> out, LootContext context) {
        int total = 0;
        // Weights are the raw entry weights clamped at zero, while Minecraft adjusts each by
        // quality times luck and lets entries carry their own conditions.
        for (LootPoolEntryContainer e : entries) total += Math.max(0, e.getWeight());
        if (total == 0) return;
        if (entries.size() == 1) {
            entries.get(0).createItemStack(out, context);
            return;
        }
        int roll = context.getRandom().nextInt(total);
        for (LootPoolEntryContainer e : entries) {
            roll -= Math.max(0, e.getWeight());
            if (roll < 0) {
                e.createItemStack(out, context);
                return;
            }
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0f);
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(name, rolls, List.copyOf(conditions), List.copyOf(entries));
        }
    }
}
