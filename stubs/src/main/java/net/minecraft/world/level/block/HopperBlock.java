// Stand-in for Minecraft's HopperBlock: a hopper.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class HopperBlock extends Block implements EntityBlock {
    public HopperBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's default state also has ENABLED true; only the facing exists here.
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.FACING_HOPPER, Direction.DOWN)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }
}
