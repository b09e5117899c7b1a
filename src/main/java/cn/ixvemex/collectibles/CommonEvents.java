package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "collectibles")
public final class CommonEvents {
    private CommonEvents() {}

    @SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are synced.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Copied into a fresh HashMap so the packet carries a snapshot, not the live overrides
        // view.
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CSyncPrices(new HashMap<>(ItemValues.overridesView())));
        LockStore.sync(player.m_284548_());
        StockStore.syncTo(player);
    }

    /**
     * 拾取自动入账：开启自动存入时，拾取硬币按存折容量存入随身存折（主手 / 副手 / Curios）。
     * 没有存折或存折已满时剩余硬币走正常拾取流程。
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        Player player = event.getEntity();
        Level level = player.m_9236_();
        // Runs only when the level's f_46443_ flag is clear and auto-deposit is on.
        if (level.f_46443_ || !ModConfigs.autoDepositCoins()) return;
        ItemEntity entity = event.getItem();
        ItemStack stack = entity.m_32055_();
        if (!GoldCoinItem.isCoin(stack)) return;
        long pending = GoldCoinItem.total(stack);
        if (pending <= 0) return;

        // Only hand and Curios books take pickups; books elsewhere in the backpack are ignored
        // here.
        java.util.List<ItemStack> books = CoinWallet.heldPassbooks(player);
        for (ItemStack book : books) {
            if (pending <= 0) break;
            long before = pending;
            pending = CoinWallet.depositIntoPassbook(player, book, pending);
            long deposited = before - pending;
            if (deposited <= 0) continue;
            // The ground stack loses exactly what was deposited, with one sound per book that
            // accepted coins.
            GoldCoinItem.consume(stack, (int) Math.min(deposited, Integer.MAX_VALUE));
            level.m_6269_(null, player, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.3F, 1.6F);
        }
        // The pickup is cancelled and the entity discarded only once every coin went into books;
        // otherwise the rest is picked up normally.
        if (stack.m_41619_()) {
            event.setCanceled(true);
            entity.m_146870_();
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) LockStore.sync(sp.m_284548_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Drains every END tick, before the daily-offer early returns.
        LockManager.drain();
        // Cross-day detection for dailyRandomOffers: when the offer day changes,
        // invalidate the daily offers and push a stock sync to all players.
        if (!ModConfigs.dailyRandomOffers()) return;
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Only check once every 20 server ticks.
        if (server.m_129921_() % 20 != 0) return;
        long day = DailyOffers.day(server);
        // lastDailyOfferDay starts at Long.MIN_VALUE, so the first check after startup always
        // invalidates offers and syncs all players.
        if (day == lastDailyOfferDay) return;
        lastDailyOfferDay = day;
        DailyOffers.invalidate();
        StockStore.syncAll(server);
    }

    private static long lastDailyOfferDay = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("collectibles")
                .then(Commands.m_82127_("value").executes(ctx -> showValue(ctx.getSource())))
                .then(Commands.m_82127_("wallet").executes(ctx -> showWallet(ctx.getSource())))
                .then(Commands.m_82127_("prices").requires(src -> src.m_6761_(2)).executes(ctx -> {
                    Entity entity = ctx.getSource().m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        StockStore.syncTo(sp);
                        ModNetwork.sendToPlayer(sp, new ModNetwork.S2COpenPriceEditor());
                    }
                    return 1;
                })));
    }

    private static int showValue(CommandSourceStack source) {
        // Returns 0 when the source is not a player.
        if (!(source.m_81373_() instanceof Player player)) return 0;
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            player.m_5661_(Component.m_237115_("collectibles.cmd.noitem").m_130940_(ChatFormatting.RED), true);
            return 0;
        }
        player.m_5661_(Component.m_237110_("collectibles.cmd.value", new Object[]{ItemValues.value(stack)}).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int showWallet(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof Player player)) return 0;
        player.m_5661_(Component.m_237110_("collectibles.cmd.wallet",
                new Object[]{CoinWallet.physicalCoins(player), CoinWallet.bankCoins(player), CoinWallet.totalWealth(player)}).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }
}
