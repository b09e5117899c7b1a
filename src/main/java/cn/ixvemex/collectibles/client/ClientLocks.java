package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.LockStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * The client's mirror of the locked container positions, per dimension id (e.g.
 * "minecraft:overworld"). Positions are LockStore.key's "x,y,z" strings. ModNetwork feeds it:
 * S2CSyncLocks replaces a dimension's set, S2CLockDelta adds and removes keys.
 */
public final class ClientLocks {

    private static final Map<String, Set<String>> BY_DIMENSION = new HashMap<>();

    private ClientLocks() {}

    /** Full sync: the dimension's set becomes exactly these positions. */
    public static void replace(String dimension, List<String> positions) {
        BY_DIMENSION.put(dimension, new LinkedHashSet<>(positions));
    }

    /** Incremental sync: removals first, then additions. */
    public static void applyDelta(String dimension, List<String> added, List<String> removed) {
        Set<String> set = BY_DIMENSION.computeIfAbsent(dimension, d -> new LinkedHashSet<>());
        set.removeAll(removed);
        set.addAll(added);
    }

    public static boolean isLocked(String dimension, BlockPos pos) {
        Set<String> set = BY_DIMENSION.get(dimension);
        return set != null && set.contains(LockStore.key(pos));
    }

    /** Read-only view of the locked positions in the dimension the client is in now. */
    public static Set<String> current() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return Set.of();
        Set<String> set = BY_DIMENSION.get(mc.level.dimension().location().toString());
        return set == null ? Set.of() : Collections.unmodifiableSet(set);
    }

    public static Set<String> lockedPositions() {
        return current();
    }

    public static boolean isEmpty() {
        return current().isEmpty();
    }

    /** The position of an "x,y,z" key, or null when the key is malformed. */
    public static BlockPos parse(String raw) {
        return raw == null ? null : LockStore.parse(raw);
    }
}
