/*
 * Registers the /collectibles command tree when RegisterCommandsEvent fires, with three literal
 * subcommands each dispatched to a static handler. The value and wallet handlers act only when the
 * source is a player entity, returning 1 on success and 0 otherwise, and reply through send. They
 * read prices from ItemValues and balances from WalletService. The prices subcommand needs
 * permission level 2; it syncs stock to the calling server player and then sends a packet telling
 * the client to open the price editor.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.network.ModNetwork;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commands:
 * <ul>
 *   <li>{@code /collectibles value} — the held ItemStack's value.</li>
 *   <li>{@code /collectibles wallet} — your physical coins, bank coins, and total wealth.</li>
 *   <li>{@code /collectibles prices} (op) — open the on-screen price editor.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "collectibles")
public final class ModCommands {

    private ModCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check hides and blocks the prices subcommand for sources below permission
        // level 2, while value and wallet are open to everyone.
        dispatcher.register(Commands.literal("collectibles")
                .then(Commands.literal("value")
                        .executes(ModCommands::showValue))
                .then(Commands.literal("wallet")
                        .executes(ModCommands::showWallet))
                .then(Commands.literal("prices")
                        .requires(src -> src.hasPermission(2))
                        .executes(ModCommands::openPrices)));
    }

    /**
     * Returns 0 for non-player sources or an empty main hand; the empty-hand warning goes to the
     * action bar, while the value goes to chat.
     */
    private static int showValue(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().getEntity() instanceof Player player) {
            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                send(player, Component.translatable("collectibles.cmd.noitem")
                        .withStyle(ChatFormatting.RED), true);
                return 0;
            }
            send(player, Component.translatable(
                    "collectibles.cmd.value", ItemValues.value(held))
                    .withStyle(ChatFormatting.GOLD), false);
            return 1;
        }
        return 0;
    }

    /**
     * The three values are passed in the order physical coins, bank coins, total wealth, matching
     * the placeholders of the translation key.
     */
    private static int showWallet(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().getEntity() instanceof Player player) {
            send(player, Component.translatable("collectibles.cmd.wallet",
                    WalletService.physicalCoins(player), WalletService.bankCoins(player),
                    WalletService.totalWealth(player)).withStyle(ChatFormatting.GOLD), false);
            return 1;
        }
        return 0;
    }

    /**
     * Only a ServerPlayer honours the overlay flag; any other Player falls back to a plain system
     * message, ignoring it.
     */
    private static void send(Player player, Component text, boolean overlay) {
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(text, overlay);
        } else {
            player.sendSystemMessage(text);
        }
    }

    /**
     * Stock is synced before the open packet is sent; sources that are not server players get no
     * effect but still receive 1.
     */
    private static int openPrices(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
            StockStore.syncTo(sp);
            ModNetwork.sendToPlayer(sp, new ModNetwork.S2COpenPriceEditor());
        }
        return 1;
    }
}
