// Stand-in for Minecraft's DispenserBlock: a dispenser.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DispenserBlock extends Block implements EntityBlock {
    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's default state also has TRIGGERED false; only FACING exists here.
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.FACING, Direction.NORTH)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos, state);
    }
}
