/*
 * Keeps each level's lock state as three sets of "x,y,z" position strings: locked positions,
 * rolled positions and player-placed positions. The level's data storage saves and loads them as
 * string lists. Mutators mark the data dirty only when a set actually changes. The sync methods
 * prune stale entries and then send the full lock list. syncDelta sends only the added and removed
 * keys to the players in that level.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-dimension saved state: locked positions, positions that already had
 * their random-lock roll, and positions of player-placed containers.
 */
public class LockStore extends SavedData {

    /**
     * The name under which the level's data storage saves and finds this state.
     */
    public static final String DATA_KEY = "collectibles_locks";

    /**
     * Creates an empty store when no saved data exists, and otherwise builds one through load.
     */
    private static final Factory<LockStore> FACTORY =
            new Factory<>(LockStore::new, LockStore::load);

    /**
     * Insertion-ordered sets keep saves and snapshots in the order positions were added.
     */
    private final Set<String> locked = new LinkedHashSet<>();
    /** Positions that have already had their random-lock roll. */
    private final Set<String> rolled = new LinkedHashSet<>();
    /**
     * Positions of containers placed by players; these are never eligible for
     * the random-lock roll.
     */
    private final Set<String> placed = new LinkedHashSet<>();

    /**
     * A missing key reads as an empty list, so saves without, for example, a "placed" list load
     * with that set empty.
     */
    public static LockStore load(CompoundTag tag, HolderLookup.Provider registries) {
        LockStore store = new LockStore();
        readInto(tag, "locked", store.locked);
        readInto(tag, "rolled", store.rolled);
        readInto(tag, "placed", store.placed);
        return store;
    }

    private static void readInto(CompoundTag tag, String key, Set<String> out) {
        // Asking for string elements means a list saved with another element type reads as empty.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("locked", writeList(locked));
        tag.put("rolled", writeList(rolled));
        tag.put("placed", writeList(placed));
        return tag;
    }

    private static ListTag writeList(Set<String> src) {
        ListTag list = new ListTag();
        for (String s : src) list.add(StringTag.valueOf(s));
        return list;
    }

    /**
     * The data storage caches the instance, so every caller for a level shares and mutates the
     * same store.
     */
    public static LockStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_KEY);
    }

    /**
     * Turns (10,64,-3) into "10,64,-3"; parse reverses this, and the same string form is sent to
     * clients.
     */
    public static String key(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    public boolean isLocked(BlockPos pos) {
        return locked.contains(key(pos));
    }

    /** @return true if it was not previously locked */
    public boolean lock(BlockPos pos) {
        // Marks the data dirty only on a real change, so repeated locks cause no extra save.
        if (locked.add(key(pos))) { setDirty(); return true; }
        return false;
    }

    /** @return true if it was locked */
    public boolean unlock(BlockPos pos) {
        if (locked.remove(key(pos))) { setDirty(); return true; }
        return false;
    }

    public boolean hasRolled(BlockPos pos) {
        return rolled.contains(key(pos));
    }

    public void markRolled(BlockPos pos) {
        if (rolled.add(key(pos))) setDirty();
    }

    public boolean isPlaced(BlockPos pos) {
        return placed.contains(key(pos));
    }

    public void markPlaced(BlockPos pos) {
        if (placed.add(key(pos))) setDirty();
    }

    /** Removes the placement marker. */
    public void clearPlaced(BlockPos pos) {
        if (placed.remove(key(pos))) setDirty();
    }

    /** Returns a copy of the locked positions. */
    public Set<String> lockedSnapshot() {
        return new LinkedHashSet<>(locked);
    }

    /**
     * Drops locked and placed entries whose position no longer holds a container.
     * Only loaded positions are checked; unloaded ones are kept.
     */
    public void prune(ServerLevel level) {
        // Returns before any lookups when there is nothing to prune; rolled positions are never
        // pruned.
        if (locked.isEmpty() && placed.isEmpty()) return;
        boolean changed = false;
        changed |= pruneSet(level, locked);
        changed |= pruneSet(level, placed);
        if (changed) setDirty();
    }

    private static boolean pruneSet(ServerLevel level, Set<String> set) {
        boolean changed = false;
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            BlockPos pos = parse(it.next());
            // Unparseable keys are dropped, because they can never match a real position.
            if (pos == null) { it.remove(); changed = true; continue; }
            // Unloaded positions are kept, because their block entity cannot be checked without
            // the chunk.
            if (!level.isLoaded(pos)) continue;
            BlockEntity be = level.getBlockEntity(pos);
            // A position that no longer holds a container, for example a broken chest, loses its
            // lock or placed marker.
            if (!(be instanceof Container)) { it.remove(); changed = true; }
        }
        return changed;
    }

    /** Prunes, then sends the full lock list to every player in the level. */
    public static void sync(ServerLevel level) {
        LockStore store = get(level);
        store.prune(level);
        String dim = level.dimension().location().toString();
        ArrayList<String> positions = new ArrayList<>(store.lockedSnapshot());
        // Every player currently in this level gets the same prepared list.
        for (ServerPlayer sp : level.getPlayers(p -> true)) {
            ModNetwork.sendToPlayer(sp, new ModNetwork.S2CSyncLocks(dim, positions));
        }
    }

    /** Prunes, then sends the full lock list to one player. */
    public static void sync(ServerLevel level, ServerPlayer player) {
        // A null player makes the call do nothing.
        if (player == null) return;
        LockStore store = get(level);
        store.prune(level);
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CSyncLocks(
                level.dimension().location().toString(), new ArrayList<>(store.lockedSnapshot())));
    }

    public static void syncDelta(ServerLevel level, List<String> added, List<String> removed) {
        // Nothing is sent when both lists are empty.
        if (added.isEmpty() && removed.isEmpty()) return;
        String dim = level.dimension().location().toString();
        for (ServerPlayer sp : level.getPlayers(p -> true)) {
            ModNetwork.sendToPlayer(sp, new ModNetwork.S2CLockDelta(dim, added, removed));
        }
    }

    /**
     * Returns null for anything not made of three comma-separated integers, such as "1,2" or
     * "a,2,3"; negative parts like "-3" parse normally.
     */
    public static BlockPos parse(String key) {
        String[] parts = key.split(",");
        if (parts.length != 3) return null;
        try {
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
