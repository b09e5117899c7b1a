// Stand-in for Minecraft's HopperBlockEntity: a hopper's 5 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 5);
    }
}
