// Stand-in for Minecraft's ChunkSource (ServerChunkCache): the loaded chunks of a level; an
// unloaded chunk keeps its content and comes back on the next load.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, LevelChunk> loaded = new HashMap<>(), unloaded = new HashMap<>();
    /** Host: told of each chunk as it loads (the ChunkEvent.Load). */
    public Consumer<LevelChunk> onLoad;

    private static long key(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    /** The chunk if it is loaded, never loading it. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(key(x, z));
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        long key = key(x, z);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null || !load) return chunk;
        chunk = unloaded.remove(key);
        if (chunk == null) chunk = new LevelChunk(new ChunkPos(x, z));
        loaded.put(key, chunk);
        if (onLoad != null) onLoad.accept(chunk);
        return chunk;
    }

    public void unload(int x, int z) {
        long key = key(x, z);
        LevelChunk chunk = loaded.remove(key);
        if (chunk != null) unloaded.put(key, chunk);
    }
}
