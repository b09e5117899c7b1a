/*
 * Reads and changes a player's coin holdings, split into physical coin stacks (the f_35974_ and
 * f_35976_ lists plus CuriosBridge slots) and balances stored on BankPassbookItem stacks. Reads
 * sum in long accumulators and clamp to Integer.MAX_VALUE. payDetailed checks the combined total
 * first, then draws inventory coins, then Curios coins, then passbooks in carriedPassbooks order.
 * give runs the other way: optional passbook deposit, inventory stacking, passbook deposit for the
 * overflow, then coins dropped at the player. Most writes end in syncWallet, which pushes
 * CuriosBridge passbook state and calls m_38946_ on the player's menus.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 统一钱包 API
 * <p>
 * 余额显示 / 购买扣款逻辑 / 拾取自动存入等功能，统一通过 {@link #physicalCoins(Player)}（物理硬币）
 * 与 {@link #bankCoins(Player)}（存折内的电子存款）两个数值来判断。
 */
public final class CoinWallet {
    private CoinWallet() {}

    /** 一次付款的扣款明细：实际从背包 / Curios 物理硬币中拿了多少、从存折（电子银行）里拿了多少。 */
    public record Payment(int physical, int bank) {
        /**
         * For a payDetailed result this equals the price, e.g. Payment(50, 50) for price 100.
         */
        public int total() {
            return physical + bank;
        }

        /**
         * True whenever any passbook coin was used, even if physical is also nonzero.
         */
        public boolean fromBank() {
            return bank > 0;
        }
    }

    /** 背包（含副手与 Curios 挂件槽）内的物理硬币总数。 */
    public static int physicalCoins(Player player) {
        long total = 0L;
        // Each coin stack adds GoldCoinItem.total rather than its item count.
        for (var stack : player.m_150109_().f_35974_) if (GoldCoinItem.isCoin(stack)) total += GoldCoinItem.total(stack);
        for (var stack : player.m_150109_().f_35976_) if (GoldCoinItem.isCoin(stack)) total += GoldCoinItem.total(stack);
        total += CuriosBridge.physicalCoins(player);
        // Summing in a long and clamping stops the result wrapping negative when the slots
        // together exceed Integer.MAX_VALUE.
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /**
     * 玩家可调用的全部存折（可能多张）内的存款总和。
     */
    public static int bankCoins(Player player) {
        long total = 0L;
        // Every stack from carriedPassbooks is added once, so the priority order does not affect
        // the sum.
        for (var stack : carriedPassbooks(player)) total += BankPassbookItem.getCoins(stack);
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /**
     * Curios 挂件槽里的存折（如有）。返回空栈表示未装备存折。
     */
    public static ItemStack equippedPassbook(Player player) {
        // First passbook in CuriosBridge.stacksOf order; the shared f_41583_ stack comes back when
        // none matches.
        for (var stack : CuriosBridge.stacksOf(player)) if (stack.m_41720_() instanceof BankPassbookItem) return stack;
        return ItemStack.f_41583_;
    }

    /** 当前优先生效的存折（当前选中主手 → 副手 → Curios → 背包，取第一张）。 */
    public static ItemStack carriedPassbook(Player player) {
        var all = carriedPassbooks(player);
        // Element 0 of carriedPassbooks, so that list's order decides which book wins.
        return all.isEmpty() ? ItemStack.f_41583_ : all.get(0);
    }

    /**
     * 背包 / 主手 / 副手 / Curios 槽内的全部存折。优先级固定顺序：
     * 当前选中主手 → 副手 → Curios → 其它背包位。
     */
    public static java.util.List<ItemStack> carriedPassbooks(Player player) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        var inv = player.m_150109_();
        ItemStack mainHand = inv.m_36056_();
        if (mainHand.m_41720_() instanceof BankPassbookItem) out.add(mainHand);
        // An empty f_35976_ list yields f_41583_, so the instanceof test below just fails.
        ItemStack offHand = inv.f_35976_.isEmpty() ? ItemStack.f_41583_ : inv.f_35976_.get(0);
        if (offHand.m_41720_() instanceof BankPassbookItem) out.add(offHand);
        for (var stack : CuriosBridge.stacksOf(player)) {
            // Identity checks skip a Curios stack that is the very same object as a hand stack
            // already added; equal but distinct stacks are still listed.
            if (stack.m_41720_() instanceof BankPassbookItem && stack != mainHand && stack != offHand) out.add(stack);
        }
        for (var stack : inv.f_35974_) {
            // The m_36056_ stack was already put first, so it is skipped by identity here;
            // otherwise bankCoins would count it twice.
            if (stack == mainHand) continue;
            if (stack.m_41720_() instanceof BankPassbookItem) out.add(stack);
        }
        return out;
    }

    /**
     * 随身存折：当前选中主手 + 副手 + Curios，不含其它背包位。
     */
    public static java.util.List<ItemStack> heldPassbooks(Player player) {
        // Unlike carriedPassbooks, f_35974_ is not scanned and Curios stacks are not compared with
        // the hand stacks.
        java.util.List<ItemStack> out = new java.util.ArrayList<>(3);
        var inv = player.m_150109_();
        ItemStack mainHand = inv.m_36056_();
        if (mainHand.m_41720_() instanceof BankPassbookItem) out.add(mainHand);
        ItemStack offHand = inv.f_35976_.isEmpty() ? ItemStack.f_41583_ : inv.f_35976_.get(0);
        if (offHand.m_41720_() instanceof BankPassbookItem) out.add(offHand);
        for (var stack : CuriosBridge.stacksOf(player)) {
            if (stack.m_41720_() instanceof BankPassbookItem) out.add(stack);
        }
        return out;
    }

    /**
     * 向指定存折写入存款，受 {@link ModConfigs#bookMaxCoins()} 单本上限约束。
     * @return 未能写入（被上限挡掉或物品不可写）的剩余 amount；0 表示全部入账。
     */
    public static long depositIntoPassbook(Player player, ItemStack passbook, long amount) {
        // Example: bookMaxCoins 1000, a book holding 900 and amount 250 give room 100, poured 100;
        // the book becomes 1000 and 150 is returned.
        if (amount <= 0) return 0L;
        // An empty or non-passbook stack takes nothing, so the whole amount returns for the caller
        // to route elsewhere.
        if (passbook.m_41619_() || !(passbook.m_41720_() instanceof BankPassbookItem)) return amount;
        long before = BankPassbookItem.getCoins(passbook);
        // The max with 0 keeps a book already above the cap from giving negative room.
        long room = Math.max(0L, ModConfigs.bookMaxCoins() - before);
        long poured = Math.min(room, amount);
        // Nothing is written or synced when the book has no room.
        if (poured <= 0) return amount;
        BankPassbookItem.setCoins(passbook, (int) Math.min(before + poured, Integer.MAX_VALUE));
        syncWallet(player);
        return amount - poured;
    }

    public static boolean hasPassbook(Player player) {
        return !carriedPassbooks(player).isEmpty();
    }

    public static int totalWealth(Player player) {
        // Widening to long before adding avoids int overflow when both parts are large.
        return (int) Math.min((long) physicalCoins(player) + bankCoins(player), Integer.MAX_VALUE);
    }

    public static boolean canPay(Player player, int price) {
        // Since totalWealth is never negative, any price of zero or less passes.
        return totalWealth(player) >= price;
    }

    /** @return 是否成功扣款。 */
    public static boolean pay(Player player, int price) {
        return payDetailed(player, price) != null;
    }

    /**
     * 扣款并返回扣款明细。先消耗物理硬币，不足再从存折存款中扣。
     * @return 实际扣款明细；余额不足时返回 {@code null}，且不做任何扣款（不半扣）。
     */
    public static Payment payDetailed(Player player, int price) {
        // Zero or negative prices succeed with an empty Payment and change nothing.
        if (price <= 0) return new Payment(0, 0);
        // The combined balance is checked before any source is touched.
        if (!canPay(player, price)) return null;
        int remaining = price;
        int physical = 0, bank = 0;

        // 物理硬币优先消耗：主物品栏（含副手），再到 Curios
        physical = takeCoinsFromInventory(player, remaining);
        remaining -= physical;
        if (remaining > 0) {
            int fromCurios = CuriosBridge.consumeCoins(player, remaining);
            physical += fromCurios;
            remaining -= fromCurios;
        }
        // 存款补齐：从存折内扣；多张存折按 carriedPassbooks 顺序逐本抽。
        if (remaining > 0) {
            for (var stack : carriedPassbooks(player)) {
                if (remaining <= 0) break;
                int current = BankPassbookItem.getCoins(stack);
                int drawn = Math.min(current, remaining);
                // Empty books are skipped without a write.
                if (drawn <= 0) continue;
                BankPassbookItem.setCoins(stack, current - drawn);
                remaining -= drawn;
                bank += drawn;
            }
        }
        syncWallet(player);
        return remaining <= 0 ? new Payment(physical, bank) : null;
    }

    /** 完全入账路线：开启自动存入时先写存折，再堆进主物品栏，仍有余数则存入存折，最后才地面散落。 */
    public static void give(Player player, long amount) {
        long remaining = Math.max(0L, amount);
        if (player == null || remaining <= 0) return;

        // The book list is fetched once and reused by both deposit passes.
        java.util.List<ItemStack> books = carriedPassbooks(player);
        // With auto-deposit off, or no books, coins go straight to the inventory.
        if (ModConfigs.autoDepositCoins() && !books.isEmpty()) {
            for (var book : books) {
                if (remaining <= 0) break;
                remaining = depositIntoPassbook(player, book, remaining);
            }
            if (remaining <= 0) return;
        }

        remaining = giveCoinsToInventory(player, remaining);
        // 背包放不下的部分再尝试存入存折。
        if (remaining > 0 && !books.isEmpty()) {
            for (var book : books) {
                if (remaining <= 0) break;
                remaining = depositIntoPassbook(player, book, remaining);
            }
        }
        // Only coins that neither the inventory nor any book accepted are dropped.
        if (remaining > 0) dropCoins(player, remaining);
        syncWallet(player);
    }

    /**
     * 把 {@code amount} 点数的硬币优先堆进已有的单枚硬币堆，其次放进空槽，
     * 直接操作主物品栏。
     * @return 放不下的剩余数量。
     */
    public static long giveCoinsToInventory(Player player, long amount) {
        long remaining = Math.max(0L, amount);
        if (player == null || remaining <= 0) return 0L;
        var inventory = player.m_150109_().f_35974_;
        // The cast needs the GOLD_COIN registry object to be a GoldCoinItem; the max keeps
        // stackMax at least 1 so rounds never have zero size.
        int stackMax = Math.max(1, ((GoldCoinItem) ModItems.GOLD_COIN.get()).m_41459_());

        while (remaining > 0) {
            // Each round places at most stackMax * INSERT_BATCH coins; with stackMax 64 that is
            // 4096, so 10000 coins run in rounds of 4096, 4096 and 1808 while space lasts.
            int roundLimit = (int) Math.min(remaining, (long) stackMax * INSERT_BATCH);
            int placed = mergeIntoCoinStacks(inventory, roundLimit, stackMax);
            // Existing value-1 coin stacks are topped up before empty slots get new stacks.
            if (placed < roundLimit) placed += fillEmptySlots(inventory, roundLimit - placed, stackMax);
            if (placed <= 0) break;
            remaining -= placed;
            // A short round means no space is left, so another pass would place nothing.
            if (placed < roundLimit) break; // 背包放不下了，余数返回给调用方
        }
        if (remaining < 0) remaining = 0;
        syncWallet(player);
        return remaining;
    }

    /** @return 实际从背包主物品栏 + 副手取走的硬币数量。 */
    public static int takeCoinsFromInventory(Player player, int amount) {
        if (amount <= 0) return 0;
        long taken = 0L;
        var inventory = player.m_150109_();
        taken += takeFromSlots(inventory.f_35974_, amount, 0L);
        // The f_35976_ list is searched only for the shortfall, with taken passed as the starting
        // count.
        if (taken < amount) taken += takeFromSlots(inventory.f_35976_, amount, taken);
        if (taken > 0L) syncWallet(player);
        return (int) taken;
    }

    public static void dropCoins(Player player, long amount) {
        long remaining = Math.max(0L, amount);
        // Returns when f_46443_ is set or m_213877_ is true, so nothing is spawned then.
        if (player == null || remaining <= 0 || player.m_9236_().f_46443_ || player.m_213877_()) return;
        // Ceiling division counts 64-coin stacks: up to 40 stacks, i.e. at most 2560 coins, drop
        // as plain coin stacks.
        if ((remaining + 63L) / 64L <= DROP_STACK_LIMIT) {
            while (remaining > 0) {
                int drop = (int) Math.min(64L, remaining);
                remaining -= drop;
                spawnDrop(player, new ItemStack(ModItems.GOLD_COIN.get(), drop));
            }
            return;
        }
        // Very large amounts are dropped as a few denominations.
        long perDrop = Math.max(64L + 1L, Math.min((remaining + BIG_DROP_PARTS - 1L) / BIG_DROP_PARTS, ModConfigs.bookMaxCoins()));
        while (remaining > 0) {
            long current = Math.min(perDrop, remaining);
            remaining -= current;
            // A final piece of 64 or less becomes a plain coin stack instead of a denom.
            ItemStack stack = current <= 64L
                    ? new ItemStack(ModItems.GOLD_COIN.get(), (int) current)
                    : GoldCoinItem.denom((int) Math.min(current, Integer.MAX_VALUE));
            spawnDrop(player, stack);
        }
    }

    public static void syncWallet(Player player) {
        if (player == null || player.m_9236_().f_46443_) return;
        CuriosBridge.syncPassbooks(player);
        player.f_36095_.m_38946_();
        // The second menu is refreshed only when it is a different object from f_36095_, avoiding
        // a double broadcast.
        if (player.f_36096_ != null && player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
    }

    private static int mergeIntoCoinStacks(NonNullList<ItemStack> inventory, int amount, int stackMax) {
        int remaining = amount;
        for (int i = 0; i < inventory.size() && remaining > 0; i++) {
            ItemStack stack = inventory.get(i);
            // Only coin stacks with value 1 are topped up, so higher denominations never absorb
            // plain coin counts.
            if (!GoldCoinItem.isCoin(stack) || GoldCoinItem.value(stack) > 1) continue;
            int room = stackMax - stack.m_41613_();
            if (room <= 0) continue;
            int add = Math.min(room, remaining);
            stack.m_41769_(add);
            remaining -= add;
        }
        return amount - remaining;
    }

    private static int fillEmptySlots(NonNullList<ItemStack> inventory, int amount, int stackMax) {
        int remaining = amount;
        for (int i = 0; i < inventory.size() && remaining > 0; i++) {
            if (!inventory.get(i).m_41619_()) continue;
            int place = Math.min(stackMax, remaining);
            ItemStack fresh = new ItemStack(ModItems.GOLD_COIN.get(), place);
            fresh.m_41754_(5);
            inventory.set(i, fresh);
            remaining -= place;
        }
        return amount - remaining;
    }

    private static void spawnDrop(Player player, ItemStack stack) {
        ItemEntity drop = player.m_36176_(stack.m_41777_(), false);
        // A fallback ItemEntity is built only when m_36176_ returned null and m_213877_ is false,
        // and only on a ServerLevel, 0.3 above the player with m_32010_(20).
        if (drop != null || player.m_213877_()) return;
        if (player.m_9236_() instanceof ServerLevel level) {
            ItemEntity fallback = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.3D, player.m_20189_(), stack.m_41777_());
            fallback.m_32010_(20);
            level.m_7967_(fallback);
        }
    }

    /**
     * alreadyTaken carries the count across lists: the loop stops once the running total reaches
     * amount and only the new part is returned; e.g. amount 50 with alreadyTaken 30 draws at most
     * 20.
     */
    private static long takeFromSlots(List<ItemStack> slots, int amount, long alreadyTaken) {
        long remaining = alreadyTaken;
        for (int i = 0; i < slots.size() && remaining < amount; i++) {
            ItemStack stack = slots.get(i);
            if (!GoldCoinItem.isCoin(stack)) continue;
            long consumed = GoldCoinItem.consume(stack, amount - remaining);
            if (consumed <= 0) continue;
            remaining += consumed;
            // Emptied stacks are replaced in the list with f_41583_.
            if (stack.m_41619_()) slots.set(i, ItemStack.f_41583_);
        }
        return remaining - alreadyTaken;
    }

    /** 主物品栏 + 副手 + Curios 槽内的全部物品栈。 */
    public static java.util.List<ItemStack> walletSlots(Player player) {
        // The ArrayList copies the list entries, so adding to it leaves the inventory lists
        // unchanged while the stacks are the same objects.
        java.util.List<ItemStack> all = new java.util.ArrayList<>(player.m_150109_().f_35974_);
        all.addAll(player.m_150109_().f_35976_);
        CuriosBridge.collect(player, all);
        return all;
    }

    /**
     * INSERT_BATCH sizes giveCoinsToInventory rounds; DROP_STACK_LIMIT and BIG_DROP_PARTS choose
     * between plain and denomination drops in dropCoins.
     */
    private static final int INSERT_BATCH = 64;
    private static final int DROP_STACK_LIMIT = 40;
    private static final int BIG_DROP_PARTS = 20;
}
