/*
 * Drives the trade caravan end to end: each test starts a server, logs in a player, places the
 * caravan block at AT and right-clicks it to open CaravanScreen. Clicks and key presses then go
 * through the real screen, and each is followed by a server tick so the trade packet is handled
 * before anything is asserted. The server and player fields are shared by the helpers and set by
 * start, which every test calls first; restore tears down the server, screen, shift key, config
 * and daily-offer state after each test. Assertions cover inventories, wallet totals, the server
 * StockStore, the client's ClientStock mirror, action-bar messages and the drawn trade log.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.mc;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

import cn.ixvemex.collectibles.client.CaravanScreen;
import cn.ixvemex.collectibles.client.ClientHooks;
import cn.ixvemex.collectibles.client.ClientStock;
import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.CollectibleItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;
import cn.ixvemex.collectibles.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CaravanTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * takeMessages reports action-bar text with this prefix, while log() returns the bare text as
     * drawn on the screen.
     */
    private static final String OK = "[actionbar] Purchase complete", FAIL = "[actionbar] Purchase failed";
    private MinecraftServer server;
    private ServerPlayer player;

    /** A fresh world with the caravan at AT and the player `distance` blocks south of it, who right-clicks it. */
    private CaravanScreen start(int distance) {
        // A new server for each test, so no stock, config or inventory carries over from the test
        // before.
        server = TestHost.startServer();
        player = TestHost.login(server, "Trader");
        server.overworld().setBlock(AT, ModBlocks.TRADE_CARAVAN.get().defaultBlockState(), 3);
        // The block centre, `distance` blocks along +z from the caravan.
        player.setPos(0.5, 64, distance + 0.5);
        server.tick();
        rightClick();
        // Null when the right-click opened no caravan screen, which is how the too-far case is
        // detected.
        return mc().screen instanceof CaravanScreen s ? s : null;
    }

    @AfterEach
    void restore() {
        // A test that failed before start ran has nothing to tear down.
        if (server == null) return;
        server.stop();
        // The sell test holds shift down, and a failing assertion could leave it pressed for the
        // next test.
        mc().getWindow().setKeyDown(InputConstants.KEY_LSHIFT, false);
        mc().setScreen(null);
        TestHost.resetConfig();
        // DailyOffers keeps its picks between calls, so they are dropped here rather than carried
        // into the next test's server.
        DailyOffers.invalidate();
    }

    private void rightClick() {
        TestHost.rightClickBlock(player, AT);
    }

    /** A passbook with that balance in hotbar slot 8. */
    private ItemStack book(int coins) {
        ItemStack book = TestHost.passbook(coins);
        player.getInventory().items.set(8, book);
        return book;
    }

    private int wealth() { return WalletService.totalWealth(player); }

    /** A frame is drawn (as the game draws one between inputs), then the click goes in; then a server tick. */
    private void click(double x, double y, int button) {
        // The screen is rendered at the cursor first, as the game would between inputs, so the
        // click lands on a laid-out screen.
        mc().renderFrame((int) x, (int) y);
        TestHost.click(x, y, button);
        server.tick();
    }

    private void press(String label) {
        TestHost.clickOn(label);
        server.tick();
    }

    /**
     * The panel is 198 px wide and centred, the grid starts 18 px in, and cells are 18 px with a 9
     * px step to the centre. For example, width 320 and i = 10 give 61 + 18 + 18 + 9 = 106.
     */
    private int cellX(int i) { return (mc().screen.width - 198) / 2 + 18 + i % 9 * 18 + 9; }

    /**
     * The panel is 240 px tall and the grid starts 78 px down, with one row for every 9 cells. The
     * 9 by 4 grid holds 36 cells, and cells 27 to 35 form the bottom row.
     */
    private int cellY(int i) { return (mc().screen.height - 240) / 2 + 78 + i / 9 * 18 + 9; }

    private void cell(int i, int button) { click(cellX(i), cellY(i), button); }

    private void search(String text) {
        TestHost.typeInto("Search...", text);
    }

    private int count(Item item) { return TestHost.count(player, item); }

    /** The lines the trade log shows in a new frame. */
    private List<String> log() {
        // The log band is the top 33 px of the panel's bottom 72 px, with lines drawn 8 px in from
        // its left edge. The failure test shows that it holds the newest three lines.
        int left = (mc().screen.width - 198) / 2, y = (mc().screen.height - 240) / 2 + 240 - 72;
        return TestHost.frame().stream().filter(d -> d.x() == left + 8 && d.y() >= y && d.y() < y + 33)
                .map(GuiGraphics.Drawn::what).toList();
    }

    private static List<Catalog.Entry> stockable() {
        // Grid order is catalog order, so entry n of this list is the item in cell n on page 1 and
        // in cell n - 36 on page 2.
        return Catalog.build().stream().filter(e -> SurvivalStock.stockable(e.preview().getItem())).toList();
    }

    @Test
    void rightClickOpensTheScreenWithFreshStockWithinEightBlocksOnly() {
        // At 9 blocks the right-click opens nothing and only warns.
        assertNull(start(9));
        assertEquals(List.of("[actionbar] You are too far from the caravan"), TestHost.takeMessages(player));
        // Taking 12 of the default 512 coal before reopening shows that opening the screen syncs
        // the current stock: 512 - 12 = 500.
        StockStore.get(server).take("minecraft:coal", 12, StockStore.now(server));
        player.setPos(0.5, 64, 8.5);
        rightClick();
        assertInstanceOf(CaravanScreen.class, mc().screen);
        assertEquals(500, ClientStock.stockOf("minecraft:coal"));
        assertEquals(List.of(), TestHost.takeMessages(player));
    }

    @Test
    void buyGridShowsTheStockableCatalogByPagesOf36AndSearches() {
        start(3);
        book(1_000_000);
        List<Catalog.Entry> all = stockable();
        // More than 72 entries guarantees a third page, and coins, collectibles and short grass
        // must be absent.
        assertTrue(all.size() > 72 && all.stream().noneMatch(e -> e.preview().is(ModItems.GOLD_COIN.get())
                || e.preview().getItem() instanceof CollectibleItem || e.preview().is(Items.SHORT_GRASS)));
        cell(8, 1);
        assertEquals(1, count(all.get(8).preview().getItem()));
        // The right arrow key turns to page 2, so cell 0 is entry 36; the ▶ button then turns to
        // page 3, entry 72.
        mc().screen.keyPressed(InputConstants.KEY_RIGHT, 0, 0);
        cell(0, 1);
        assertEquals(1, count(all.get(36).preview().getItem()));
        press("▶");
        cell(0, 1);
        assertEquals(1, count(all.get(72).preview().getItem()));
        // Two scroll steps with a positive delta go back two pages, to page 1.
        mc().screen.mouseScrolled(cellX(0), cellY(0), 0, 1);
        mc().screen.mouseScrolled(cellX(0), cellY(0), 0, 1);
        cell(1, 1);
        assertEquals(1, count(all.get(1).preview().getItem()));
        search("diamond");
        cell(0, 1);
        assertEquals(1, count(Items.DIAMOND));
        cell(1, 1); // past the one match: nothing is bought
        // Five purchases, one message each; the empty cell after the search sends nothing.
        assertEquals(List.of(OK, OK, OK, OK, OK), TestHost.takeMessages(player));
    }

    @Test
    void leftClickBuysTheBatchRightClickOnePaidFromTheWalletOutOfStock() {
        start(3);
        book(100_000);
        search("minecraft:diamond");
        // The batch button sets the left-click quantity to 16, while a right-click still buys one,
        // giving 16 + 1 = 17 diamonds.
        press("16");
        cell(0, 0);
        cell(0, 1);
        assertEquals(17, count(Items.DIAMOND));
        // Diamonds cost 320 each, so 17 × 320 = 5440 leaves 94560. The stock drops on the server
        // and in the client mirror alike.
        assertEquals(100_000 - 17 * 320, wealth());
        assertEquals(512 - 17, StockStore.get(server).stockOf("minecraft:diamond", StockStore.now(server)));
        assertEquals(512 - 17, ClientStock.stockOf("minecraft:diamond"));
        assertEquals(List.of(OK, OK), TestHost.takeMessages(player));
        assertEquals(List.of("Purchase complete", "Purchase complete"), log());

        TestHost.fillInventory(player, 8);
        // With no room left, the bought item is dropped as an entity rather than lost.
        cell(0, 1); // inventory full: the diamond is dropped at the player
        assertEquals(0, count(Items.DIAMOND));
        assertTrue(TestHost.itemEntities(server.overworld()).stream().anyMatch(e -> e.getItem().is(Items.DIAMOND)));
        assertEquals(List.of(OK), TestHost.takeMessages(player));
    }

    @Test
    void buyFailsForMoneyStockUnknownIdsAndVariantsOnPlainItems() {
        start(3);
        // 256 × 8 × 2 + 100 = 4196 coins. At 8 coins per coal that pays for two 256 batches and
        // leaves 100.
        ItemStack book = book(256 * 8 * 2 + 100);
        search("minecraft:coal");
        press("256");
        cell(0, 0);
        cell(0, 0);
        // The two batches exhaust the stock of 512, so this third batch fails.
        cell(0, 0); // stock 512 is used up
        assertEquals(512, count(Items.COAL));
        assertEquals(0, ClientStock.stockOf("minecraft:coal"));
        press("1");
        search("minecraft:diamond");
        cell(0, 0); // 100 coins left, a diamond costs 320
        // Raw packets skip the screen's checks: first an unknown id, then a variant on bread,
        // which has none, then an unknown potion variant. The book is refilled first so money
        // cannot be the cause of the last failure. The sell packet further down passes false and
        // an inventory slot, so true here marks a purchase.
        ClientHooks.send(new ModNetwork.C2SCaravanTrade(AT, "minecraft:nothing", "", true, 1, 0, false));
        server.tick();
        ClientHooks.send(new ModNetwork.C2SCaravanTrade(AT, "minecraft:bread", "minecraft:healing", true, 1, 0, false));
        server.tick();
        BankPassbookItem.setCoins(book, 100_000);
        ClientHooks.send(new ModNetwork.C2SCaravanTrade(AT, "minecraft:potion", "minecraft:nothing", true, 1, 0, false));
        // Two coal batches succeed; the third coal batch, the diamond and the three raw packets
        // fail.
        assertEquals(List.of(OK, OK, FAIL, FAIL, FAIL, FAIL, FAIL), TestHost.takeMessages(player));
        assertEquals(List.of("Purchase failed", "Purchase failed", "Purchase failed"), log()); // the newest three
        assertEquals(100_000, wealth());
        // Failed trades leave the balance and the inventory untouched.
        assertEquals(0, count(Items.DIAMOND) + count(Items.BREAD) + count(Items.POTION));
    }

    @Test
    void eachPotionIsItsOwnEntryPricedByItsModifier() {
        start(3);
        book(1000);
        List<String> keys = stockable().stream().map(Catalog.Entry::key).toList();
        // Potions and tipped arrows are listed once per potion under "item@potion" keys, and the
        // bare potion id is not an entry.
        assertTrue(keys.containsAll(List.of("minecraft:potion@minecraft:healing", "minecraft:potion@minecraft:long_swiftness",
                "minecraft:tipped_arrow@minecraft:strong_healing")) && !keys.contains("minecraft:potion"), keys::toString);
        search(":potion@minecraft:strong_healing");
        cell(0, 1);
        search(":potion@minecraft:long_swiftness");
        cell(0, 1);
        search(":potion@minecraft:healing");
        cell(0, 1);
        // The prices follow from the wealth drop: strong healing 63, long swiftness 40 and healing
        // 25.
        assertEquals(1000 - 63 - 40 - 25, wealth());
        List<String> got = player.getInventory().items.stream().filter(s -> s.is(Items.POTION))
                .map(s -> s.get(DataComponents.POTION_CONTENTS).potion().orElseThrow())
                .map(h -> BuiltInRegistries.POTION.getKey(h.value()).getPath()).toList();
        // Bought potions keep the variant that was chosen, in purchase order.
        assertEquals(List.of("strong_healing", "long_swiftness", "healing"), got);
        assertEquals(511, ClientStock.stockOf("minecraft:potion@minecraft:healing"));
        // Stock is tracked per key, so buying a healing potion leaves the splash healing potion at
        // 512.
        assertEquals(512, ClientStock.stockOf("minecraft:splash_potion@minecraft:healing"));
    }

    @Test
    void sellTabMirrorsTheInventoryAndSellsOneTheStackOrAllOfAnItem() {
        start(3);
        var items = player.getInventory().items;
        items.set(0, new ItemStack(Items.DIAMOND, 10));
        items.set(9, new ItemStack(Items.COAL, 5));
        items.set(20, new ItemStack(Items.COAL, 3));
        items.set(21, new ItemStack(ModItems.LOCK.get()));
        ItemStack book = book(0);
        press("Sell");
        // The sell grid mirrors the inventory, with slots 9 to 35 in cells 0 to 26 and the hotbar
        // in cells 27 to 35, so cell i shows slot i + 9.
        cell(27, 0); // hotbar slot 0 is on the bottom row
        assertEquals(9, count(Items.DIAMOND));
        // A left-click sells one diamond (10 becomes 9) and a right-click sells the rest of the
        // stack.
        cell(27, 1);
        assertEquals(0, count(Items.DIAMOND));
        mc().getWindow().setKeyDown(InputConstants.KEY_LSHIFT, true);
        // Shift with a left-click sells every coal in the inventory, slots 9 and 20 alike, 8 in
        // all.
        cell(11, 0); // slot 20, and every other coal with it
        mc().getWindow().setKeyDown(InputConstants.KEY_LSHIFT, false);
        assertEquals(0, count(Items.COAL));
        cell(12, 1); // the lock is protected, on the screen and on the server
        // The raw sell packet for the lock's slot is refused on the server too, not only hidden by
        // the screen.
        ClientHooks.send(new ModNetwork.C2SCaravanTrade(AT, "collectibles:lock", "", false, 1, 21, false));
        assertEquals(1, count(ModItems.LOCK.get()));
        // 10 diamonds at 320 plus 8 coal at 8 give 3200 + 64 = 3264, all paid into the book.
        assertEquals(10 * 320 + 8 * 8, BankPassbookItem.getCoins(book));
    }

    @Test
    void sellAllKeepsProtectedItemsAndCoinsGoToBooksFirstOrInventoryThenBooksThenGround() {
        start(3);
        var items = player.getInventory().items;
        List<Item> keep = List.of(ModItems.LOCK.get(), ModItems.KEY.get(), ModItems.PRICE_BOOK.get(),
                ModBlocks.TRADE_CARAVAN_ITEM.get(), ModItems.GOLD_COIN.get());
        for (int i = 0; i < keep.size(); i++) items.set(10 + i, new ItemStack(keep.get(i), 5));
        items.set(0, new ItemStack(Items.COAL, 64));
        items.set(1, new ItemStack(Items.DIAMOND, 2));
        ItemStack book = book(0);
        press("Sell");
        // Sell All skips the protected items and the coin stack: 64 × 8 + 2 × 320 = 1152 goes to
        // the book.
        press("Sell All"); // autoDepositCoins: into the book
        assertEquals(64 * 8 + 2 * 320, BankPassbookItem.getCoins(book));
        for (Item k : keep) assertEquals(5, count(k));
        // The 5 protected gold coins stay as physical coins.
        assertEquals(5, WalletService.physicalCoins(player));

        TestHost.config("autoDepositCoins", false);
        items.set(0, new ItemStack(Items.DIAMOND, 64));
        // With auto-deposit off, selling one diamond puts 320 coins in the inventory.
        cell(27, 0); // into the inventory
        assertEquals(5 + 320, WalletService.physicalCoins(player));
        for (int i = 0; i < 36; i++) {
            ItemStack s = items.get(i);
            // Filling the empty slots with dirt and the coin stacks to their maximum leaves no
            // room for more coins.
            if (s.isEmpty()) items.set(i, new ItemStack(Items.DIRT, 64));
            else if (s.is(ModItems.GOLD_COIN.get())) s.setCount(s.getMaxStackSize());
        }
        cell(27, 0); // inventory full: into the book
        // 1152 + 320 = 64 × 8 + 3 × 320.
        assertEquals(64 * 8 + 3 * 320, BankPassbookItem.getCoins(book));
        items.set(8, new ItemStack(Items.DIRT, 64));
        // With the book slot filled with dirt too, the coins fall to the ground; they are summed
        // by value across the dropped stacks.
        cell(27, 0); // no book either: on the ground
        assertEquals(320, TestHost.itemEntities(server.overworld()).stream().mapToLong(e -> GoldCoinItem.total(e.getItem())).sum());
    }

    @Test
    void depositAndWithdrawMoveCoinsBetweenInventoryAndTheCarriedBook() {
        start(3);
        ItemStack book = book(0);
        player.getInventory().items.set(0, new ItemStack(ModItems.GOLD_COIN.get(), 50));
        player.getInventory().items.set(1, GoldCoinItem.denom(100));
        // 50 plain coins plus a 100-coin denomination deposit as 150.
        press("Deposit");
        assertEquals(150, BankPassbookItem.getCoins(book));
        assertEquals(0, WalletService.physicalCoins(player));
        // A withdrawal takes out 64 coins: 150 - 64 = 86.
        press("Withdraw");
        assertEquals(86, BankPassbookItem.getCoins(book));
        assertEquals(64, WalletService.physicalCoins(player));
    }

    @Test
    void takenStockRefillsRestockTicksAfterTheLastTakeAndSurvivesARestart() {
        start(3);
        book(100_000);
        StockStore store = StockStore.get(server);
        // An untouched entry starts at 512.
        assertEquals(512, store.stockOf("minecraft:bread", StockStore.now(server)));
        assertEquals(512, ClientStock.stockOf("minecraft:bread"));
        search("minecraft:coal");
        press("16");
        cell(0, 0);
        TestHost.ticks(server, 99);
        // The restock timer restarts at the last take, 99 ticks after the first one. cell() ticks
        // once after the click, so the take happened at now - 1, and the refill comes 12000 ticks
        // (600 s) later.
        cell(0, 0); // taken at t: refills at t + 600 s * 20
        long refill = StockStore.now(server) - 1 + 12_000;
        while (StockStore.now(server) < refill - 1) server.tick();
        // One tick before the refill only the two batches are missing, 512 - 32 = 480; the next
        // tick restores 512.
        assertEquals(480, store.stockOf("minecraft:coal", StockStore.now(server)));
        server.tick();
        assertEquals(512, store.stockOf("minecraft:coal", StockStore.now(server)));
        // Once everything has refilled, the synced stock message has no entries left.
        assertTrue(StockStore.message(server).stocks().isEmpty());

        cell(0, 0);
        server = TestHost.restartServer(server);
        player = TestHost.login(server, "Trader");
        // After a restart the taken 16 are still missing (496), both in the store and in what the
        // login syncs to the client.
        assertEquals(496, ClientStock.stockOf("minecraft:coal"));
        assertEquals(496, StockStore.get(server).stockOf("minecraft:coal", StockStore.now(server)));
    }

    @Test
    void dailyOffersShowAndSellOnlyThatDaysPicksAndANewDaySyncsNewOnes() {
        start(3);
        book(1_000_000);
        TestHost.config("dailyOfferCount", 5);
        TestHost.op(player);
        // The price book's toggle needs an operator, hence the op call just before.
        ClientHooks.send(new ModNetwork.C2SSetDailyOffers(true)); // the price book's toggle
        Set<String> today = DailyOffers.today(server);
        DailyOffers.invalidate();
        // The picks are recomputed to the same set after invalidation, so they depend only on the
        // day.
        assertEquals(today, DailyOffers.today(server));
        // Six cells bought with only five offers listed: the sixth cell is empty and buys nothing,
        // so the bought set is exactly the day's picks.
        for (int i = 0; i < 6; i++) cell(i, 1);
        Set<String> bought = new TreeSet<>();
        for (ItemStack s : player.getInventory().items) if (!s.isEmpty() && !s.is(ModItems.BANK_PASSBOOK.get())) bought.add(PotionStock.catalogKey(s));
        assertEquals(today, bought);
        String other = stockable().stream().map(Catalog.Entry::key).filter(k -> !today.contains(k)).findFirst().orElseThrow();
        // Any stockable key outside today's picks is refused while daily offers are on.
        ClientHooks.send(new ModNetwork.C2SCaravanTrade(AT, Catalog.baseIdOf(other), Catalog.variantOf(other), true, 1, 0, false));
        assertEquals(List.of(OK, OK, OK, OK, OK, FAIL), TestHost.takeMessages(player));

        // Day time 24000 starts the next day; 20 ticks let the server pick new offers and sync
        // them to the client.
        server.overworld().setDayTime(24_000);
        TestHost.ticks(server, 20);
        Set<String> next = DailyOffers.today(server);
        assertNotEquals(today, next);
        assertTrue(today.stream().filter(k -> !next.contains(k)).noneMatch(ClientStock::inDailyOffers));
        assertEquals(5, ClientStock.dailyCount());
        assertTrue(next.stream().allMatch(ClientStock::inDailyOffers));
        TestHost.config("dailyOfferCount", 100);
        // With a count of 100, the picks come to 36, one page.
        assertEquals(36, DailyOffers.today(server).size());
    }

    @Test
    void tradesNeedTheCaravanWithinTenBlocksAndATickBetweenThem() {
        start(3);
        book(100_000);
        search("minecraft:coal");
        mc().screen.mouseClicked(cellX(0), cellY(0), 1);
        // Both clicks land in one tick, and the server drops the second one.
        mc().screen.mouseClicked(cellX(0), cellY(0), 1); // same tick: dropped
        server.tick();
        cell(0, 1);
        assertEquals(2, count(Items.COAL));
        player.setPos(0.5, 64, 10.5);
        // At 10 blocks a trade still works; at 11 it fails with a message.
        cell(0, 1);
        player.setPos(0.5, 64, 11.5);
        cell(0, 1);
        assertEquals(3, count(Items.COAL));
        assertEquals(List.of(OK, OK, OK, FAIL), TestHost.takeMessages(player));
        press("Sell");
        // Selling from 11 blocks is dropped silently: the coal count and the messages are
        // unchanged.
        cell(27, 1); // selling from afar is ignored
        assertEquals(3, count(Items.COAL));
        assertEquals(List.of(), TestHost.takeMessages(player));
    }

    private List<String> texts(int mouseX, int mouseY, String png) throws Exception {
        // Saves the frame as a PNG beside the game directory and returns the text drawn in it.
        ImageIO.write(mc().renderFrame(mouseX, mouseY), "png", TestHost.GAME_DIR.resolveSibling(png).toFile());
        return mc().lastGraphics().drawn.stream().map(GuiGraphics.Drawn::what).toList();
    }

    @Test
    void bothTabsDrawPanelWalletGridWithStockBadgesHoveredTooltipAndLog() throws Exception {
        start(3);
        book(5000);
        player.getInventory().items.set(9, new ItemStack(Items.DIAMOND, 7));
        search("minecraft:coal");
        press("16");
        cell(0, 0);
        search("");
        int coal = stockable().stream().map(Catalog.Entry::key).toList().indexOf("minecraft:coal");
        List<String> buy = texts(cellX(coal), cellY(coal), "caravan-buy.png");
        // After a 16-coal batch at 8 each (128), the bank holds 5000 - 128 = 4872. The hovered
        // coal cell shows 512 and 496, the price, the stock line and the trade log, and 144 or
        // fewer stockable entries give "Page 1/4".
        assertTrue(buy.containsAll(List.of("Trade Caravan", "Cash 0 | Bank 4872 | Total 4872", "Page 1/4", "512", "496",
                "Coal", "Price: 128 coins", "Stock: 496/512 (restocks in 10m)", "Purchase complete")), buy::toString);
        BufferedImage frame = mc().lastFrame();
        // The left edge of the panel at mid-height is drawn in the panel's side colour.
        assertEquals(0xFF8A6A34, frame.getRGB((mc().screen.width - 198) / 2, mc().screen.height / 2)); // the panel's side

        press("Sell");
        List<String> sell = texts(cellX(0), cellY(0), "caravan-sell.png");
        // Cell 0 on the sell tab is slot 9, with 7 diamonds worth 7 × 320 = 2240.
        assertTrue(sell.containsAll(List.of("Your inventory", "7", "Diamond", "Sells for: 2240 coins", "Count: 7")), sell::toString);
        assertNotEquals(frame.getRGB(cellX(1), cellY(1)), mc().lastFrame().getRGB(cellX(1), cellY(1))); // an item vs an empty slot
    }
}
