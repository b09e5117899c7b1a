/*
 * Handles server events and a command tree for the collectibles coin system. On login and
 * dimension change it syncs prices, locks and stock to the player. On pickup it moves coin value
 * from the ground stack into held passbooks when auto-deposit is on. Each end-of-tick it drains
 * LockManager and, with daily offers on, watches DailyOffers.day for a change of day. The only
 * state is lastDailyOfferDay, shared between ticks.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Older twin of ServerEvents, ModCommands and LockManager's tick: kept compiling, not subscribed.
public final class CommonEvents {
    private CommonEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The HashMap copy gives the packet its own map, separate from the overrides view.
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CSyncPrices(new HashMap<>(ItemValues.overridesView())));
        LockStore.sync(player.serverLevel());
        StockStore.syncTo(player);
    }

    /**
     * 拾取自动入账：开启自动存入时，拾取硬币按存折容量存入随身存折（主手 / 副手 / Curios）。
     * 没有存折或存折已满时剩余硬币走正常拾取流程。
     */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        Player player = event.getPlayer();
        Level level = player.level();
        // Runs only when the level's isClientSide flag is clear and auto-deposit is on.
        if (level.isClientSide || !ModConfigs.autoDepositCoins()) return;
        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();
        if (!GoldCoinItem.isCoin(stack)) return;
        // pending is the coin value still to be placed, not the entity's item count.
        long pending = GoldCoinItem.total(stack);
        if (pending <= 0) return;

        List<ItemStack> books = WalletService.heldPassbooks(player);
        for (ItemStack book : books) {
            if (pending <= 0) break;
            long before = pending;
            // depositIntoPassbook returns the leftover, so the difference is what this book took;
            // e.g. pending 300 and a book with 100 room deposit 100, leaving 200 for the next
            // book.
            pending = WalletService.depositIntoPassbook(player, book, pending);
            long deposited = before - pending;
            if (deposited <= 0) continue;
            // Only the deposited value is removed from the ground stack, clamped to
            // Integer.MAX_VALUE.
            GoldCoinItem.consume(stack, Math.min(deposited, Integer.MAX_VALUE));
            level.playSound(null, player, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 1.6F);
        }
        // Only a fully absorbed stack cancels the pickup and removes the entity; a partly consumed
        // one is picked up normally with what is left.
        if (stack.isEmpty()) {
            event.setCanPickup(TriState.FALSE);
            entity.discard();
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) LockStore.sync(sp.serverLevel());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Drains every Post (end-of-tick) tick, before the daily-offer early returns.
        LockManager.drain();
        // Cross-day detection for dailyRandomOffers: when the offer day changes,
        // invalidate the daily offers and push a stock sync to all players.
        if (!ModConfigs.dailyRandomOffers()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Only check once every 20 server ticks.
        if (server.getTickCount() % 20 != 0) return;
        long day = DailyOffers.day(server);
        // Rollover work runs only when the day value changes from the last checked tick.
        if (day == lastDailyOfferDay) return;
        // Recorded before invalidating, so each change of day triggers the invalidate and sync
        // once.
        lastDailyOfferDay = day;
        DailyOffers.invalidate();
        StockStore.syncAll(server);
    }

    /**
     * Starting at Long.MIN_VALUE makes the first checked tick count as a new day, so offers are
     * invalidated once after start.
     */
    private static long lastDailyOfferDay = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("collectibles")
                .then(Commands.literal("value").executes(ctx -> showValue(ctx.getSource())))
                .then(Commands.literal("wallet").executes(ctx -> showWallet(ctx.getSource())))
                .then(Commands.literal("prices").requires(src -> src.hasPermission(2)).executes(ctx -> {
                    Entity entity = ctx.getSource().getEntity();
                    if (entity instanceof ServerPlayer sp) {
                        StockStore.syncTo(sp);
                        ModNetwork.sendToPlayer(sp, new ModNetwork.S2COpenPriceEditor());
                    }
                    // Reports success even for a non-player source, which gets nothing sent.
                    return 1;
                })));
    }

    private static int showValue(CommandSourceStack source) {
        // Sources that are not players get result 0 and no message.
        if (!(source.getEntity() instanceof Player player)) return 0;
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            player.displayClientMessage(Component.translatable("collectibles.cmd.noitem").withStyle(ChatFormatting.RED), true);
            return 0;
        }
        player.displayClientMessage(Component.translatable("collectibles.cmd.value", ItemValues.value(stack)).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int showWallet(CommandSourceStack source) {
        if (!(source.getEntity() instanceof Player player)) return 0;
        // The translation key receives three numbers in the order physical, bank, total.
        player.displayClientMessage(Component.translatable("collectibles.cmd.wallet",
                WalletService.physicalCoins(player), WalletService.bankCoins(player), WalletService.totalWealth(player)).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }
}
