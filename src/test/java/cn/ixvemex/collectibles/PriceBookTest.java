/*
 * Drives the price book end to end on a fresh integrated server per test: a player uses the book,
 * the editor screen opens on the shared client, and clicks and typing there send edits that the
 * server checks, stores and syncs back. Assertions read the server's stores, the files on disk,
 * the payloads sent to a second player and the text the next frame draws. The after-each step
 * closes the screen and undoes overrides, config and the day's picks, so tests do not carry state
 * into each other through the single client and the once-loaded mod.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.client.CatalogCache;
import cn.ixvemex.collectibles.client.ClientStock;
import cn.ixvemex.collectibles.client.PriceBookScreen;
import cn.ixvemex.collectibles.client.StyledButton;
import cn.ixvemex.collectibles.network.ModNetwork.*;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The price book, and the editor's prices, stock limits and daily offers. */
class PriceBookTest {
    static final String DIAMOND = "minecraft:diamond";
    /**
     * Set before each test; a restart inside a test reassigns it, so later steps reach the server
     * that is running.
     */
    MinecraftServer server;

    @BeforeEach
    void start() {
        // startServer stops any server still running and opens a new numbered world, so stock and
        // other saved data start empty for each test.
        server = TestHost.startServer();
    }

    @AfterEach
    void restore() {
        // Closing the screen first keeps a leftover editor from receiving the next test's clicks.
        mc().setScreen(null);
        // The keys are copied into a list before the loop, so each clearOverride call does not
        // remove from the view being iterated.
        new ArrayList<>(ItemValues.overridesView().keySet()).forEach(ItemValues::clearOverride);
        // Writes back the default TOML text and reloads it; the day's picks are then dropped so a
        // later test that turns daily offers on draws them again.
        TestHost.resetConfig();
        DailyOffers.invalidate();
    }

    /** What the list row at the given name draws on its line (price, stock, override mark). */
    static List<GuiGraphics.Drawn> row(String name) {
        // Both calls render a new frame; the row is every drawn item whose y equals that of the
        // first text matching the name exactly.
        int y = drawn(name).y();
        return frame().stream().filter(d -> d.y() == y).toList();
    }

    // ---- game actions ----

    /** The last payload of that type the server sent to the player's client. */
    static <T> T lastSent(ServerPlayer p, Class<T> type) {
        // Reducing to the right operand yields the last match in send order; orElseThrow fails the
        // test when no such payload was sent.
        return p.connection.sent.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    // ---- jobs ----

    @Test
    void usingTheBookOpensTheEditorForPlayersWhoMayEditAndIgnoresOpensWithin8Ticks() {
        // Book in hand, survival and no operator level: with the default config that is enough to
        // open the editor.
        ServerPlayer p = withBook(TestHost.login(server, "BookUser"), InteractionHand.MAIN_HAND);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PriceBookScreen.class, mc().screen, "carrying the book is enough");
        mc().setScreen(null);
        // Seven ticks after the first open the same use does nothing, while one more tick lets it
        // through, so the wait is 8 ticks.
        ticks(server, 7);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertNull(mc().screen, "7 ticks later");
        ticks(server, 1);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PriceBookScreen.class, mc().screen, "8 ticks later");
        mc().setScreen(null);

        // With priceBookRequiresOp on, level 1 is refused with an action bar message and level 2
        // is accepted; each use first waits 8 ticks so the wait cannot hide the permission result.
        TestHost.config("priceBookRequiresOp", true);
        server.getPlayerList().op(p.getUUID(), 1);
        ticks(server, 8);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertNull(mc().screen);
        assertEquals(List.of("[actionbar] You don't have permission to use the price book"), TestHost.takeMessages(p));
        server.getPlayerList().op(p.getUUID(), 2);
        ticks(server, 8);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PriceBookScreen.class, mc().screen, "permission level 2");
        mc().setScreen(null);
        // Level 0 in creative mode also opens it, and no refusal message is sent.
        server.getPlayerList().op(p.getUUID(), 0);
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        ticks(server, 8);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PriceBookScreen.class, mc().screen, "creative");
        assertEquals(List.of(), TestHost.takeMessages(p));
    }

    @Test
    void aPriceTypedForTheLocatedRowIsSavedSyncedAndMarkedAndResetRemovesIt() throws Exception {
        // Other only watches: the price sync it receives shows the change went out to every
        // player, not only the editor.
        ServerPlayer other = TestHost.login(server, "Other");
        ServerPlayer p = withBook(TestHost.login(server, "PriceSetter"), InteractionHand.OFF_HAND);
        // Book in the offhand and a diamond in the main hand, so Find Held selects the diamond.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        p.gameMode.useItem(InteractionHand.OFF_HAND);
        // Kept to check by identity that the client replaced its catalog after the sync.
        List<Catalog.Entry> catalog = CatalogCache.entries();
        clickOn("Find Held");
        assertTrue(texts().contains("Selected: Diamond"));
        typeInto("Price", "777");
        clickOn("Apply");

        assertEquals(777, ItemValues.overrideOf(DIAMOND));
        assertTrue(Files.readString(ItemValues.valuesFile()).contains("\"minecraft:diamond\": 777"));
        assertNotSame(catalog, CatalogCache.entries(), "S2CSyncPrices reached the client, which rebuilds its catalog");
        assertEquals(777, lastSent(other, S2CSyncPrices.class).values().get(DIAMOND));
        List<GuiGraphics.Drawn> row = row("Diamond");
        assertTrue(row.stream().anyMatch(d -> d.what().equals("777")), row::toString);
        // The override mark is a '*' drawn in 0xFFFF5555 on the same row as the price.
        assertTrue(row.stream().anyMatch(d -> d.what().equals("*") && d.color() == 0xFFFF5555), row::toString);
        mc().writeScreenPng(buildDir().resolve("screens/price_book.png"));
        // nextStart loads the game again in a fresh class loader on the same folder, so the 777 it
        // reports can only come from the values file.
        try (URLClassLoader next = nextStart()) {
            assertEquals(777, call(next, ItemValues.class, "overrideOf", DIAMOND), "read from config/collectibles_values.json");
        }

        mc().setScreen(null);
        // Reopening needs the 8-tick wait shown in the first test.
        ticks(server, 8);
        p.gameMode.useItem(InteractionHand.OFF_HAND);
        typeInto("Search...", "diam");
        clickText("Diamond");
        assertTrue(texts().contains("Selected: Diamond"));
        // Reset removes the entry from memory, the file and the next sync; the row falls back to
        // 320, the diamond price without an override.
        clickOn("Reset to Default");
        assertNull(ItemValues.overrideOf(DIAMOND));
        assertFalse(Files.readString(ItemValues.valuesFile()).contains(DIAMOND));
        assertFalse(lastSent(other, S2CSyncPrices.class).values().containsKey(DIAMOND));
        row = row("Diamond");
        assertTrue(row.stream().anyMatch(d -> d.what().equals("320")), row::toString);
        assertTrue(row.stream().noneMatch(d -> d.what().equals("*")), row::toString);
    }

    @Test
    void badIdsAndPlayersWhoMayNotEditAreRefused() {
        // A creative admin may edit, so each refusal below comes from the id or the value, not
        // from permission.
        ServerPlayer admin = TestHost.login(server, "Admin");
        admin.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        // None of these five ids gets an override: an unknown item, an unknown brew, the mod's own
        // coin, minecraft:light, and a brew on a non-potion item.
        for (String id : List.of("minecraft:light", "collectibles:gold_coin", "minecraft:no_such_item",
                "minecraft:diamond@minecraft:healing", "minecraft:potion@minecraft:no_such_brew")) {
            send(admin, new C2SSetPrice(id, 5, false));
            assertNull(ItemValues.overrideOf(id), id);
        }
        // 100,000,001 is refused, while 5 on a potion with a brew is stored, so an item@brew key
        // is accepted for a potion.
        send(admin, new C2SSetPrice(DIAMOND, 100_000_001, false));
        assertNull(ItemValues.overrideOf(DIAMOND));
        send(admin, new C2SSetPrice("minecraft:potion@minecraft:healing", 5, false));
        assertEquals(5, ItemValues.overrideOf("minecraft:potion@minecraft:healing"));
        // Stock edits refuse the brew on a diamond too, and also a plain potion id without a brew.
        send(admin, new C2SSetStock("minecraft:diamond@minecraft:healing", 9, 9, false));
        send(admin, new C2SSetStock("minecraft:potion", 9, 9, false));
        assertFalse(StockStore.get(server).isCustom("minecraft:diamond@minecraft:healing"));
        assertFalse(StockStore.get(server).isCustom("minecraft:potion"));
        // Refusals for the admin are silent: no message comes back.
        assertEquals(List.of(), TestHost.takeMessages(admin));

        ServerPlayer guest = TestHost.login(server, "Guest");  // survival, no operator, no book
        // Seven edit and open payloads; each is refused with one action bar message, so the counts
        // must match.
        List<CustomPacketPayload> edits = List.of(new C2SSetPrice(DIAMOND, 5, false), new C2SSetStock(DIAMOND, 9, 9, false),
                new C2SSetDailyOffers(true), new C2SOpenDropConfig(), new C2SSetDropConfig(0.5, 0.5),
                new C2SOpenLockConfig(), new C2SSetLockConfig(0.5));
        edits.forEach(e -> send(guest, e));
        assertNull(ItemValues.overrideOf(DIAMOND));
        assertFalse(StockStore.get(server).isCustom(DIAMOND));
        assertFalse(ModConfigs.dailyRandomOffers());
        // The drop and lock chances stay at 0.05 and 0.12, the defaults restored after each test.
        assertEquals(0.05, ModConfigs.vanillaMobCoinChance());
        assertEquals(0.12, ModConfigs.randomLockChance());
        // Neither open request put a screen up.
        assertNull(mc().screen);
        List<String> denied = TestHost.takeMessages(guest);
        assertEquals(edits.size(), denied.size());
        assertTrue(denied.stream().allMatch(m -> m.equals("[actionbar] You don't have permission to use the price book")), denied::toString);
    }

    @Test
    void stockAndRestockApplyTogetherStayWithTheWorldAndResetRestoresTheDefaults() {
        ServerPlayer other = TestHost.login(server, "Other");
        ServerPlayer p = withBook(TestHost.login(server, "Stocker"), InteractionHand.MAIN_HAND);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        typeInto("Search...", "diamond");
        clickText("Diamond");
        // Once the row is chosen the Max Stock box shows diamond's default, 512.
        assertEquals("512", box("Max Stock"));
        // One Apply sends both boxes; the server keeps them together and marks the entry custom.
        typeInto("Max Stock", "40");
        typeInto("Restock Time", "90");
        clickOn("Apply");
        StockStore store = StockStore.get(server);
        assertEquals(40, store.maxOf(DIAMOND, 0));
        assertEquals(90, store.restockSecondsOf(DIAMOND, 0));
        assertTrue(store.isCustom(DIAMOND));
        assertEquals(90, ClientStock.data(DIAMOND).restockSeconds);
        // The second player's stock sync carries the new entry, compared as a whole record.
        assertTrue(lastSent(other, S2CSyncStock.class).stocks().contains(new S2CSyncStock.Stock(DIAMOND, 40, 40, 90, 0, true)));
        // The row draws current over max, here 40/40.
        assertTrue(row("Diamond").stream().anyMatch(d -> d.what().equals("40/40")));
        // Show All rebuilds the list and clears the selection, so Apply reaches no other item.
        clickOn("Show All");
        // Drains earlier messages so the next assert sees only Apply's answer.
        TestHost.takeMessages(p);
        typeInto("Price", "77");
        clickOn("Apply");
        assertEquals(List.of("[actionbar] Select an item first"), TestHost.takeMessages(p));
        assertFalse(ItemValues.overridesView().containsValue(77));

        // restartServer reopens the same world, so the 40 must come from saved data.
        server = TestHost.restartServer(server);
        assertEquals(40, StockStore.get(server).maxOf(DIAMOND, 0), "read back with the world");
        // A fresh login replaces the old player object, which belonged to the stopped server.
        p = withBook(TestHost.login(server, "Stocker"), InteractionHand.MAIN_HAND);
        ticks(server, 8);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertEquals(40, ClientStock.maxOf(DIAMOND));
        typeInto("Search...", "diamond");
        clickText("Diamond");
        clickOn("Reset to Default");
        // Reset clears the custom mark and puts server and client back at 512.
        assertFalse(StockStore.get(server).isCustom(DIAMOND));
        assertEquals(512, StockStore.get(server).maxOf(DIAMOND, 0));
        assertEquals(512, ClientStock.maxOf(DIAMOND));
    }

    @Test
    void theDailyOffersToggleFlipsTheConfigPicksTheDayAgainAndTheButtonFollowsTheServer() {
        ServerPlayer other = TestHost.login(server, "Other");
        ServerPlayer p = withBook(TestHost.login(server, "Daily"), InteractionHand.MAIN_HAND);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        // Daily offers start off; the button label shows the state.
        assertTrue(texts().contains("Daily Offers: Off"));
        clickOn("Daily Offers: Off");
        // One click changes the live config, writes the TOML and syncs both clients; 36 items are
        // picked for the day.
        assertTrue(ModConfigs.dailyRandomOffers());
        assertTrue(toml().contains("dailyRandomOffers = true"));
        assertTrue(ClientStock.dailyRandom());
        assertEquals(36, ClientStock.dailyCount());
        assertEquals(36, lastSent(other, S2CSyncStock.class).dailyOffers().size());
        assertTrue(texts().containsAll(List.of("Daily Offers: On", "Caravan sells a random daily selection")));
        // Index 0 is the first widget with that label; the on state shows as a highlighted button.
        assertTrue(((StyledButton) widget("Daily Offers: On", 0)).isHighlighted());

        // A picked item loses its price; the day's picks are made again only when the toggle invalidates them.
        String picked = DailyOffers.today(server).stream().filter(k -> k.indexOf('@') < 0).findFirst().orElseThrow();
        // Price 0 is sent directly; the item stays in today's offers, so a price change alone does
        // not redraw the picks.
        send(p, new C2SSetPrice(picked, 0, false));
        assertTrue(ClientStock.inDailyOffers(picked));
        // Off then on invalidates the day, and the new draw leaves out the item with price 0 while
        // still picking 36.
        clickOn("Daily Offers: On");
        assertFalse(ClientStock.dailyRandom());
        clickOn("Daily Offers: Off");
        assertTrue(ClientStock.dailyRandom());
        assertFalse(ClientStock.inDailyOffers(picked));
        assertEquals(36, ClientStock.dailyCount());

        // Daily has no operator level and is in survival, so with the requirement on the click is
        // refused; the label still reads On because it follows the server's value, not the click.
        TestHost.config("priceBookRequiresOp", true);
        clickOn("Daily Offers: On");  // refused: the button keeps the server's value
        assertTrue(ModConfigs.dailyRandomOffers());
        assertTrue(texts().contains("Daily Offers: On"));
    }
}
