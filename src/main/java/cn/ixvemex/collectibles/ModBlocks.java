/*
 * Registers one block, the trade caravan, in a deferred block register under the "collectibles"
 * namespace, plus a matching block item placed in ModItems.ITEMS. The item supplier reads
 * TRADE_CARAVAN.get(), so it relies on the block already being registered when items are created.
 * On the server, using any item on the block checks the player's squared distance to it. If the
 * player is close enough, it syncs stock via StockStore and sends an open-caravan packet;
 * otherwise it shows a red action-bar message.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Trade blocks + their block items.
 *
 * <ul>
 *   <li>{@link #TRADE_CARAVAN} — 行商商队 (trade caravan). Right-clicking opens the caravan
 *       store UI.</li>
 * </ul>
 */
public final class ModBlocks {

    /** Squared distance within which players can open the caravan. */
    private static final double MAX_USE_DISTANCE_SQR = 8.0 * 8.0; // 64

    /**
     * Entries exist only once this register is attached to the mod event bus; until then
     * TRADE_CARAVAN.get() cannot resolve.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "collectibles");

    private ModBlocks() {
    }

    // ============================================================
    // 行商商队 (trade caravan)
    // ============================================================

    public static final DeferredHolder<Block, TradeCaravanBlock> TRADE_CARAVAN =
            BLOCKS.register("trade_caravan",
                    () -> new TradeCaravanBlock(BlockBehaviour.Properties.of().strength(2.5f).noOcclusion()));

    /**
     * The block item shares the "trade_caravan" id so placing the item produces this block.
     */
    public static final DeferredHolder<Item, BlockItem> TRADE_CARAVAN_ITEM =
            ModItems.ITEMS.register("trade_caravan",
                    () -> new BlockItem(TRADE_CARAVAN.get(), new Item.Properties()));

    public static class TradeCaravanBlock extends Block {
        public TradeCaravanBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state,
                                                  Level level, BlockPos pos, Player player, InteractionHand hand,
                                                  BlockHitResult hit) {
            // The client reports success without doing any work, leaving stock syncing and the
            // screen request to the server.
            if (level.isClientSide) {
                return ItemInteractionResult.sidedSuccess(true);
            }
            // Distance is the squared difference of integer block coordinates, e.g. a player 8
            // blocks straight away gives 64 and passes, while 9 blocks gives 81 and is refused.
            if (player instanceof ServerPlayer sp) {
                // Guard against opening the store from across the map.
                if (pos.distSqr(sp.blockPosition()) <= MAX_USE_DISTANCE_SQR) {
                    // Sync stock to the player before opening the caravan screen.
                    StockStore.syncTo(sp);
                    // The packet carries the clicked position so the client knows which caravan
                    // the screen belongs to.
                    ModNetwork.sendToPlayer(sp, new ModNetwork.S2COpenCaravan(pos));
                } else {
                    // The true flag shows the message on the action bar instead of in chat.
                    player.displayClientMessage(
                            Component.translatable("collectibles.caravan.toofar").withStyle(ChatFormatting.RED), true);
                }
            }
            // The server returns SUCCESS even when the player is too far, so the held item's own
            // use is not tried afterwards.
            return ItemInteractionResult.SUCCESS;
        }
    }
}
