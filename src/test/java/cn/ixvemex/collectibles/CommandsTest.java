/*
 * Drives the mod's chat commands as a logged-in player and checks the replies, result codes,
 * colours and the client state they leave behind. Each test starts its own server with
 * TestHost.startServer and logs a player in before typing anything. TestHost.takeReceived and
 * takeMessages drain what the player was sent, so each check sees only what arrived since the last
 * drain. The last test checks which sync packets a fresh log-in sends and what the client caches
 * hold afterwards, and it removes the shared value override it adds.
 */
package cn.ixvemex.collectibles;

import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.client.CatalogCache;
import cn.ixvemex.collectibles.client.ClientLocks;
import cn.ixvemex.collectibles.client.ClientStock;
import cn.ixvemex.collectibles.client.PriceBookScreen;
import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The commands, typed as a player, and the sync a player gets at log-in. */
class CommandsTest {

    /**
     * The command's result is 1 when a value is shown and 0 for an empty hand. A value goes to
     * chat in gold, and the empty-hand reply goes to the action bar in red.
     */
    @Test
    void valueOfTheHeldItemInGoldAndAnEmptyHandOnTheActionBarInRed() {
        ServerPlayer player = TestHost.login(TestHost.startServer(), "Steve");
        // The selected hotbar slot is the main hand, so the diamond is what the command prices, at
        // 320 coins.
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(Items.DIAMOND));
        assertEquals(1, TestHost.command(player, "/collectibles value"));
        List<Player.Received> got = TestHost.takeReceived(player);
        assertEquals(1, got.size());
        assertEquals("Held item value: 320 coins", got.get(0).message().getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), got.get(0).message().getStyle().getColor());
        assertFalse(got.get(0).actionBar());

        player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
        // This time the command is typed without the leading slash, and it reaches the same
        // command.
        assertEquals(0, TestHost.command(player, "collectibles value"));
        got = TestHost.takeReceived(player);
        assertEquals(1, got.size());
        assertEquals("You have no item in your main hand", got.get(0).message().getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), got.get(0).message().getStyle().getColor());
        assertTrue(got.get(0).actionBar());
    }

    @Test
    void walletCountsCoinsInInventoryAndOffhandAndCarriedPassbooks() {
        ServerPlayer player = TestHost.login(TestHost.startServer(), "Steve");
        Inventory inv = player.getInventory();
        inv.items.set(0, TestHost.passbook(500));
        inv.items.set(5, TestHost.coins(40));
        inv.items.set(30, GoldCoinItem.denom(250));
        inv.items.set(12, TestHost.passbook(120));
        inv.offhand.set(0, TestHost.coins(7));
        // Carried is 40 + 250 + 7 = 297, from the coin stack, the 250 denomination and the offhand
        // coins. The bank is 500 + 120 = 620, from the two passbooks. The total is 297 + 620 =
        // 917.
        assertEquals(1, TestHost.command(player, "collectibles wallet"));
        assertEquals(List.of("Wallet: 297 coins carried, 620 in the bank, 917 in total"), TestHost.takeMessages(player));
    }

    @Test
    void pricesNeedsPermissionLevelTwoThenSyncsStockAndOpensThePriceBook() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.login(server, "Steve");
        // Drains the log-in messages so that the refusal below is the only thing received.
        TestHost.takeReceived(player);
        // Operator level 1 is below the level 2 that prices needs, so the command returns 0, sends
        // one red message and opens no screen.
        server.getPlayerList().op(player.getUUID(), 1);
        assertEquals(0, TestHost.command(player, "collectibles prices"));
        List<Player.Received> refused = TestHost.takeReceived(player);
        assertEquals(1, refused.size());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), refused.get(0).message().getStyle().getColor());
        assertNull(Minecraft.getInstance().screen);

        server.getPlayerList().op(player.getUUID(), 2);
        // This stock change is made only on the server, so the client still reports the default
        // max until the command syncs it.
        StockStore.get(server).configure("minecraft:emerald", 9, 60);
        assertEquals(StockStore.defaultMax(), ClientStock.maxOf("minecraft:emerald"));
        // A permitted prices command pushes the stock to the client, which now reports 9, and
        // opens the price book screen.
        assertEquals(1, TestHost.command(player, "collectibles prices"));
        assertEquals(9, ClientStock.maxOf("minecraft:emerald"));
        assertInstanceOf(PriceBookScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void logInSyncsPricesLocksAndStockToTheClient() {
        MinecraftServer server = TestHost.startServer();
        BlockPos chest = new BlockPos(4, 64, 4);
        server.overworld().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        LockStore.get(server.overworld()).lock(chest);
        StockStore.get(server).configure("minecraft:diamond", 7, 30);
        // Seeds the client with a stale lock at 9,9,9, so the test can show that log-in replaces
        // the client's lock list instead of adding to it.
        ClientLocks.replace("minecraft:overworld", List.of("9,9,9"));
        // Adds a value override and snapshots the override map and the client catalog. This shows
        // that log-in leaves the overrides as they were and rebuilds the catalog.
        ItemValues.overridesView().put("minecraft:stick", 3);
        Map<String, Integer> overrides = new HashMap<>(ItemValues.overridesView());
        List<Catalog.Entry> catalog = CatalogCache.entries();
        try {
            ServerPlayer steve = TestHost.login(server, "Steve");
            // Log-in sends exactly three packets, in the order prices, locks, stock.
            assertEquals(List.of(ModNetwork.S2CSyncPrices.class, ModNetwork.S2CSyncLocks.class, ModNetwork.S2CSyncStock.class),
                    steve.connection.sent.stream().map(Object::getClass).toList());
            assertEquals(overrides, ItemValues.overridesView());
            assertNotSame(catalog, CatalogCache.entries(), "S2CSyncPrices invalidates the client's catalog");
        } finally {
            // The override lives in a shared static map, so it is removed even when an assertion
            // fails.
            ItemValues.overridesView().remove("minecraft:stick");
        }
        // After log-in the client knows the server's chest lock and has dropped the seeded one,
        // and the diamond's stock carries the configured max of 7, flagged custom.
        assertTrue(ClientLocks.isLocked("minecraft:overworld", chest));
        assertFalse(ClientLocks.isLocked("minecraft:overworld", new BlockPos(9, 9, 9)));
        assertEquals(7, ClientStock.maxOf("minecraft:diamond"));
        assertTrue(ClientStock.data("minecraft:diamond").custom);
    }
}
