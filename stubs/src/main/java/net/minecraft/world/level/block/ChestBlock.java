// Stand-in for Minecraft's ChestBlock: a chest facing one of four ways, alone or half of a double chest.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE)));
    }

    /** Towards the other half: clockwise of the facing for a left half, counter-clockwise for a right half. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** Host: a chest placed at pos facing that way joins a single chest beside it that faces the same way,
     * which becomes the other half. */
    public BlockState getStateForPlacement(Level level, BlockPos pos, Direction facing) {
        BlockState state = defaultBlockState().setValue(FACING, facing);
        for (ChestType type : List.of(ChestType.LEFT, ChestType.RIGHT)) {
            BlockState half = state.setValue(TYPE, type);
            BlockPos other = pos.relative(getConnectedDirection(half));
            BlockState there = level.getBlockState(other);
            if (there.getBlock() == this && there.getValue(TYPE) == ChestType.SINGLE && there.getValue(FACING) == facing) {
                level.setBlock(other, there.setValue(TYPE, type == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT), 3);
                return half;
            }
        }
        return state;
    }

    /** Host: the other half of a removed half is left a single chest. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (state.getValue(TYPE) == ChestType.SINGLE) return;
        BlockPos other = pos.relative(getConnectedDirection(state));
        BlockState there = level.getBlockState(other);
        if (there.getBlock() == this && there.getValue(TYPE) != ChestType.SINGLE && other.relative(getConnectedDirection(there)).equals(pos))
            level.setBlock(other, there.setValue(TYPE, ChestType.SINGLE), 3);
    }

    /** A double chest opens both halves as one menu, generating the loot of each. */
    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity a)) return null;
        if (state.getValue(TYPE) == ChestType.SINGLE
                || !(level.getBlockEntity(pos.relative(getConnectedDirection(state))) instanceof ChestBlockEntity b)) return a;
        return (id, inventory, player) -> {
            a.unpackLootTable(player);
            b.unpackLootTable(player);
            return new ChestMenu(id, a, b);
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
