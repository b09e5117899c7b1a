// Stand-in for Minecraft's ChunkAccess: a chunk's block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state (air clears the position) and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Returns the old state even when it is unchanged (Minecraft's chunk gives null then), and
        // never adds or removes block entities.
        BlockState old = state.isAir() ? states.remove(pos) : states.put(pos, state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
