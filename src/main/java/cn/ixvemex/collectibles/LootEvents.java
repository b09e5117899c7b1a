package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Player kills: monster coins (configurable rates) + boss coins.
 *
 * Also gives a Warden kill a configurable chance to drop the "回响之心" (echo_heart).
 */
@EventBusSubscriber(modid = "collectibles")
public final class LootEvents {

    private LootEvents() {
    }

    /** Max number of coins a normal (non-boss) monster can drop. */
    private static final int NORMAL_COIN_MAX = 8;

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        // Player deaths never drop coins or the echo heart.
        if (victim instanceof Player) {
            return;
        }
        DamageSource source = event.getSource();
        // Only kills credited to a player count. Kills by mobs, the environment or a null source
        // drop nothing extra.
        if (source == null || !(source.getEntity() instanceof Player)) {
            return;
        }
        Level level = victim.level();
        RandomSource rand = level.getRandom();

        // Warden kill → 回响之心 (config chance).
        if (victim.getType() == EntityType.WARDEN
                && rand.nextFloat() < ModConfigs.wardenEchoHeartChance()) {
            // This roll is independent of the coin roll. The Warden is also a coin boss, so one
            // kill can yield both the heart and boss coins.
            addDrop(event, level, victim, new ItemStack(ModItems.ECHO_HEART.get()));
        }

        // Zero or negative means no coins. A boss min configured as 0 also lands here.
        int amount = rollCoins(victim, rand);
        if (amount <= 0) {
            return;
        }
        // The amount may come back split over several stacks. Empty stacks are skipped, not
        // spawned.
        List<ItemStack> stacks = GoldCoinItem.createStacks(amount);
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                addDrop(event, level, victim, stack);
            }
        }
    }

    /**
     * Random coin amount for a kill, or {@code 0} if nothing drops. Bosses always drop (configured
     * min..max range); normal monsters roll the vanilla-vs-modded chance (then 1..{@link #NORMAL_COIN_MAX}).
     * Mobs that are neither bosses, enemies nor slimes drop nothing.
     */
    private static int rollCoins(LivingEntity victim, RandomSource rand) {
        if (isCoinBoss(victim)) {
            int min = ModConfigs.bossCoinMin();
            int max = ModConfigs.bossCoinMax();
            // Inclusive range: min 5 and max 10 gives 5 + nextInt(6), so 5..10. With max <= min
            // the result is always min, which also covers a reversed config.
            return max <= min ? min : min + rand.nextInt(max - min + 1);
        }
        if ((victim instanceof Enemy) || (victim instanceof Slime)) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
            // An unregistered type or a non-"minecraft" namespace uses the modded-mob rate.
            boolean vanilla = key != null && "minecraft".equals(key.getNamespace());
            double chance = vanilla ? ModConfigs.vanillaMobCoinChance() : ModConfigs.modMobCoinChance();
            // A chance <= 0 never drops. A chance >= 1 always drops, since nextDouble() is below
            // 1.
            if (chance <= 0.0 || rand.nextDouble() >= chance) {
                return 0;
            }
            // nextInt(8) is 0..7, so 1..8 coins.
            return 1 + rand.nextInt(NORMAL_COIN_MAX);
        }
        return 0;
    }

    /** Bosses that drop 金币 on death. */
    private static boolean isCoinBoss(LivingEntity entity) {
        EntityType<?> type = entity.getType();
        return type == EntityType.WARDEN
                || type == EntityType.ENDER_DRAGON
                || type == EntityType.WITHER
                || type == EntityType.ELDER_GUARDIAN;
    }

    private static void addDrop(LivingDropsEvent event, Level level, LivingEntity from, ItemStack stack) {
        // Drops spawn at the victim's position and go into the event list with the vanilla drops.
        event.getDrops().add(new ItemEntity(
                level, from.getX(), from.getY(), from.getZ(), stack));
    }
}
