/*
 * Keeps per-player client state and coin handling in step on the server. On login the player is
 * sent a copy of the price overrides, the lock state of their level and the stock state. On
 * dimension change only the lock state is resent. With auto-deposit on, coins picked up go into
 * held passbooks before the normal pickup. Once per second the daily offer day is checked, and
 * when it moves, offers are invalidated and stock is resent to every player.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "collectibles")
public final class ServerEvents {
    /** DailyOffers.day() at the last refresh, for the once-per-second change check. */
    private static long lastDailyOfferDay = Long.MIN_VALUE;

    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The overrides view is copied into a new map, so the packet carries the values as
            // they stand at login.
            ModNetwork.sendToPlayer(sp, new ModNetwork.S2CSyncPrices(new HashMap<>(ItemValues.overridesView())));
            LockStore.sync(sp.serverLevel());
            StockStore.syncTo(sp);
        }
    }

    /**
     * With auto-deposit enabled, picked-up coins go straight into the held passbooks; the item
     * entity is removed once all of its coins were deposited.
     */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        Player player = event.getPlayer();
        Level level = player.level();
        if (level.isClientSide || !ModConfigs.autoDepositCoins()) {
            return;
        }
        ItemEntity itemEntity = event.getItemEntity();
        ItemStack stack = itemEntity.getItem();
        if (!GoldCoinItem.isCoin(stack)) {
            return;
        }
        long total = GoldCoinItem.total(stack);
        if (total <= 0L) {
            return;
        }
        for (ItemStack book : WalletService.heldPassbooks(player)) {
            if (total <= 0L) {
                break;
            }
            // The call returns the coins the book did not accept. With 50 coins and a book taking
            // 30, rest is 20 and moved is 30, and the next book is offered the 20.
            long rest = WalletService.depositIntoPassbook(player, book, total);
            long moved = total - rest;
            total = rest;
            if (moved > 0L) {
                // Clamped because moved is a long and may exceed the int range.
                GoldCoinItem.consume(stack, Math.min(moved, Integer.MAX_VALUE));
                level.playSound(null, player, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 1.6F);
            }
        }
        // The pickup is cancelled and the entity removed only once the stack is fully consumed.
        // Otherwise the shrunk stack goes through the normal pickup.
        if (stack.isEmpty()) {
            event.setCanPickup(TriState.FALSE);
            itemEntity.discard();
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            LockStore.sync(sp.serverLevel());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // A tick count divisible by 20 runs the check once per second.
        if (server != null && ModConfigs.dailyRandomOffers() && server.getTickCount() % 20 == 0) {
            long day = DailyOffers.day(server);
            // The field starts at Long.MIN_VALUE, so the first check after startup always
            // refreshes.
            if (day != lastDailyOfferDay) {
                lastDailyOfferDay = day;
                DailyOffers.invalidate();
                StockStore.syncAll(server);
            }
        }
    }
}
