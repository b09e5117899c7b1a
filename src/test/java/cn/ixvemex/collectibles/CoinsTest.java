/*
 * Exercises coins and passbooks on a running server: sneak-use splitting, deposits and
 * withdrawals, pickup routing into held or worn books, and WalletService payments. Each test gets
 * a fresh server and player from the BeforeEach method, and the AfterEach method resets config and
 * stops the server. Items are placed straight into inventory slots or Curios slots through
 * TestHost, then the real game paths are called (useItem, pickUp, commands). coinStacks reduces
 * the main inventory to "count x value" strings, which makes splits and merges easy to compare.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.coins;
import static cn.ixvemex.collectibles.TestHost.passbook;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Coins and passbooks on the server: use, pickup, the wallet and payments, Curios slots included. */
class CoinsTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        player = TestHost.login(server, "Coiner");
    }

    @AfterEach
    void restore() {
        TestHost.resetConfig();
        server.stop();
    }

    private InteractionResult use(boolean sneak) {
        // The shift flag is set before useItem, since the coin and the passbook act differently
        // when sneaking.
        player.setShiftKeyDown(sneak);
        return player.gameMode.useItem(InteractionHand.MAIN_HAND);
    }

    private List<String> coinStacks() {
        // Lists the main inventory only; offhand and Curios coins do not appear.
        return player.getInventory().items.stream().filter(GoldCoinItem::isCoin)
                .map(s -> s.getCount() + "x" + GoldCoinItem.value(s)).toList();
    }

    private ItemEntity dropOnGround(ItemStack stack) {
        ItemEntity entity = new ItemEntity(server.overworld(), 0, 64, 0, stack);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    private static boolean inLevel(Level level, ItemEntity entity) {
        // True only while the level still resolves this UUID to this very entity.
        return level.getEntity(entity.getUUID()) == entity;
    }

    @Test
    void denominatedCoinBreaksIntoPlainCoinsOnSneakUse() {
        player.getInventory().items.set(0, GoldCoinItem.denom(250));

        // Without sneaking, a denominated coin does nothing and stays whole.
        assertEquals(InteractionResult.PASS, use(false));
        assertEquals(List.of("1x250"), coinStacks());

        assertEquals(InteractionResult.SUCCESS, use(true));
        // Sneak-use splits 250 into plain coins: 64 + 64 + 64 + 58 = 250.
        assertEquals(List.of("64x1", "64x1", "64x1", "58x1"), coinStacks());
        assertEquals(SoundEvents.AMETHYST_BLOCK_CHIME, server.overworld().sounds.get(0).sound());
        var message = TestHost.takeReceived(player).get(0);
        assertEquals("Changed into 250 gold coins", message.message().getString());
        assertTrue(message.actionBar());
        assertEquals(ChatFormatting.GOLD.getColor(), message.message().getStyle().getColor().getValue());
    }

    @Test
    void passbookDepositsUpToItsRoomWithdraws64AndRefusesWhenFull() {
        TestHost.config("bookMaxCoins", 1000);
        ItemStack book = passbook(700);
        player.getInventory().items.set(0, book);
        player.getInventory().items.set(1, coins(64));
        player.getInventory().offhand.set(0, GoldCoinItem.denom(50).copyWithCount(3));

        use(false);
        // 64 plain coins plus three 50-coin denominations in the offhand make 214, which fits the
        // 300 of room: 700 + 214 = 914.
        assertEquals(914, BankPassbookItem.getCoins(book));
        assertTrue(player.getInventory().offhand.get(0).isEmpty());
        player.getInventory().items.set(2, coins(64));
        player.getInventory().items.set(3, coins(64));
        use(false);
        // Only the 86 of room is taken from the 128 plain coins, leaving 42 in one stack.
        assertEquals(1000, BankPassbookItem.getCoins(book));
        assertEquals(List.of("42x1"), coinStacks());
        assertEquals(List.of("[actionbar] Deposited 214 coins", "[actionbar] Deposited 86 coins"), TestHost.takeMessages(player));

        assertEquals(InteractionResult.PASS, use(false));
        assertEquals(List.of("[actionbar] The passbook is full"), TestHost.takeMessages(player));
        assertEquals(List.of("42x1"), coinStacks());
        // A refused deposit plays no sound; the two sounds come from the two deposits.
        assertEquals(2, server.overworld().sounds.size());

        use(true);
        // A sneak-use withdraws 64 as a new stack: 1000 - 64 = 936.
        assertEquals(936, BankPassbookItem.getCoins(book));
        assertEquals(List.of("42x1", "64x1"), coinStacks());
        assertEquals(List.of("[actionbar] Withdrew 64 coins"), TestHost.takeMessages(player));
    }

    @Test
    void pickedUpCoinsGoIntoHeldOrWornBooksAndTheRestIntoTheInventory() {
        ItemStack offhandBook = passbook(0);
        player.getInventory().offhand.set(0, offhandBook);
        ItemEntity thirty = dropOnGround(coins(30));
        player.gameMode.pickUp(thirty);
        // A passbook in the offhand takes all 30, and the coin entity is removed from the level.
        assertEquals(30, BankPassbookItem.getCoins(offhandBook));
        assertTrue(thirty.isRemoved() && !inLevel(server.overworld(), thirty));
        assertEquals(List.of(), coinStacks());

        // A book worn in Curios with room for 10; the inventory is full, so the rest stays on the ground.
        TestHost.config("bookMaxCoins", 1000);
        player.getInventory().offhand.set(0, ItemStack.EMPTY);
        ItemStack worn = passbook(990);
        TestHost.wear(player, "belt", worn);
        TestHost.fillInventory(player);
        ItemEntity forty = dropOnGround(coins(40));
        player.gameMode.pickUp(forty);
        assertEquals(1000, BankPassbookItem.getCoins(worn));
        // The worn book has room for only 10; with the inventory full, the other 30 stay on the
        // ground.
        assertEquals(30, forty.getItem().getCount());
        assertTrue(inLevel(server.overworld(), forty));
        player.getInventory().items.set(5, ItemStack.EMPTY);
        player.gameMode.pickUp(forty);
        // Once a slot is free, a second pickup takes the 30 into the inventory.
        assertEquals(List.of("30x1"), coinStacks());
        assertFalse(inLevel(server.overworld(), forty));

        // With the option off, coins go to the inventory even with a book in hand.
        TestHost.config("autoDepositCoins", false);
        ItemStack held = passbook(0);
        player.getInventory().items.set(0, held);
        player.gameMode.pickUp(dropOnGround(coins(34)));
        assertEquals(0, BankPassbookItem.getCoins(held));
        // With autoDepositCoins off, 34 join the 30 already held, making one full stack of 64.
        assertEquals(List.of("64x1"), coinStacks());
    }

    @Test
    void aBookInTheMainHandTakesPickedUpCoinsButOneOnlyInTheInventoryDoesNot() {
        ItemStack packed = passbook(0);
        player.getInventory().items.set(20, packed);
        player.gameMode.pickUp(dropOnGround(coins(12)));
        // A book stored in slot 20 does not catch pickups.
        assertEquals(0, BankPassbookItem.getCoins(packed));
        assertEquals(List.of("12x1"), coinStacks());

        ItemStack held = passbook(0);
        player.getInventory().items.set(player.getInventory().selected, held);
        player.gameMode.pickUp(dropOnGround(coins(5)));
        // A book in the selected hotbar slot, which is the main hand, takes the coins.
        assertEquals(5, BankPassbookItem.getCoins(held));
        assertEquals(0, BankPassbookItem.getCoins(packed));
    }

    @Test
    void walletCountsCuriosAndPaysFromInventoryThenCuriosCoinsThenBooks() {
        player.getInventory().items.set(4, coins(10));
        TestHost.wear(player, "charm", coins(20));
        ItemStack worn = passbook(100);
        TestHost.wear(player, "belt", worn);
        ItemStack packed = passbook(50);
        player.getInventory().items.set(9, packed);
        TestHost.command(player, "collectibles wallet");
        // 10 inventory coins plus 20 worn coins make 30 carried; 100 worn plus 50 stored make 150
        // in books.
        assertEquals(List.of("Wallet: 30 coins carried, 150 in the bank, 180 in total"), TestHost.takeMessages(player));

        // Asking for 181 of 180 fails with null and takes nothing.
        assertNull(WalletService.payDetailed(player, 181));
        assertEquals(180, WalletService.totalWealth(player));

        // Paying 50 takes all 30 physical coins (inventory, then Curios) and 20 from books. The
        // worn book pays first, 100 becoming 80, while the stored one is untouched.
        assertEquals(new WalletService.Payment(30, 20), WalletService.payDetailed(player, 50));
        assertEquals(List.of(), coinStacks());
        assertEquals(0, CuriosBridge.physicalCoins(player));
        assertEquals(80, BankPassbookItem.getCoins(worn));
        assertEquals(50, BankPassbookItem.getCoins(packed));
    }

    @Test
    void paymentMergesADenominatedStackAndTakesOnlyWhatIsMissing() {
        player.getInventory().items.set(0, GoldCoinItem.denom(50).copyWithCount(3));
        player.getInventory().items.set(1, coins(5));
        assertEquals(new WalletService.Payment(20, 0), WalletService.payDetailed(player, 20));
        // Three 50-coin denominations are merged into a single 150 coin, and only the 20 owed is
        // taken from it, leaving 130; the plain coins are untouched.
        assertEquals(List.of("1x130", "5x1"), coinStacks());
        WalletService.payDetailed(player, 131);
        // Paying 131 of 135 uses the 130 coin and one plain coin, and the emptied slot is set to
        // ItemStack.EMPTY itself.
        assertEquals(List.of("4x1"), coinStacks());
        assertSame(ItemStack.EMPTY, player.getInventory().items.get(0));
    }
}
