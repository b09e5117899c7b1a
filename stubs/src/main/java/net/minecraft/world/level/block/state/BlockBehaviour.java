// Stand-in for Minecraft's BlockBehaviour: a block's properties and its reactions to being used.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    public static class Properties {
        float strength;
        boolean canOcclude = true;

        public static Properties of() { return new Properties(); }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }
    }

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Right-click with an item; the default passes on to useWithoutItem. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Right-click with the main hand: a block that offers a menu (the container blocks) opens it. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        MenuProvider menu = getMenuProvider(state, level, pos);
        if (menu == null) return InteractionResult.PASS;
        if (!level.isClientSide) player.openMenu(menu);
        return InteractionResult.SUCCESS;
    }

    /** Host: the level has just put another block in place of this one; by default nothing follows. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
    }

    /** The menu the block opens: its block entity, when that is one. */
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MenuProvider menu ? menu : null;
    }
}
