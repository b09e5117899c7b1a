// Stand-in for Minecraft's LivingEntity: an entity that drops loot when it dies.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Host: death on the server: the kind's drop table is rolled, LivingDropsEvent lets listeners
     * change the drops, and unless it is cancelled they spawn as item entities where the entity died.
     */
    public void die(DamageSource source) {
        if (!(level instanceof ServerLevel server)) return;
        ResourceKey<LootTable> table = getType().getDefaultLootTable();
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : server.getServer().reloadableRegistries().getLootTable(table).getRandomItems(new LootContext(random, table.location())))
            drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) drops.forEach(level::addFreshEntity);
    }
}
