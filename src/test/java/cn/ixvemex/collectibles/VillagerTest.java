/*
 * Checks the coin economy the mod puts on villagers, using a test server started through TestHost.
 * It covers the generated trade tables, the rewriting of emerald offers when a villager joins a
 * level or is interacted with, and how an open merchant menu's payment slots are filled from loose
 * coins, a worn charm slot and passbooks. Offers are compared as text built by describe and text,
 * one string per offer in the form "count item [+ count item] -> count item". table needs
 * startServer to have run, because it builds its throwaway villager in the current server's
 * overworld. Tests that change coinsPerEmerald reset it in a finally block, and the last test
 * swaps static fields of PassbookTrades by reflection and restores the saved hintField value.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.coins;
import static cn.ixvemex.collectibles.TestHost.passbook;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.CoinTags;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

/** Coin trades in the villagers' tables, remapping old emerald offers, paying merchants from passbooks. */
class VillagerTest {
    /**
     * The max-uses value each rewritten or refilled offer is expected to carry; assertions compare
     * getMaxUses with it exactly, so it must match what the rewriting code sets.
     */
    private static final int UNLIMITED = Integer.MAX_VALUE - 1;

    @Test
    void serverStartAddsCoinTradesToEveryWorkingProfession() {
        // Started first because the coin trades are added to VillagerTrades.TRADES at server
        // start, and table() reads the current server's overworld.
        TestHost.startServer();
        List<String> farmer1 = table(VillagerProfession.FARMER, 1);
        // 1 emerald <-> coinsPerEmerald (200) clamped to the coin stack cap (64).
        assertTrue(farmer1.containsAll(List.of("1 emerald -> 64 gold_coin", "64 gold_coin -> 1 emerald")), farmer1.toString());
        // Villager sells at value x1.2 rounded up (quartz 12 -> 14.4 -> 15), split into two stacks, at most two;
        // the list goes round levels 1..5.
        assertTrue(table(VillagerProfession.FARMER, 4).containsAll(List.of("15 gold_coin -> 1 quartz",
                "64 gold_coin + 8 gold_coin -> 1 gold_ingot", "64 gold_coin + 64 gold_coin -> 1 diamond")));
        // Calls the pricing directly rather than through a table, since a zero-worth item would
        // otherwise give a cost of 0 coins.
        assertEquals(1, VillagerMoney.sellTo(Items.LIGHT).cost().getCount());  // worth 0: at least 1
        // Villager buys at value x0.8 rounded down (coal 8 -> 6.4 -> 6, quartz 12 -> 9.6 -> 9), as many (up to 8)
        // as one stack of coins pays, and one at most a stack.
        assertTrue(table(VillagerProfession.FARMER, 4).contains("8 coal -> 48 gold_coin"));
        // Quartz is bought at 9 coins each, so 7 cost 63 and fit one stack of 64, while 8 would
        // cost 72; coal at 6 each reaches the cap of 8 first (8 x 6 = 48).
        assertTrue(table(VillagerProfession.FARMER, 5).contains("7 quartz -> 63 gold_coin"));
        // One pearl is already worth more than a stack, so the pay is capped at 64 coins and the
        // count stays at 1.
        assertTrue(table(VillagerProfession.FARMER, 3).contains("1 ender_pearl -> 64 gold_coin"));
        // The same key and lock listings are expected at the same levels for all three smith
        // professions.
        for (VillagerProfession smith : List.of(VillagerProfession.ARMORER, VillagerProfession.WEAPONSMITH, VillagerProfession.TOOLSMITH)) {
            assertTrue(table(smith, 1).contains("60 gold_coin -> 1 key"), smith.name());
            // Three keys at 60 each would be 180 coins, above the two-stack limit of 128, so both
            // cost stacks show 64.
            assertTrue(table(smith, 2).contains("64 gold_coin + 64 gold_coin -> 3 key"), smith.name());
            assertTrue(table(smith, 3).contains("30 gold_coin -> 1 lock"), smith.name());
        }
        // Clerics get the golden apple at level 3, while the farmer's level 3 table must not have
        // it.
        assertTrue(table(VillagerProfession.CLERIC, 3).contains("64 gold_coin + 64 gold_coin -> 1 golden_apple"));
        // The price of 96 coins is split into a full stack of 64 and a remainder of 32.
        assertTrue(table(VillagerProfession.CLERIC, 4).contains("64 gold_coin + 32 gold_coin -> 1 blaze_rod"));
        // Three bottles cost 72 coins together, split as 64 + 8.
        assertTrue(table(VillagerProfession.LIBRARIAN, 3).contains("64 gold_coin + 8 gold_coin -> 3 experience_bottle"));
        // The book carries one random enchantment, at the highest level power 30 reaches.
        assertTrue(table(VillagerProfession.LIBRARIAN, 5).stream().anyMatch(t -> t.matches("64 gold_coin \\+ 64 gold_coin -> 1 enchanted_book \\[minecraft:\\w+ [1-3]]")));
        // Keys, locks and lights belong to the smith tables only; no farmer level may list them.
        for (int level = 1; level <= 5; level++) {
            assertTrue(table(VillagerProfession.FARMER, level).stream().noneMatch(t -> t.endsWith(" key") || t.endsWith(" lock") || t.endsWith(" light")));
        }
        assertFalse(table(VillagerProfession.FARMER, 3).contains("64 gold_coin + 64 gold_coin -> 1 golden_apple"));
        // table() turns a level with no listings into an empty list, so this holds whether these
        // professions have empty arrays or no entry for the level.
        for (VillagerProfession idle : List.of(VillagerProfession.NONE, VillagerProfession.NITWIT)) {
            for (int level = 1; level <= 5; level++) assertEquals(List.of(), table(idle, level), idle.name());
        }
        // Below the cap the configured rate is used as it is.
        try {
            // The rate must be set before startServer, which builds the coin trades again and so
            // picks up the new rate of 8.
            TestHost.config("coinsPerEmerald", 8);
            TestHost.startServer();
            assertTrue(table(VillagerProfession.FARMER, 1).containsAll(List.of("1 emerald -> 8 gold_coin", "8 gold_coin -> 1 emerald")));
        } finally {
            TestHost.resetConfig();
        }
    }

    @Test
    void joiningRewritesEmeraldOffersToCoinsAndDropsBadOnes() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        try {
            // Set before any villager is added, because the rewrite reads the rate when the
            // villager joins; 1 emerald becomes 8 coins from here on.
            TestHost.config("coinsPerEmerald", 8);
            ItemStack valueMarked = coins(100);  // coins an older version marked with a value
            // Because cost() asks for all of a stack's components, this offer's cost only matches
            // coins carrying the same CoinValue mark.
            CoinTags.setInt(valueMarked, "CoinValue", 5);
            MerchantOffer used = offer(stack(Items.WHEAT, 20), ItemStack.EMPTY, stack(Items.EMERALD, 1), 16, 2);
            // One use is recorded so the later check shows that uses are reset to 0.
            used.increaseUses();
            // Expected results: 20 emeralds become 160 coins, capped at 64 + 64; the two emerald
            // costs 2 + 3 merge into 40 coins; 3 emeralds paid become 24 coins; the 100 wheat fall
            // to one stack of 64; the 100 marked coins become one plain cost of 64. The
            // coin-for-coin offer and the offer with an air result are dropped.
            Villager farmer = villager(level, VillagerProfession.FARMER, 1,
                    used,
                    offer(stack(Items.EMERALD, 20), ItemStack.EMPTY, stack(Items.DIAMOND, 1), 12, 5),
                    offer(stack(Items.EMERALD, 2), stack(Items.EMERALD, 3), stack(Items.BOOK, 1), 12, 6),
                    offer(stack(Items.BREAD, 1), ItemStack.EMPTY, stack(Items.EMERALD, 3), 12, 7),
                    offer(stack(Items.WHEAT, 100), ItemStack.EMPTY, stack(Items.BREAD, 1), 12, 8),
                    offer(valueMarked, ItemStack.EMPTY, stack(Items.DIAMOND, 1), 12, 9),
                    offer(coins(10), ItemStack.EMPTY, coins(5), 12, 1),
                    offer(stack(Items.EMERALD, 1), ItemStack.EMPTY, stack(Items.AIR, 1), 12, 1));
            // Joining the level is what triggers the rewrite, so the offers are read only after
            // this call.
            level.addFreshEntity(farmer);
            // The order of the kept offers is preserved; their xp values (2, 5, 6, 7, 8, 9) show
            // that only the two dropped offers, both with xp 1, are missing.
            assertEquals(List.of("20 wheat -> 8 gold_coin", "64 gold_coin + 64 gold_coin -> 1 diamond",
                    "40 gold_coin -> 1 book", "1 bread -> 24 gold_coin", "64 wheat -> 1 bread", "64 gold_coin -> 1 diamond"),
                    describe(farmer.getOffers()));
            // Rewritten offers start unused, with unlimited uses, keeping their xp.
            assertEquals(List.of(2, 5, 6, 7, 8, 9), farmer.getOffers().stream().map(MerchantOffer::getXp).toList());
            // Each kept offer is checked, including those that had limits of 12 or 16 and the one
            // already used once.
            for (MerchantOffer o : farmer.getOffers()) {
                assertEquals(UNLIMITED, o.getMaxUses());
                assertEquals(0, o.getUses());
            }
            // The value mark is gone from the rewritten coin cost, so plain coins pay it.
            assertTrue(farmer.getOffers().get(5).satisfiedBy(coins(64), ItemStack.EMPTY));

            // A working villager left with no valid offer gets fresh ones from its table up to its level, two a level
            // drawn at random, and those are rewritten in turn (unlimited uses). Thirty such villagers all but surely
            // draw the table's old emerald offers too.
            for (int i = 0; i < 30; i++) {
                // Its only offer trades coins for coins and is dropped on joining, leaving no
                // valid offer, which triggers the refill.
                Villager emptied = villager(level, VillagerProfession.LIBRARIAN, 2, offer(coins(10), ItemStack.EMPTY, coins(5), 12, 1));
                level.addFreshEntity(emptied);
                // Two offers for each of levels 1 and 2 gives 4.
                assertEquals(4, emptied.getOffers().size());
                for (MerchantOffer o : emptied.getOffers()) assertEquals(UNLIMITED, o.getMaxUses(), describe(List.of(o)).toString());
                // The refill must not change the villager's level or profession.
                assertEquals(2, emptied.getVillagerData().getLevel());
                assertSame(VillagerProfession.LIBRARIAN, emptied.getVillagerData().getProfession());
            }

            // Jobless villagers and nitwits keep no offers.
            for (VillagerProfession idle : List.of(VillagerProfession.NONE, VillagerProfession.NITWIT)) {
                // The emerald offer would be rewritten for a working villager, but for these
                // professions all offers must go.
                Villager v = villager(level, idle, 1, offer(stack(Items.WHEAT, 20), ItemStack.EMPTY, stack(Items.EMERALD, 1), 16, 2));
                level.addFreshEntity(v);
                assertEquals(List.of(), v.getOffers(), idle.name());
            }
        } finally {
            // Resets the rate of 8 so that the default of 200 applies to the tests that follow.
            TestHost.resetConfig();
        }
    }

    @Test
    void interactingRewritesOldOffersThenOpensTheMerchantMenu() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.login(server, "Buyer");
        // No offers are passed, so villager() leaves the villager's own offer list untouched
        // before it joins.
        Villager smith = villager(server.overworld(), VillagerProfession.TOOLSMITH, 1);
        server.overworld().addFreshEntity(smith);
        // Offers an old save brought along after the villager joined.
        smith.getOffers().clear();
        // Added after addFreshEntity, so the join-time rewrite never saw it; only the interaction
        // can convert it.
        smith.getOffers().add(offer(stack(Items.EMERALD, 1), ItemStack.EMPTY, stack(Items.STONE_PICKAXE, 1), 12, 1));
        // With the default rate, 1 emerald is 200 coins, above the two-stack cap of 128, so the
        // rewritten cost shows 64 + 64.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.interactOn(smith, InteractionHand.MAIN_HAND));
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, player.containerMenu);
        assertEquals(List.of("64 gold_coin + 64 gold_coin -> 1 stone_pickaxe"), describe(menu.getOffers()));
        // Closed so the player's open menu does not carry over into the nitwit interaction.
        player.gameMode.closeContainer();

        // An interacted nitwit loses its offers and opens nothing.
        Villager nitwit = villager(server.overworld(), VillagerProfession.NITWIT, 1,
                offer(stack(Items.WHEAT, 20), ItemStack.EMPTY, stack(Items.EMERALD, 1), 16, 2));
        // The nitwit is never added to the level, so its emerald offer was not removed on joining
        // and only the interaction clears it.
        assertEquals(InteractionResult.PASS, player.gameMode.interactOn(nitwit, InteractionHand.MAIN_HAND));
        assertEquals(List.of(), nitwit.getOffers());
        // The player's container is still their own inventory menu, so no merchant menu was
        // opened.
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void openMerchantMenuIsPaidFromInventoryThenCuriosThenPassbooks() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.login(server, "Payer");
        // The passbook sits in hotbar slot 0 and the loose coins in slot 9, so both stores are in
        // the inventory at once.
        ItemStack book = passbook(1000);
        player.getInventory().setItem(0, book);
        player.getInventory().setItem(9, coins(10));
        ItemStack worn = coins(20);
        TestHost.wear(player, "charm", worn);
        // Trade 0 costs 64 + 36 = 100 coins and trade 1 costs 10 + 4 = 14.
        Villager farmer = villager(server.overworld(), VillagerProfession.FARMER, 1,
                offer(coins(64), coins(36), stack(Items.DIAMOND, 1), 12, 1),
                offer(coins(10), coins(4), stack(Items.BREAD, 1), 12, 1));
        player.gameMode.interactOn(farmer, InteractionHand.MAIN_HAND);
        MerchantMenu menu = (MerchantMenu) player.containerMenu;

        // Selecting a trade alone fills nothing; the slots are filled on the following server
        // tick.
        player.gameMode.selectTrade(1);
        server.tick();
        assertEquals(List.of(10, 4), payment(menu));
        assertEquals(0, coinsInInventory(player));
        // The 14 coins come from the 10 loose coins first, then 4 from the worn stack (20 - 4 =
        // 16), leaving the passbook untouched.
        assertEquals(16, worn.getCount());
        assertEquals(1000, BankPassbookItem.getCoins(book));
        player.gameMode.selectTrade(0);
        server.tick();
        assertEquals(List.of(64, 36), payment(menu));
        assertTrue(worn.isEmpty());
        // Loose and worn coins together give 10 + 20 = 30, so the remaining 100 - 30 = 70 are
        // withdrawn from the book.
        assertEquals(1000 - 70, BankPassbookItem.getCoins(book));

        // A cheaper selection gives the excess back (into the carried book, as auto-deposit is on).
        player.gameMode.selectTrade(1);
        server.tick();
        assertEquals(List.of(10, 4), payment(menu));
        // The slots held 100 coins and the new trade needs 14, so 86 go back to the book: 930 + 86
        // = 1016.
        assertEquals(1000 + 30 - 14, BankPassbookItem.getCoins(book));
        assertTrue(player.gameMode.takeTradeResult().is(Items.BREAD));
        // Taking the result consumes both payment stacks.
        assertEquals(List.of(0, 0), payment(menu));

        // Next tick refills from the loose coins; closing returns the payment and banks the loose coins.
        player.getInventory().setItem(9, coins(50));
        // The 14 coins are drawn from the 50 loose coins, leaving 36.
        server.tick();
        assertEquals(List.of(10, 4), payment(menu));
        assertEquals(36, coinsInInventory(player));
        player.gameMode.closeContainer();
        assertSame(player.inventoryMenu, player.containerMenu);
        assertEquals(0, coinsInInventory(player));
        // On closing, the 14 coins in the slots and the 36 loose coins are banked together, adding
        // 50 to the book.
        assertEquals(1000 + 30 - 14 + 50, BankPassbookItem.getCoins(book));
    }

    @Test
    void withoutAReadableSelectionTwoStacksOfCashAreKeptFromTheBooks() throws Exception {
        // The selection field is probed once per run and only while the payment slots are empty: forget it,
        // then open the menu with wheat already in a payment slot, so it cannot be found.
        Field hint = PassbookTrades.class.getDeclaredField("hintField");
        // Both fields are static, so they are read and written with a null target.
        hint.setAccessible(true);
        Field tries = PassbookTrades.class.getDeclaredField("probeTries");
        tries.setAccessible(true);
        // Saved so the finally block can restore whatever a previous test found.
        Object found = hint.get(null);
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.login(server, "Holder");
        ItemStack book = passbook(1000);
        player.getInventory().setItem(0, book);
        player.getInventory().setItem(9, stack(Items.WHEAT, 20));
        Villager farmer = villager(server.overworld(), VillagerProfession.FARMER, 1,
                offer(coins(5), ItemStack.EMPTY, stack(Items.BREAD, 1), 12, 1));
        player.gameMode.interactOn(farmer, InteractionHand.MAIN_HAND);
        try {
            // Both fields are cleared after the menu has opened, so any probe made while opening
            // is forgotten.
            hint.set(null, null);
            tries.setInt(null, 0);
            player.gameMode.moveItem(3 + 9, 1);
            server.tick();
            server.tick();
            // Two ticks leave two stacks of 64 loose coins, taken from the book: 1000 - 128 = 872.
            assertEquals(128, coinsInInventory(player));
            assertEquals(1000 - 128, BankPassbookItem.getCoins(book));
            // Closing banks the loose coins again and hands the wheat back.
            player.gameMode.closeContainer();
            assertEquals(0, coinsInInventory(player));
            assertEquals(1000, BankPassbookItem.getCoins(book));
            assertEquals(20, TestHost.count(player, Items.WHEAT));
        } finally {
            // Only hintField is restored; probeTries keeps the value this test left.
            hint.set(null, found);
        }
    }

    // ---- helpers ----

    private static List<String> table(VillagerProfession profession, int level) {
        // TRADES maps a profession to a map keyed by level; a level with no entry gives null,
        // which the loop below treats as no listings.
        VillagerTrades.ItemListing[] listings = VillagerTrades.TRADES.get(profession).get(level);
        List<MerchantOffer> offers = new ArrayList<>();
        // A villager that is never added to the level, which the listings need in order to build
        // their offers.
        Villager trader = new Villager(EntityType.VILLAGER, ServerLifecycleHooks.getCurrentServer().overworld());
        for (VillagerTrades.ItemListing l : listings == null ? new VillagerTrades.ItemListing[0] : listings) {
            // A new random source for each listing, so listings with random parts, such as the
            // enchanted book, can differ between calls; assertions on them match a pattern.
            offers.add(l.getOffer(trader, RandomSource.create()));
        }
        return describe(offers);
    }

    private static List<String> describe(List<MerchantOffer> offers) {
        // costB is shown only when it holds items, so single-cost offers read "a -> result".
        return offers.stream().map(o -> text(o.getBaseCostA()) + (o.getCostB().isEmpty() ? "" : " + " + text(o.getCostB()))
                + " -> " + text(o.getResult())).toList();
    }

    private static String text(ItemStack s) {
        ItemEnchantments stored = s.get(DataComponents.STORED_ENCHANTMENTS);
        // The item is named by its registry path without the namespace. Each stored enchantment
        // adds " [namespace:path level]", and the cast to Holder.Reference is needed to read its
        // key.
        return s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()).getPath() + (stored == null ? ""
                : stored.keySet().stream().map(e -> " [" + ((Holder.Reference<?>) e).key().location() + " " + stored.getLevel(e) + "]").reduce("", String::concat));
    }

    private static Villager villager(ServerLevel level, VillagerProfession profession, int lvl, MerchantOffer... offers) {
        Villager v = new Villager(EntityType.VILLAGER, level);
        v.setVillagerData(new VillagerData(profession, lvl));
        // Offers are replaced only when some are given; with none, the villager keeps its own
        // list, which the joining and refill tests depend on.
        if (offers.length > 0) {
            v.getOffers().clear();
            v.getOffers().addAll(List.of(offers));
        }
        return v;
    }

    private static MerchantOffer offer(ItemStack a, ItemStack b, ItemStack result, int maxUses, int xp) {
        // An empty second stack means no second cost; the price multiplier is fixed at 0.05.
        return new MerchantOffer(cost(a), b.isEmpty() ? Optional.empty() : Optional.of(cost(b)), result, maxUses, xp, 0.05f);
    }

    /** A cost of the stack's item and count that asks for the stack's components too. */
    private static ItemCost cost(ItemStack s) {
        // Because the predicate requires all of the stack's components, a stack with extra data,
        // like the CoinValue mark, becomes part of what the cost asks for.
        return new ItemCost(s.getItemHolder(), s.getCount(), DataComponentPredicate.allOf(s.getComponents()));
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    private static List<Integer> payment(MerchantMenu menu) {
        // Slots 0 and 1 of a MerchantMenu are its two payment slots, so this gives the coin counts
        // placed for the selected trade.
        return List.of(menu.getSlot(0).getItem().getCount(), menu.getSlot(1).getItem().getCount());
    }

    private static int coinsInInventory(ServerPlayer player) {
        // Counts only gold coins in the player's inventory, not coins held in passbooks or the
        // worn slot.
        return TestHost.count(player, ModItems.GOLD_COIN.get());
    }
}
