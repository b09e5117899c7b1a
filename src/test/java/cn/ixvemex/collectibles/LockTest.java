/*
 * Exercises container locks against a live test server. It covers placing locks with the lock
 * item, opening locked containers with keys that wear out, the survival-only guard on breaking,
 * and random locks rolled for loot containers on first open or on server ticks. It also covers
 * client sync of locked positions, plate rendering and persistence across restarts. Most tests
 * call start() to get a server, a player at the origin, its level and that level's LockStore, and
 * they check both the store and ClientLocks so that server and client agree. restore() runs after
 * each test because the config and ClientLocks are static state shared between tests.
 */
package cn.ixvemex.collectibles;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.ixvemex.collectibles.client.ClientLocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LockTest {
    /**
     * The vanilla dungeon loot table, set on containers that the random-lock tests need to count
     * as unopened loot.
     */
    private static final ResourceKey<LootTable> DUNGEON = TestHost.lootTable("chests/simple_dungeon");
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerLevel level;
    private LockStore store;

    /**
     * The helpers below all read these fields, so each test that uses them calls this first. The
     * player stands at 0.5, 64, 0.5, which is the camera the plate test measures from.
     */
    private void start() {
        server = TestHost.startServer();
        player = TestHost.login(server, "Player");
        player.setPos(0.5, 64, 0.5);
        level = player.serverLevel();
        store = LockStore.get(level);
    }

    @AfterEach
    void restore() {
        TestHost.resetConfig();
        // Stops whichever server the test last assigned, including one replaced by restartServer.
        if (server != null) server.stop();
        // Empties the client lock lists of both dimensions the tests use, so locks synced in one
        // test do not show up in the next.
        ClientLocks.replace("minecraft:overworld", List.of());
        ClientLocks.replace("minecraft:the_nether", List.of());
    }

    private static BlockPos at(int x, int z) { return new BlockPos(x, 64, z); }

    private void hold(Item item) { player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item)); }

    private InteractionResult rightClick(BlockPos pos) { return TestHost.rightClickBlock(player, pos); }

    /**
     * A sneaking right-click with a lock in hand places a lock. Sneaking is turned off again so
     * that later plain right-clicks open the container.
     */
    private void lockWithItem(BlockPos pos) {
        hold(ModItems.LOCK.get());
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, rightClick(pos));
        player.setShiftKeyDown(false);
    }

    /** A double chest facing north (left half at pos, right half east of it), set by the world, not a player. */
    private BlockPos doubleChest(BlockPos pos, boolean loot) {
        var state = Blocks.CHEST.defaultBlockState();
        level.setBlockAndUpdate(pos, state.setValue(ChestBlock.TYPE, ChestType.LEFT));
        level.setBlockAndUpdate(pos.relative(Direction.EAST), state.setValue(ChestBlock.TYPE, ChestType.RIGHT));
        // Each half is its own block entity, so the loot table is set on both halves.
        if (loot) { setLoot(pos); setLoot(pos.relative(Direction.EAST)); }
        // Returns the right half, one block east of pos, so callers can address both halves.
        return pos.relative(Direction.EAST);
    }

    /**
     * A fixed seed of 7 makes the generated loot the same on every run. The cast holds for the
     * chests and barrels it is called on.
     */
    private void setLoot(BlockPos pos) { ((RandomizableContainerBlockEntity) level.getBlockEntity(pos)).setLootTable(DUNGEON, 7L); }

    /**
     * Drains every pending message and returns the newest, which discards earlier ones such as
     * lock confirmations.
     */
    private String lastMessage() { List<String> m = TestHost.takeMessages(player); return m.get(m.size() - 1); }

    /**
     * The pitch of the last sound the level recorded. The tests expect 1.0 for an applied lock and
     * 0.5 for a locked refusal.
     */
    private float lastPitch() { return level.sounds.get(level.sounds.size() - 1).pitch(); }

    private boolean clientLocked(BlockPos pos) { return ClientLocks.isLocked("minecraft:overworld", pos); }

    @Test
    void sneakingWithALockLocksChestsBarrelsAndShulkerBoxesOnly() {
        start();
        BlockPos left = at(2, 2), right = doubleChest(left, false);
        // Locking the right half locks both halves, in the store and on the client, and uses up
        // the lock item.
        lockWithItem(right);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals("[actionbar] Lock applied", lastMessage());
        assertEquals(1.0f, lastPitch());
        for (BlockPos p : List.of(left, right)) assertTrue(store.isLocked(p) && clientLocked(p), p.toString());
        for (Block block : List.of(Blocks.BARREL, Blocks.SHULKER_BOX)) {
            BlockPos pos = at(5, block == Blocks.BARREL ? 0 : 3);
            level.setBlockAndUpdate(pos, block.defaultBlockState());
            lockWithItem(pos);
            assertEquals("[actionbar] Lock applied", lastMessage());
            assertTrue(store.isLocked(pos) && clientLocked(pos), block.toString());
        }
        // These blocks are not chests, barrels or shulker boxes. The sneak click passes, keeps the
        // lock in hand and locks nothing, and a plain click then opens a menu on the block's own
        // entity.
        for (Block block : List.of(Blocks.FURNACE, Blocks.BREWING_STAND, Blocks.DISPENSER, Blocks.HOPPER)) {
            BlockPos pos = at(-3, 0);
            level.setBlockAndUpdate(pos, block.defaultBlockState());
            hold(ModItems.LOCK.get());
            player.setShiftKeyDown(true);
            assertEquals(InteractionResult.PASS, rightClick(pos), block.toString());
            player.setShiftKeyDown(false);
            assertFalse(store.isLocked(pos));
            assertFalse(player.getMainHandItem().isEmpty());
            assertEquals(InteractionResult.SUCCESS, rightClick(pos));
            assertSame(level.getBlockEntity(pos), ((ChestMenu) player.containerMenu).getContainers().get(0));
            player.gameMode.closeContainer();
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        // The refused blocks sent no messages, because the earlier lock confirmations were already
        // drained by lastMessage.
        assertTrue(TestHost.takeMessages(player).isEmpty());
    }

    @Test
    void aLockedContainerOpensOnlyWithAKeyWhichUnlocksBothHalvesAndWearsOut() {
        start();
        BlockPos left = at(2, 2), right = doubleChest(left, false);
        lockWithItem(left);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand a locked chest refuses to open from either half, and the player stays
        // on the inventory menu.
        assertEquals(InteractionResult.FAIL, rightClick(right));
        assertEquals("[actionbar] It's locked! You need a key to open it", lastMessage());
        assertSame(player.inventoryMenu, player.containerMenu);

        // A key's uses follow the keyDurability setting (default 64).
        assertEquals(64, new ItemStack(ModItems.KEY.get()).getMaxDamage());
        // Only stacks created after this change get 3 uses, and the tooltip reports them.
        TestHost.config("keyDurability", 3);
        ItemStack key = new ItemStack(ModItems.KEY.get());
        assertTrue(CoinScreenTest.tooltip(key).contains("Uses left: 3"));
        player.setItemInHand(InteractionHand.MAIN_HAND, key);
        // A key click unlocks rather than opens, so the player stays on the inventory menu. Both
        // halves are unlocked, the key takes 1 damage, and the lock item comes back into the
        // inventory.
        assertEquals(InteractionResult.SUCCESS, rightClick(right));
        assertEquals("[actionbar] Unlocked", lastMessage());
        assertSame(player.inventoryMenu, player.containerMenu);
        for (BlockPos p : List.of(left, right)) assertFalse(store.isLocked(p) || clientLocked(p));
        assertEquals(1, key.getDamageValue());
        assertEquals(1, player.getInventory().items.stream().filter(s -> s.is(ModItems.LOCK.get())).count());

        // With a full inventory the refunded lock is dropped.
        TestHost.fillInventory(player);
        lockWithItem(left);
        player.setItemInHand(InteractionHand.MAIN_HAND, key);
        // Second use of the key. The refunded lock finds no free slot, so it is found among the
        // item entities in the level.
        rightClick(left);
        assertFalse(store.isLocked(left) || store.isLocked(right));
        assertTrue(TestHost.itemEntities(level).stream().anyMatch(e -> e.getItem().is(ModItems.LOCK.get())));

        // The third unlock spends the key's last use and breaks it.
        lockWithItem(left);
        player.setItemInHand(InteractionHand.MAIN_HAND, key);
        rightClick(left);
        // With 3 uses, the third unlock brings the damage to 3, equal to the max, and the stack
        // empties in place; the broken-key message is among those sent.
        assertTrue(key.isEmpty());
        assertTrue(TestHost.takeMessages(player).contains("[actionbar] Your key broke!"));
        assertFalse(store.isLocked(left));

        // Creative players spend no key use.
        lockWithItem(left);
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        ItemStack fresh = new ItemStack(ModItems.KEY.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, fresh);
        rightClick(left);
        assertFalse(store.isLocked(left));
        assertEquals(0, fresh.getDamageValue());
    }

    @Test
    void onlySurvivalPlayersCannotStartBreakingALockedContainer() {
        start();
        BlockPos pos = at(3, 0);
        level.setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        lockWithItem(pos);
        // Drains the lock confirmation so that lastMessage returns the refusal alone.
        TestHost.takeMessages(player);
        // In survival the break does not start, the locked message is sent, and the refusal sound
        // plays at pitch 0.5.
        assertFalse(player.gameMode.startDestroyBlock(pos));
        assertEquals("[actionbar] It's locked! You need a key to open it", lastMessage());
        assertEquals(0.5f, lastPitch());
        // A spectator's attempt sends no message, while a creative player breaks the barrel
        // outright and leaves air.
        player.gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        player.gameMode.startDestroyBlock(pos);
        assertTrue(TestHost.takeMessages(player).isEmpty());
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        assertTrue(player.gameMode.startDestroyBlock(pos));
        assertTrue(level.getBlockState(pos).isAir());
    }

    @Test
    void anUnopenedLootChestRollsOnceOnItsFirstOpen() {
        start();
        // At chance 1.0 the first opening of an unopened loot chest locks it, and both halves are
        // marked rolled and locked on the server and the client.
        ModConfigs.setRandomLockChance(1.0);
        BlockPos left = at(2, 2), right = doubleChest(left, true);
        assertEquals(InteractionResult.FAIL, rightClick(right));
        assertEquals("[actionbar] This container is randomly locked! Find a key to open it", lastMessage());
        for (BlockPos p : List.of(left, right)) assertTrue(store.isLocked(p) && store.hasRolled(p) && clientLocked(p));

        // At 0.0 a loot chest opens, and is marked rolled: it does not roll at 1.0 later.
        ModConfigs.setRandomLockChance(0.0);
        BlockPos other = doubleChest(at(2, 6), true);
        assertEquals(InteractionResult.SUCCESS, rightClick(other));
        assertTrue(store.hasRolled(other) && store.hasRolled(other.relative(Direction.WEST)));
        // Giving the rolled chest a new loot table and raising the chance to 1.0 still does not
        // lock it, because the rolled mark outlasts the new table.
        ModConfigs.setRandomLockChance(1.0);
        setLoot(other);
        rightClick(other);
        assertFalse(store.isLocked(other));

        // A player-placed loot chest, or one whose loot was already generated, does not lock either.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        // The chest here is placed by the player, and the barrel below gets no loot table. Each
        // one opens normally and is still marked rolled.
        player.gameMode.placeBlock(at(-3, 0), Direction.NORTH);
        setLoot(at(-3, 0));
        level.setBlockAndUpdate(at(-3, 4), Blocks.BARREL.defaultBlockState());
        for (BlockPos p : List.of(at(-3, 0), at(-3, 4))) {
            assertEquals(InteractionResult.SUCCESS, rightClick(p));
            assertFalse(store.isLocked(p));
            assertTrue(store.hasRolled(p));
        }
    }

    @Test
    void loadedChunksRollTheirLootContainersOnServerTicks() {
        start();
        ModConfigs.setRandomLockChance(1.0);
        // Block x 70 and 72 fall in chunk 4 (70 >> 4 = 4), x 95 in chunk 5, and its east partner
        // at x 96 in chunk 6. All of them lie in chunk row z 4, since 70 >> 4 = 4.
        BlockPos barrel = at(70, 70), placed = at(72, 70), half = at(95, 70);
        level.setBlockAndUpdate(barrel, Blocks.BARREL.defaultBlockState());
        setLoot(barrel);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        player.gameMode.placeBlock(placed, Direction.NORTH);
        setLoot(placed);
        // A double chest across the border of chunks 5 and 6; chunk 6 is not loaded at the roll.
        var state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH);
        level.setBlockAndUpdate(half, state.setValue(ChestBlock.TYPE, ChestType.RIGHT));
        level.setBlockAndUpdate(half.relative(Direction.EAST), state.setValue(ChestBlock.TYPE, ChestType.LEFT));
        setLoot(half);
        setLoot(half.relative(Direction.EAST));
        // Unloading chunks 4 to 6 and reloading only 4 and 5 queues their containers for a roll on
        // the next tick, while chunk 6 stays unloaded.
        for (int x = 4; x <= 6; x++) level.getChunkSource().unload(x, 4);
        level.getChunkSource().getChunk(4, 4, true);
        level.getChunkSource().getChunk(5, 4, true);
        server.tick();
        assertTrue(store.isLocked(barrel) && store.hasRolled(barrel) && clientLocked(barrel));
        // The player-placed chest is neither locked nor marked rolled. The half in chunk 5 has not
        // rolled yet because its partner's chunk is not loaded.
        assertFalse(store.isLocked(placed) || store.hasRolled(placed));
        assertFalse(store.hasRolled(half) || store.isLocked(half));

        // Once chunk 6 loads, both halves roll and lock within 20 ticks, and the client receives
        // the east half's lock.
        level.getChunkSource().getChunk(6, 4, true);
        TestHost.ticks(server, 20);
        assertTrue(store.isLocked(half) && store.isLocked(half.relative(Direction.EAST)) && clientLocked(half.relative(Direction.EAST)));

        // A chunk still queued when the server stops goes with its level: the next server's ticks leave it alone.
        BlockPos late = at(100, 100);
        // Block 100, 100 lies in chunk 6, 6, since 100 >> 4 = 6, which is the chunk reloaded just
        // before the restart.
        level.setBlockAndUpdate(late, Blocks.BARREL.defaultBlockState());
        setLoot(late);
        level.getChunkSource().unload(6, 6);
        level.getChunkSource().getChunk(6, 6, true);
        server = TestHost.restartServer(server);
        server.tick();
        assertFalse(store.hasRolled(late));
    }

    @Test
    void aDimensionChangeSendsTheNewLevelsLocksToTheClient() {
        // Sets up the server by hand instead of through start(), so that both levels hold their
        // locks before the player logs in.
        server = TestHost.startServer();
        level = server.overworld();
        level.setBlockAndUpdate(at(1, 1), Blocks.BARREL.defaultBlockState());
        LockStore.get(level).lock(at(1, 1));
        ServerLevel nether = server.getLevel(Level.NETHER);
        nether.setBlockAndUpdate(at(4, 4), Blocks.CHEST.defaultBlockState());
        LockStore.get(nether).lock(at(4, 4));
        player = TestHost.login(server, "Player");
        player.gameMode.changeDimension(nether);
        assertEquals(Set.of("4,64,4"), ClientLocks.current());  // the nether's, not the overworld's
    }

    /** The body quads drawn this frame, each by the point its plate is centred on (in world coordinates). */
    private List<MultiBufferSource.Vertex[]> frame() {
        // Only buffers drawn with the entity_translucent type count as plate bodies. The glow
        // layer is drawn as eyes and is counted separately by the test.
        Minecraft.getInstance().renderFrame(-1, -1);
        return Minecraft.getInstance().renderBuffers().bufferSource().drawn.stream()
                .filter(b -> b.type().name().equals("entity_translucent"))
                .map(b -> b.vertices().toArray(MultiBufferSource.Vertex[]::new)).toList();
    }

    @Test
    void lockPlatesAreDrawnOnLockedContainersNearTheCamera() {
        start();
        var chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST);
        level.setBlockAndUpdate(at(3, 0), chest);
        var east = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.EAST);
        level.setBlockAndUpdate(at(-3, 0), east.setValue(ChestBlock.TYPE, ChestType.LEFT));
        level.setBlockAndUpdate(at(-3, 1), east.setValue(ChestBlock.TYPE, ChestType.RIGHT));
        level.setBlockAndUpdate(at(0, 5), Blocks.SHULKER_BOX.defaultBlockState());
        level.setBlockAndUpdate(at(40, 0), Blocks.BARREL.defaultBlockState());
        // All four containers are locked with the item. The barrel at x 40 is 40 blocks from the
        // player, beyond the 32-block range, so it gets no plate.
        for (BlockPos p : List.of(at(3, 0), at(-3, 0), at(0, 5), at(40, 0))) lockWithItem(p);

        // Plate centre and normal: the chest's west side, the double chest's east side at its middle,
        // the shulker box's side toward the camera (north); the barrel is beyond 32 blocks.
        Map<Vec3, Direction> expected = Map.of(new Vec3(3.0585, 64.34, 0.5), Direction.WEST,
                new Vec3(-2.0585, 64.34, 1.0), Direction.EAST, new Vec3(0.5, 64.52, 4.996), Direction.NORTH);
        // The eye position of the player at 0.5, 64, 0.5 with an eye height of 1.62. Vertex
        // positions are drawn relative to it.
        Vec3 cam = new Vec3(0.5, 64 + 1.62, 0.5);
        List<MultiBufferSource.Vertex[]> plates = frame();
        // One plate each for the single chest, the double chest and the shulker box.
        assertEquals(3, plates.size());
        for (MultiBufferSource.Vertex[] q : plates) {
            // Each plate buffer holds 8 vertices. The first four give its centre and outward
            // normal, and the last four form the reverse side with the opposite normal.
            assertEquals(8, q.length);
            double x = 0, y = 0, z = 0;
            // Averaging the first four corners gives the centre relative to the camera. Adding the
            // camera position then turns it into world coordinates.
            for (int i = 0; i < 4; i++) { x += q[i].x / 4; y += q[i].y / 4; z += q[i].z / 4; }
            Vec3 centre = new Vec3(x + cam.x, y + cam.y, z + cam.z);
            // A squared distance under 1e-6 means the centre lies within 0.001 of an expected
            // point.
            Direction face = expected.entrySet().stream().filter(e -> e.getKey().distanceToSqr(centre) < 1e-6)
                    .findFirst().orElseThrow(() -> new AssertionError("plate at " + centre)).getValue();
            assertEquals(face.getStepX(), q[0].nx, 1e-5);
            assertEquals(face.getStepZ(), q[0].nz, 1e-5);
            assertEquals(-face.getStepX(), q[4].nx, 1e-5);
            assertEquals(-face.getStepZ(), q[4].nz, 1e-5);
        }
        // Each plate also draws one layer in the eyes render type, three in all.
        assertEquals(3, Minecraft.getInstance().renderBuffers().bufferSource().drawn.stream()
                .filter(b -> b.type().name().equals("eyes")).count());

        // With lockOverlay off, a frame draws no plates at all.
        TestHost.config("lockOverlay", false);
        assertTrue(frame().isEmpty());
    }

    @Test
    void lockDataSurvivesAServerRestart() {
        start();
        // Chance 0.0, so opening the second barrel marks it rolled without locking it.
        ModConfigs.setRandomLockChance(0.0);
        level.setBlockAndUpdate(at(3, 0), Blocks.BARREL.defaultBlockState());
        lockWithItem(at(3, 0));
        level.setBlockAndUpdate(at(3, 3), Blocks.BARREL.defaultBlockState());
        rightClick(at(3, 3));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        player.gameMode.placeBlock(at(3, 6), Direction.NORTH);
        // restartServer returns a new server, so the store is fetched again from its overworld.
        // The locked, rolled and placed marks each survive, and none of them spreads to the other
        // positions.
        server = TestHost.restartServer(server);
        LockStore again = LockStore.get(server.overworld());
        assertTrue(again.isLocked(at(3, 0)) && again.hasRolled(at(3, 3)) && again.isPlaced(at(3, 6)));
        assertFalse(again.isLocked(at(3, 3)) || again.hasRolled(at(3, 0)));
    }
}
