/*
 * Gates the price editor behind a price book: a server-side use checks whether the player may
 * edit, then sends the stock data and an open-editor packet, or shows a red denial in the action
 * bar. Repeat uses within a few ticks are dropped through a static per-player map of the last open
 * time, and forget clears one player's entry. hasBook and mayEdit are static, so other code can
 * apply the same permission rule without the item in hand.
 */
package cn.ixvemex.collectibles.items;

import cn.ixvemex.collectibles.CuriosBridge;
import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.ModItems;
import cn.ixvemex.collectibles.StockStore;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PriceBookItem extends Item {

    /**
     * This is the minimum gap in game ticks between two opens by one player: after an open at tick
     * 100, uses at ticks 101 to 107 are passed and tick 108 opens again.
     */
    private static final long OPEN_DEBOUNCE_TICKS = 8L;

    private static final Map<UUID, Long> LAST_OPEN = new HashMap<>();

    public PriceBookItem(Properties properties) {
        super(properties);
    }

    /**
     * Scans the main inventory, then the offhand, then any stacks CuriosBridge reports, and
     * returns on the first price book found.
     */
    public static boolean hasBook(Player player) {
        if (player == null) {
            return false;
        }
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.PRICE_BOOK.get())) {
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(ModItems.PRICE_BOOK.get())) {
                return true;
            }
        }
        for (ItemStack stack : CuriosBridge.stacksOf(player)) {
            if (stack.is(ModItems.PRICE_BOOK.get())) {
                return true;
            }
        }
        return false;
    }

    public static boolean mayEdit(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // Creative mode or permission level 2 counts as operator; when the config demands op,
        // carrying a book no longer grants access.
        boolean operator = player.isCreative() || player.hasPermissions(2);
        if (ModConfigs.priceBookRequiresOp()) {
            return operator;
        }
        return operator || hasBook(player);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            long now = level.getGameTime();
            Long last = LAST_OPEN.get(player.getUUID());
            // Because of the now >= last test, a stored time later than now, as when the game time
            // has moved back, does not block the use.
            if (last != null && now >= last && now - last < OPEN_DEBOUNCE_TICKS) {
                return InteractionResultHolder.pass(stack);
            }
            // Keep the debounce map from growing without bound
            if (LAST_OPEN.size() > 512) {
                LAST_OPEN.clear();
            }
            // The time is stamped before the permission check, so denied attempts are debounced
            // too.
            LAST_OPEN.put(player.getUUID(), now);
            if (player instanceof ServerPlayer sp) {
                if (mayEdit(sp)) {
                    StockStore.syncTo(sp);
                    ModNetwork.sendToPlayer(sp, new ModNetwork.S2COpenPriceEditor());
                } else {
                    sp.displayClientMessage(Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
                }
            }
        }
        // The client gets success for every use, and so does the server after an allowed or denied
        // open; the only pass is a debounced server use.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("collectibles.editor.title").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("collectibles.book.hint_use").withStyle(ChatFormatting.GRAY));
        if (ModConfigs.priceBookRequiresOp()) {
            tooltip.add(Component.translatable("collectibles.book.needop").withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Drops this player's debounce entry, so their next use opens at once; the loop stops at the
     * first match because map keys are unique.
     */
    public static void forget(Player player) {
        Iterator<UUID> it = LAST_OPEN.keySet().iterator();
        UUID uuid = player.getUUID();
        while (it.hasNext()) {
            if (it.next().equals(uuid)) {
                it.remove();
                return;
            }
        }
    }
}
