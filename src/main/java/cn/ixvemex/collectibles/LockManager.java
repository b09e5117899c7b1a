/*
 * Rolls random locks on loot containers and enforces locks when players click containers, for each
 * server level. Chunk loads put chunk positions into a per-level queue. Each server tick drains up
 * to 64 queued chunks per level and rolls their loot containers. Double-chest halves whose partner
 * chunk is not loaded yet wait in a retry set that is rechecked every 20 ticks. Right-clicks
 * unlock with a key, apply a lock item, or roll on first open, and left-clicks on locked
 * containers are cancelled. All decisions are stored in the level's LockStore, and every change
 * goes to clients through LockStore.syncDelta.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.KeyItem;
import cn.ixvemex.collectibles.items.LockItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server logic: deferred random-lock rolls, lock/unlock interaction and
 * enforcement. A double chest rolls, locks and opens as one unit.
 */
@EventBusSubscriber(modid = "collectibles")
public final class LockManager {

    /**
     * Everything here is static event handling and static state, so the class is never
     * instantiated.
     */
    private LockManager() {}

    /** Chunks processed per level per tick. */
    private static final int SCAN_BUDGET_PER_LEVEL = 64;

    /** Pending-chunk backlog cap per level; new arrivals beyond it are dropped. */
    private static final int PENDING_CAP = 8192;

    /** Per-level retry-set cap; new retries beyond it are dropped. */
    private static final int RETRY_CAP = 4096;

    /** Backlog of chunks awaiting rolls, per level (FIFO). */
    private static final Map<ServerLevel, ArrayDeque<ChunkPos>> PENDING = new IdentityHashMap<>();

    /** Positions deferred because their partner chunk wasn't loaded yet. */
    private static final Map<ServerLevel, LinkedHashSet<BlockPos>> RETRY = new IdentityHashMap<>();

    /**
     * Counts drain calls; it is incremented before the modulo test, so the first retry pass runs
     * on the 20th call and then on every 20th call after that.
     */
    private static long tickCount;

    /**
     * True if the container still has a loot table and no Lootr opener has been
     * recorded for it.
     */
    private static boolean isUnopenedLoot(Level level, BlockPos pos, HolderLookup.Provider registries) {
        // Reads the block entity's saved NBT because the loot-table and opener markers are checked
        // as tag keys rather than through getters.
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof RandomizableContainerBlockEntity)) return false;
        CompoundTag tag = be.saveWithoutMetadata(registries);
        // A LootTable string that is still present means the loot has not been generated yet;
        // containers without one count as opened.
        if (!tag.contains("LootTable", Tag.TAG_STRING)) return false;
        // An opener list that is absent or empty both count as unopened, so a container with one
        // recorded opener is no longer eligible.
        return !tag.contains("LootrOpeners", Tag.TAG_LIST) || tag.getList("LootrOpeners", Tag.TAG_COMPOUND).isEmpty();
    }

    /**
     * Lockable means a randomizable container that is not a furnace, brewing stand, dispenser or
     * hopper; the right-click lock-item path uses it to decide whether to apply a lock.
     */
    public static boolean isLockableStorage(BlockEntity be) {
        if (!(be instanceof RandomizableContainerBlockEntity)) return false;
        return !(be instanceof AbstractFurnaceBlockEntity
                || be instanceof BrewingStandBlockEntity
                || be instanceof DispenserBlockEntity
                || be instanceof HopperBlockEntity);
    }

    /**
     * The 1-or-2-element set covering a container and its adjacent chest half,
     * derived from the current block state.
     */
    private static Set<BlockPos> pair(Level level, BlockPos pos) {
        // The LinkedHashSet keeps the clicked or scanned position first, and membership is
        // deduplicated by BlockPos equality.
        LinkedHashSet<BlockPos> out = new LinkedHashSet<>();
        out.add(pos);
        BlockState state = level.getBlockState(pos);
        // A double chest is followed through its connected direction; for example, a half at
        // (10,64,5) connected east gives the partner (11,64,5).
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            // The partner is added only if it is also a chest block, so a dangling half yields a
            // one-element set.
            if (level.getBlockState(partner).getBlock() instanceof ChestBlock) {
                out.add(partner);
            }
        }
        return out;
    }

    // ---- Random-lock rolls -------------------------------------------------

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk)) return;
        // only full chunks are queued
        ArrayDeque<ChunkPos> queue = PENDING.computeIfAbsent(level, l -> new ArrayDeque<>());
        // When 8192 chunks are already queued, the chunk is dropped; its containers can then only
        // be rolled by the first-open path in onRightClickBlock.
        if (queue.size() < PENDING_CAP) queue.addLast(event.getChunk().getPos());
    }

    /** An unloaded level takes its backlog and retries with it; its chunks queue again when it loads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        PENDING.remove(event.getLevel());
        RETRY.remove(event.getLevel());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only player placements are marked, so containers from world generation or other placers
        // stay eligible for rolls.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Any Container is marked, not only lockable storage, and tryRoll and the first-open roll
        // both skip marked positions.
        if (sl.getBlockEntity(event.getPos()) instanceof Container) {
            // containers placed by players are never random-locked
            LockStore.get(sl).markPlaced(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Rolling runs after each server tick, so the chunk scan and lock writes stay out of the
        // chunk-load event itself.
        drain();
    }

    /**
     * One tick of rolling: drains up to {@link #SCAN_BUDGET_PER_LEVEL} chunks per
     * level from the backlog, and every 20 ticks retries deferred positions.
     */
    public static void drain() {
        tickCount++;
        if (!PENDING.isEmpty()) drainPending();
        if (tickCount % 20 == 0 && !RETRY.isEmpty()) drainRetry();
    }

    /**
     * Walks every level's queue through an explicit iterator so that fully drained levels can be
     * removed during the loop.
     */
    private static void drainPending() {
        for (Iterator<Map.Entry<ServerLevel, ArrayDeque<ChunkPos>>> it = PENDING.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ServerLevel, ArrayDeque<ChunkPos>> entry = it.next();
            ServerLevel level = entry.getKey();
            ArrayDeque<ChunkPos> queue = entry.getValue();
            // The store is fetched once per level per pass and shared by every tryRoll call for
            // that level.
            LockStore store = LockStore.get(level);
            // Collects the keys of newly locked positions so that each level sends at most one
            // delta packet per tick.
            List<String> added = new ArrayList<>();
            List<BlockPos> deferred = new ArrayList<>();

            int budget = SCAN_BUDGET_PER_LEVEL;
            ChunkPos chunkPos;
            // The budget is decremented before each poll, so chunks skipped because they were
            // unloaded also use up part of the 64.
            while (budget-- > 0 && (chunkPos = queue.pollFirst()) != null) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
                if (chunk == null) continue; // unloaded since enqueue
                // Only randomizable containers are handed to tryRoll, which does the eligibility
                // checks.
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof RandomizableContainerBlockEntity) {
                        tryRoll(level, store, be.getBlockPos(), added, deferred);
                    }
                }
            }

            // Deferred positions go into RETRY only after the scan, and addRetry touches RETRY,
            // never PENDING, so the PENDING iterator stays valid.
            for (BlockPos pos : deferred) addRetry(level, pos);

            // An empty queue loses its map entry, so drain skips drainPending once every level is
            // caught up.
            if (queue.isEmpty()) it.remove();
            if (!added.isEmpty()) LockStore.syncDelta(level, added, List.of());
        }
    }

    private static void drainRetry() {
        for (Iterator<Map.Entry<ServerLevel, LinkedHashSet<BlockPos>>> it = RETRY.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ServerLevel, LinkedHashSet<BlockPos>> entry = it.next();
            ServerLevel level = entry.getKey();
            LinkedHashSet<BlockPos> retry = entry.getValue();
            LockStore store = LockStore.get(level);
            List<String> added = new ArrayList<>();
            List<BlockPos> deferred = new ArrayList<>();

            Iterator<BlockPos> posIt = retry.iterator();
            while (posIt.hasNext()) {
                BlockPos pos = posIt.next();
                // Drops positions that were already decided or no longer hold a randomizable
                // container, because they will never need a roll.
                if (store.hasRolled(pos) || store.isLocked(pos)
                        || !(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity)) {
                    posIt.remove();
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                    BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
                    // Leaves the position in the set for the next pass 20 ticks later while the
                    // partner chunk is still unloaded.
                    if (!isChunkLoaded(level, partner)) continue; // wait again
                }
                // The position is removed before tryRoll runs; if it defers again, it goes to the
                // local deferred list, because adding it to this set mid-iteration would break the
                // iterator.
                posIt.remove();
                tryRoll(level, store, pos, added, deferred); // may defer again
            }

            // Re-adds the positions that were deferred again into the same per-level set before
            // the emptiness check below, so their level entry is kept.
            for (BlockPos pos : deferred) addRetry(level, pos);
            if (!added.isEmpty()) LockStore.syncDelta(level, added, List.of());
            if (retry.isEmpty()) it.remove();
        }
    }

    /**
     * Newly seen levels get a set on demand, and the cap of 4096 silently drops further retries.
     */
    private static void addRetry(ServerLevel level, BlockPos pos) {
        LinkedHashSet<BlockPos> retry = RETRY.computeIfAbsent(level, l -> new LinkedHashSet<>());
        // Stores an immutable copy because the position outlives this call inside the set.
        if (retry.size() < RETRY_CAP) retry.add(pos.immutable());
    }

    /**
     * Results are written only into the caller's added and deferred lists, so callers can batch
     * syncing and retries after iterating.
     */
    private static void tryRoll(ServerLevel level, LockStore store, BlockPos pos,
                                List<String> added, List<BlockPos> deferred) {
        // A position that already had its roll or is already locked is finished, and tryRoll
        // leaves it alone.
        if (store.hasRolled(pos) || store.isLocked(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            // A double-chest half whose partner chunk is not loaded is deferred untouched, so the
            // pair is judged only when both halves can be read.
            if (!isChunkLoaded(level, partner)) {
                deferred.add(pos.immutable());
                return;
            }
        }
        Set<BlockPos> pair = pair(level, pos);
        // every member must be unplaced, unopened loot, unrolled and unlocked
        for (BlockPos p : pair) {
            if (store.isPlaced(p) || !isUnopenedLoot(level, p, level.registryAccess())
                    || store.hasRolled(p) || store.isLocked(p)) {
                return;
            }
        }
        // mark both members rolled before locking either
        for (BlockPos p : pair) store.markRolled(p);
        // One draw decides the whole pair; with a chance of 0.25, a nextFloat of 0.1 locks and 0.3
        // does not, a chance of 0 never locks, and a chance of 1 always locks.
        if (level.getRandom().nextFloat() < (float) ModConfigs.randomLockChance()) {
            // Only positions that were not already locked are reported, so the delta never repeats
            // an existing lock.
            for (BlockPos p : pair) if (store.lock(p)) added.add(LockStore.key(p));
        }
    }

    private static boolean isChunkLoaded(ServerLevel level, BlockPos pos) {
        // Shifting by 4 gives the chunk coordinate, so x=17 maps to chunk 1 and x=-1 maps to chunk
        // -1; getChunkNow only looks at loaded chunks.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    // ---- Interaction: lock items / key unlock / random-lock on open --------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        BlockEntity be = sl.getBlockEntity(event.getPos());
        // Any container is checked for locks, not only lockable storage, so locks on any position
        // are enforced here.
        if (!(be instanceof Container)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = event.getItemStack();
        Set<BlockPos> pair = pair(sl, event.getPos());
        LockStore store = LockStore.get(sl);
        boolean isLocked = false;
        // One locked half locks the whole pair, so clicking the unlocked half of a double chest is
        // blocked too.
        for (BlockPos p : pair) if (store.isLocked(p)) { isLocked = true; break; }

        if (isLocked) {
            // Cancelling stops the container from opening whether or not the player holds a key.
            event.setCanceled(true);
            if (held.is(ModItems.KEY.get())) {
                KeyItem.useOnce(player, held, event.getHand());
                List<String> removed = new ArrayList<>();
                // Unlocks every half of the pair but refunds a single lock item, which matches the
                // single item consumed when a pair is locked; a random lock, which consumed no
                // item, also refunds one.
                for (BlockPos p : pair) if (store.unlock(p)) removed.add(LockStore.key(p));
                ItemStack refund = new ItemStack(ModItems.LOCK.get());
                // If the inventory has no room, the refund is dropped at the player instead of
                // being lost.
                if (!player.getInventory().add(refund)) player.drop(refund, false);
                chime(sl, event.getPos(), 1.2f);
                player.displayClientMessage(Component.translatable("collectibles.lock.unlocked"), true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                LockStore.syncDelta(sl, List.of(), removed);
            } else {
                chime(sl, event.getPos(), 0.6f);
                player.displayClientMessage(Component.translatable("collectibles.lock.locked"), true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
            return;
        }

        // Lock item + sneaking applies a lock to lockable storage; furnaces,
        // brewing stands, dispensers and hoppers are excluded.
        if (held.getItem() instanceof LockItem && player.isShiftKeyDown()) {
            // Returning without cancelling lets excluded containers open normally, and it also
            // skips the first-open roll below for this click.
            if (!isLockableStorage(be)) return; // let furnaces etc. open normally
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            List<String> added = new ArrayList<>();
            // Neither half is locked at this point, so every key in the pair is added and one item
            // is consumed for the whole pair.
            for (BlockPos p : pair) if (store.lock(p)) added.add(LockStore.key(p));
            held.shrink(1);
            chime(sl, event.getPos(), 1.0f);
            player.displayClientMessage(Component.translatable("collectibles.lock.applied"), true);
            LockStore.syncDelta(sl, added, List.of());
            return;
        }

        // Random-lock on first open; the roll covers the whole pair.
        if (be instanceof RandomizableContainerBlockEntity) {
            boolean anyRolled = false;
            for (BlockPos p : pair) if (store.hasRolled(p)) { anyRolled = true; break; }
            // If any half has already been rolled, the pair never rolls again, even if only the
            // partner was rolled during the chunk scan.
            if (anyRolled) return;
            // a placed member makes the whole pair immune
            boolean eligible = true;
            for (BlockPos p : pair) if (store.isPlaced(p)) { eligible = false; break; }
            // Unlike tryRoll, the loot check here covers only the clicked position, while the
            // placed check covers every half.
            eligible = eligible && isUnopenedLoot(sl, event.getPos(), sl.registryAccess());
            // The pair is marked rolled whether or not it was eligible or lost the draw, so each
            // pair gets at most one roll on open.
            for (BlockPos p : pair) store.markRolled(p);
            // On a failed draw the event is left uncancelled and the container opens as usual.
            if (eligible && sl.getRandom().nextFloat() < (float) ModConfigs.randomLockChance()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                List<String> added = new ArrayList<>();
                for (BlockPos p : pair) if (store.lock(p)) added.add(LockStore.key(p));
                chime(sl, event.getPos(), 0.6f);
                player.displayClientMessage(Component.translatable("collectibles.lock.random"), true);
                LockStore.syncDelta(sl, added, List.of());
            }
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Creative and spectator players are exempt, so they can still break locked containers.
        if (player.isCreative() || player.isSpectator()) return;
        if (!(sl.getBlockEntity(event.getPos()) instanceof Container)) return;
        LockStore store = LockStore.get(sl);
        boolean isLocked = false;
        for (BlockPos p : pair(sl, event.getPos())) if (store.isLocked(p)) { isLocked = true; break; }
        if (isLocked) {
            // Cancelling the left-click stops a survival player from mining a locked container.
            event.setCanceled(true);
            chime(sl, event.getPos(), 0.5f);
            player.displayClientMessage(Component.translatable("collectibles.lock.locked"), true);
        }
    }

    private static void chime(ServerLevel level, BlockPos pos, float pitch) {
        // Passing a null player plays the sound to everyone nearby, including the clicking player;
        // pitch 1.2 signals unlock, 1.0 apply, 0.6 locked or random lock, and 0.5 a blocked
        // left-click.
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE.value(),
                SoundSource.BLOCKS, 0.7f, pitch);
    }
}
