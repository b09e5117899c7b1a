// Stand-in for Minecraft's ChunkPos: the column coordinates of a 16x16 chunk.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
