// Stand-in for Minecraft's BrewingStandBlockEntity: a brewing stand's 5 slots (3 bottles, ingredient, fuel).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 5);
    }
}
