/*
 * Checks the mod's additions to loot and drops through a live test server: collectible and key
 * entries in container and archaeology tables, and gold coins and the Echo Heart from mob, boss
 * and player deaths. Each test sets its chances with TestHost.config before start(). roll() then
 * generates a table's items for a given seed, and kill() has the player kill a fresh mob and
 * collects what landed. The archaeology chance only takes effect at a new start, while the
 * container collectible and key chances also change results on a running server. load() runs the
 * loader before each test, and restore() stops the server and resets the config afterwards.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.config;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cn.ixvemex.collectibles.items.CollectibleItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Collectibles and keys in loot tables, coins from mobs and bosses, through the host's loot and kills. */
class LootTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void load() {
        TestHost.load();
    }

    @AfterEach
    void restore() {
        if (server != null) server.stop();
        TestHost.resetConfig();
    }

    /** A fresh server (its loot tables are loaded, and LootTableLoadEvent posted, at its start). */
    private void start() {
        server = TestHost.startServer();
        player = TestHost.login(server, "Player");
        level = player.serverLevel();
    }

    /** What the host's table generates, global loot modifiers included. */
    private List<ItemStack> roll(String path, long seed) {
        ResourceKey<LootTable> key = TestHost.lootTable(path);
        // The LootContext is built from the seed and the table's id, so one seed gives one fixed
        // roll on a given server.
        return server.reloadableRegistries().getLootTable(key).getRandomItems(new LootContext(RandomSource.create(seed), key.location()));
    }

    private static List<ModItems.CollectibleDef> collectibles(List<ItemStack> loot) {
        // Keeps only collectible stacks and maps each one to its definition, one entry per stack.
        return loot.stream().filter(s -> s.getItem() instanceof CollectibleItem).map(s -> ((CollectibleItem) s.getItem()).definition()).toList();
    }

    private static int count(List<ItemStack> loot, Object item) {
        // Sums stack counts, so a drop split over several stacks counts as its total.
        return loot.stream().filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }

    private LivingEntity spawn(EntityType<? extends LivingEntity> type) {
        LivingEntity mob = type.create(level);
        mob.setPos(3, 64, 3);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The item entities lying in the level, taken away. */
    private List<ItemStack> takeDrops() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemEntity item : TestHost.itemEntities(level)) {
            out.add(item.getItem());
            // Discarding each entity keeps the next collection from seeing these drops again.
            item.discard();
        }
        return out;
    }

    /** The player kills a new mob of that type; what dropped. */
    private List<ItemStack> kill(EntityType<? extends LivingEntity> type) {
        // killMob credits the player with the kill, and the coin tests below show that a kill not
        // made by a player drops no coins.
        player.gameMode.killMob(spawn(type));
        return takeDrops();
    }

    private int coins(EntityType<? extends LivingEntity> type) {
        return count(kill(type), ModItems.GOLD_COIN.get());
    }

    @Test
    void containerTablesYieldOneCollectibleWeightedByValueAtChanceOneAndNoneAtZero() {
        // The key chance is 0, so only collectibles are added to the rolls.
        config("lootCollectibleChance", 1.0, "lootKeyChance", 0.0);
        start();
        Map<String, Integer> found = new HashMap<>();
        for (long seed = 0; seed < 3000; seed++) {
            List<ModItems.CollectibleDef> got = collectibles(roll("chests/simple_dungeon", seed));
            // Each roll at chance 1.0 adds exactly one collectible, and it is always a lootable
            // one; the Echo Heart never shows up.
            assertEquals(1, got.size());
            assertTrue(got.get(0).lootable());
            found.merge(got.get(0).id(), 1, Integer::sum);
        }
        assertFalse(found.containsKey("echo_heart"));
        // Weight 60000/value: the Broken Sword (450 -> 133) comes about 11 times as often as the Gem Star (5000 -> 12).
        int sword = found.getOrDefault("broken_sword", 0), star = found.getOrDefault("gem_star", 0);
        // The expected ratio is about 133 / 12 = 11, and the bounds of 6 and 20 leave room for
        // random spread over 3000 rolls.
        assertTrue(star > 0 && sword > 6 * star && sword < 20 * star, sword + " / " + star);

        config("lootCollectibleChance", 0.0);
        // Chance 0.0 takes effect on the running server, and 200 seeds then yield no collectibles.
        for (long seed = 0; seed < 200; seed++) assertEquals(List.of(), collectibles(roll("chests/simple_dungeon", seed)));
    }

    @Test
    void archaeologyTablesGetTheArchaeologyPoolAtItsOwnChance() {
        config("archCollectibleChance", 1.0, "lootCollectibleChance", 1.0);
        start();
        for (long seed = 0; seed < 300; seed++) {
            List<ItemStack> loot = roll("archaeology/desert_pyramid", seed);
            // Both chances are at 1.0, yet the archaeology table draws only from its own pool.
            assertEquals(1, loot.size());  // a brushed block keeps one item: the collectible, not the vanilla find
            List<ModItems.CollectibleDef> got = collectibles(loot);
            assertEquals(1, got.size());  // not the container pool as well
            assertTrue(got.get(0).archaeology(), got.get(0).id());
        }
        // The chance is built into the pool when the table loads: the next start takes the new one.
        config("archCollectibleChance", 0.0);
        start();
        for (long seed = 0; seed < 300; seed++) assertEquals(List.of(), collectibles(roll("archaeology/desert_pyramid", seed)));
    }

    @Test
    void theLootModifierFromTheDataFilesAddsAKeyToContainerLootOnly() {
        // With collectible and coin chances at 0, the key is the only added item that can appear.
        config("lootKeyChance", 1.0, "lootCollectibleChance", 0.0, "vanillaMobCoinChance", 0.0);
        start();
        // Container loot gets exactly one key at 1.0, while a zombie's drops get none.
        assertEquals(1, count(roll("chests/simple_dungeon", 1), ModItems.KEY.get()));
        assertEquals(0, count(kill(EntityType.ZOMBIE), ModItems.KEY.get()));
        config("lootKeyChance", 0.0);
        for (long seed = 0; seed < 200; seed++) assertEquals(0, count(roll("chests/simple_dungeon", seed), ModItems.KEY.get()));
    }

    @Test
    void aChestPlacedWithALootTableYieldsThatLootWhenFirstOpened() {
        // The random lock chance is 0, so the right-click opens the chest instead of locking it.
        config("lootKeyChance", 1.0, "lootCollectibleChance", 1.0, "randomLockChance", 0.0);
        start();
        BlockPos pos = new BlockPos(4, 64, 4);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        var chest = (RandomizableContainerBlockEntity) level.getBlockEntity(pos);
        chest.setLootTable(TestHost.lootTable("chests/simple_dungeon"), 42L);

        // Opening generates the loot into the chest, which then holds one key and exactly one
        // collectible.
        assertEquals(InteractionResult.SUCCESS, TestHost.rightClickBlock(player, pos));
        List<String> inside = contents(chest);
        assertTrue(inside.contains("1 collectibles:key"), inside.toString());
        // Entries look like "1 collectibles:key", so the text after the colon is the item path
        // looked up in the collectibles map.
        assertEquals(1, inside.stream().filter(s -> ModItems.COLLECTIBLES.containsKey(s.substring(s.indexOf(':') + 1))).count());
    }

    private static String describe(ItemStack stack) {
        // Formats a stack as count, a space, then registry id, for example "1 collectibles:key".
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static List<String> contents(RandomizableContainerBlockEntity chest) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++) if (!chest.getItem(i).isEmpty()) out.add(describe(chest.getItem(i)));
        // Sorted so that the contents read the same whatever slots the loot landed in.
        return out.stream().sorted().toList();
    }

    @Test
    void playerKillsOfHostileMobsDropOneToEightCoinsAtTheirOriginsChance() {
        config("vanillaMobCoinChance", 1.0, "modMobCoinChance", 0.0);
        start();
        TreeSet<Integer> amounts = new TreeSet<>();
        // Vanilla mobs are at 1.0 and modded ones at 0.0. Over 200 alternating zombie and slime
        // kills, the smallest amount seen is 1 and the largest 8.
        for (int i = 0; i < 200; i++) amounts.add(coins(i % 2 == 0 ? EntityType.ZOMBIE : EntityType.SLIME));
        assertEquals(1, amounts.first());
        assertEquals(8, amounts.last());
        // The modded ghoul drops no coins while its chance is 0. Swapping the two chances below
        // reverses the outcome for ghoul and zombie.
        assertEquals(0, coins(EntityType.EXAMPLEMOD_GHOUL));

        config("vanillaMobCoinChance", 0.0, "modMobCoinChance", 1.0);
        int ghoul = coins(EntityType.EXAMPLEMOD_GHOUL);
        assertTrue(ghoul >= 1 && ghoul <= 8, "" + ghoul);
        assertEquals(0, coins(EntityType.ZOMBIE));
    }

    @Test
    void passiveMobsPlayerDeathsAndKillsNotByAPlayerDropNoCoins() {
        config("vanillaMobCoinChance", 1.0, "modMobCoinChance", 1.0, "wardenEchoHeartChance", 1.0);
        start();
        // A pig is passive and drops no coins, even at chance 1.0.
        assertEquals(0, coins(EntityType.PIG));
        // A Warden (a boss, which always drops coins, and the Echo Heart at 1.0) killed by a zombie.
        LivingEntity zombie = spawn(EntityType.ZOMBIE);
        // The Warden's death is credited to a zombie, so neither coins nor the Echo Heart drop,
        // although both chances are 1.0.
        spawn(EntityType.WARDEN).die(new DamageSource("mob", zombie, zombie));
        assertEquals(List.of(), takeDrops().stream().filter(s -> s.getItem() == ModItems.GOLD_COIN.get()
                || s.getItem() == ModItems.ECHO_HEART.get()).toList());
        ServerPlayer other = TestHost.login(server, "Other");
        // A player killed by another player leaves no drops at all.
        other.die(new DamageSource("player", player, player));
        assertEquals(List.of(), takeDrops());
    }

    @Test
    void bossesAlwaysDropTheirCoinRangeInStacksOfAtMost64AndTheWardenTheEchoHeart() {
        // The range is 100 to 102 with the Echo Heart at 0. Sixty boss kills, 15 of each of four,
        // show every amount in the range.
        config("bossCoinMin", 100, "bossCoinMax", 102, "wardenEchoHeartChance", 0.0, "vanillaMobCoinChance", 0.0);
        start();
        TreeSet<Integer> amounts = new TreeSet<>();
        for (int i = 0; i < 15; i++)
            for (var boss : List.of(EntityType.WARDEN, EntityType.ENDER_DRAGON, EntityType.WITHER, EntityType.ELDER_GUARDIAN)) {
                List<ItemStack> drops = kill(boss);
                // No stack holds more than 64, so 100 or more coins arrive in several stacks that
                // count() adds up.
                assertTrue(drops.stream().allMatch(s -> s.getCount() <= 64));
                assertEquals(0, count(drops, ModItems.ECHO_HEART.get()));
                amounts.add(count(drops, ModItems.GOLD_COIN.get()));
            }
        assertEquals(List.of(100, 101, 102), List.copyOf(amounts));

        config("wardenEchoHeartChance", 1.0, "bossCoinMin", 200, "bossCoinMax", 150);
        List<ItemStack> warden = kill(EntityType.WARDEN);
        assertEquals(1, count(warden, ModItems.ECHO_HEART.get()));
        // With the minimum of 200 set above the maximum of 150, the Warden drops 200 coins, the
        // minimum.
        assertEquals(200, count(warden, ModItems.GOLD_COIN.get()));
        // At Echo Heart chance 1.0 the Wither still drops none.
        assertEquals(0, count(kill(EntityType.WITHER), ModItems.ECHO_HEART.get()));
    }
}
