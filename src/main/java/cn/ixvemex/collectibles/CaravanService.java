/*
 * Runs the caravan's trades on the server: per-item selling and buying, one-press bulk selling,
 * passbook deposits and withdrawals, and operator edits to prices, stock, the daily menu, and
 * coin-drop and lock chances. handleTrade checks a client request (debounce, distance, item id,
 * value, amount) and then sends it to buy or to sell. buy checks stock, charges the wallet, takes
 * stock and hands out items. sell removes inventory stacks and pays coins. Shared state lives in
 * the player's persistent data (the last trade tick), StockStore, DailyOffers, ItemValues
 * overrides and ModConfigs. Buys report back with a green or red result packet, while sells send
 * none.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.CollectibleItem;
import cn.ixvemex.collectibles.items.PriceBookItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 交易商队的交易业务,全部在服务端执行
 * 收购(sell):
 *   - 玩家背包中的物品换成金币
 *   - 需在商队附近,无库存限制
 *   - 未给出商队位置时不限制距离
 * 出售(buy):
 *   - 玩家用金币向商人购买生存物品
 *   - 目录定价 + 补货库存 + 每日菜单限制
 *   - 管理员 可手动覆写价格与库存
 */
public final class CaravanService {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private CaravanService() {}

    /** 两次交易之间的最短间隔 (游戏刻) */
    private static final long TRADE_DEBOUNCE_TICKS = 1L;

    /** 玩家与商队距离的平方上限 */
    private static final double MAX_TRADE_DISTANCE_SQR = 100.0D;

    //交互
    /** 处理一笔按件交易 */
    public static void handleTrade(ServerPlayer player, ModNetwork.C2SCaravanTrade msg) {
        // Runs first, so even a rejected request counts as the player's latest trade tick.
        if (!debounce(player)) return;

        //不在商队附近时 卖出直接忽略
        boolean nearCaravan = nearCaravan(player, msg.pos());
        // A sell away from the caravan is dropped silently, while a buy continues and is answered
        // with buyFail further down.
        if (!nearCaravan && !msg.buy()) return;

        ResourceLocation id = ResourceLocation.tryParse(msg.itemId());
        // A malformed id is ignored for both directions and sends no failure message.
        if (id == null) return;

        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            if (msg.buy()) buyFail(player);
            return;
        }

        //买入:同样必须近距
        if (!nearCaravan) {
            buyFail(player);
            return;
        }

        // The base value gates both directions: an item without a positive base value can be
        // neither bought nor sold.
        int base = ItemValues.baseValue(item);
        if (base <= 0) {
            if (msg.buy()) buyFail(player);
            return;
        }

        // The client amount is clamped to at least 1 and at most ModConfigs.batchMax(). For
        // example, 0 becomes 1, and 500 becomes 64 if batchMax() is 64.
        int requestedCount = Math.max(1, Math.min(ModConfigs.batchMax(), msg.amount()));
        if (msg.buy()) {
            // Collectible items and items that are not stockable can never be bought here; they
            // fall through to buyFail.
            if (!(item instanceof CollectibleItem)
                    && SurvivalStock.stockable(item)) {
                //先按请求 key 取目录唯一来源 再交库存裁决 避免玩家可控价格/库存维度
                String rawKey = msg.variant() == null ? "" : msg.variant();
                ItemStack purchaseTemplate;
                // For potion families the stack is rebuilt from the variant key, and a key the
                // family does not know gives null.
                if (PotionStock.isFamily(item)) {
                    purchaseTemplate = PotionStock.build(item, rawKey);
                    if (purchaseTemplate == null) {
                        buyFail(player);
                        return;
                    }
                } else if (!rawKey.isEmpty()) {
                    //仅 variant 家族接受 variant key
                    buyFail(player);
                    return;
                } else {
                    purchaseTemplate = new ItemStack(item);
                }
                // The unit price comes from the server-built template, so the client cannot supply
                // a price.
                int templateValue = ItemValues.value(purchaseTemplate);
                if (templateValue <= 0) { buyFail(player); return; }
                // The stock and daily-menu key is derived from the template, not copied from the
                // request.
                String purchaseKey = PotionStock.catalogKey(purchaseTemplate);
                if (!DailyOffers.allows(player.server, purchaseKey)) {
                    buyFail(player);
                    return;
                }
                buy(player, purchaseTemplate, requestedCount, templateValue, purchaseKey);
                return;
            }
            buyFail(player);
            return;
        }

        //受保护物品不可卖出(服务端重验)
        if (isProtected(item)) return;
        sell(player, item, msg.slot(), requestedCount, msg.all());
    }

    //防抖
    private static boolean debounce(ServerPlayer player) {
        // Game time is in ticks. With a gap of 1, a second trade only fails if it lands in the
        // same tick as the stored one: last=100 and now=100 is rejected, now=101 passes.
        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong(CollectiblesMod.MOD_ID + ".lastTradeTick");
        // If the stored tick is ahead of now (now < last), the trade is allowed and the stored
        // tick is overwritten.
        if (now >= last && now - last < TRADE_DEBOUNCE_TICKS) return false;
        player.getPersistentData().putLong(CollectiblesMod.MOD_ID + ".lastTradeTick", now);
        return true;
    }

    private static void buy(ServerPlayer player, ItemStack template, int count, int unitPrice, String key) {
        // The total is computed in long, and the count shrinks when the total would exceed an int.
        // For example, price 1,000,000 and count 5,000 gives 5e9, so count becomes
        // 2,147,483,647/1,000,000 = 2,147 and need becomes 2,147,000,000.
        int price = Math.max(1, unitPrice); //单价最少为 1
        long need = (long) price * count;
        if (need > Integer.MAX_VALUE) {
            count = (int) (Integer.MAX_VALUE / Math.max(1L, price));
            need = (long) price * count;
        }
        // Guards callers that pass a non-positive count.
        if (count <= 0) { buyFail(player); return; }

        //先检查库存 再扣款 扣款成功后才扣库存
        StockStore stock = StockStore.get(player.server);
        long now = StockStore.now(player.server);
        // Stock is only checked here, so a failed payment below leaves it untouched.
        if (!stock.canTake(key, count, now)) {
            //库存不足:向客户端重新同步库存
            StockStore.syncTo(player);
            buyFail(player);
            return;
        }
        // A null result from payDetailed means the wallet could not cover need, and nothing has
        // been taken yet.
        if (WalletService.payDetailed(player, (int) need) == null) {
            buyFail(player);
            return;
        }
        // Stock is taken only after payment succeeds, so the player never pays without losing
        // stock or loses stock without paying.
        stock.take(key, count, now);

        //按最大堆叠分批发放 放不下的掉落
        int stackSize = Math.max(1, template.getMaxStackSize());
        int left = count;
        while (left > 0) {
            int n = Math.min(stackSize, left);
            ItemStack s = template.copyWithCount(n);
            player.getInventory().placeItemBackInInventory(s, true);
            // Whatever placeItemBackInInventory left in s is dropped at the player.
            if (!s.isEmpty()) player.drop(s, false);
            left -= n;
        }
        player.inventoryMenu.broadcastChanges();
        //同步库存
        StockStore.syncTo(player);
        buyOk(player);
    }

    //金钱
    /** 单件收购价,不低于 0 */
    private static int sellUnit(ItemStack stack) {
        // Negative values count as 0, so callers skip those items.
        return Math.max(0, ItemValues.value(stack));
    }

    private static void sell(ServerPlayer player, Item item, int slot, int count, boolean all) {
        // Only the main inventory list is scanned or changed here.
        NonNullList<ItemStack> slots = player.getInventory().items;
        long coin = 0L;
        int removed = 0;
        // In "all" mode the slot and count from the client are ignored, and every matching stack
        // with a positive value is removed whole.
        if (all) {
            //所有可出售堆
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                if (s.isEmpty() || !s.is(item)) continue;
                // Value is read per stack, so stacks of the same item with different data may pay
                // different amounts.
                int value = sellUnit(s);
                if (value <= 0) continue;
                // Summed as long so many large stacks cannot overflow an int.
                coin += (long) value * s.getCount();
                removed += s.getCount();
                slots.set(i, ItemStack.EMPTY); //清空
            }
            if (removed > 0) player.inventoryMenu.broadcastChanges();
        } else {
            // Slot index comes from the client and is range-checked before use.
            if (slot < 0 || slot >= slots.size()) return;
            ItemStack s = slots.get(slot);
            // The slot must still hold the item named in the request, otherwise nothing is sold.
            if (s.isEmpty() || !s.is(item)) return;
            // Sells at most what the stack holds. For example, a request of 10 against a stack of
            // 3 sells 3.
            int removeN = Math.min(count, s.getCount());
            if (removeN <= 0) return;
            int value = sellUnit(s);
            if (value <= 0) return;
            coin = (long) value * removeN;
            removed = removeN;
            // Coins are paid after the items are removed, and only if at least one was removed.
            shrink(player, slot, removeN);
        }
        if (removed > 0) WalletService.give(player, coin);
    }

    /** 一键出清:背包中所有可卖且未受保护的物品换成金币 */
    public static void handleBulkSell(ServerPlayer player, BlockPos tradePos) {
        // A null position skips the distance check, as in nearCaravan.
        if (!nearCaravan(player, tradePos)) return;
        long total = 0L;
        int removed = 0;
        NonNullList<ItemStack> slots = player.getInventory().items;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack s = slots.get(i);
            // Protected items and empty slots are skipped, so coins, passbooks and the like
            // survive a bulk sale.
            if (s.isEmpty() || isProtected(s.getItem())) continue;
            int value = ItemValues.value(s);
            if (value <= 0) continue;
            // The stored value is already positive, so sellUnit gives the same value here.
            total += (long) sellUnit(s) * s.getCount();
            removed += s.getCount();
            slots.set(i, ItemStack.EMPTY);
        }
        // With nothing sold, no sync and no payment happen.
        if (removed == 0) return;
        player.inventoryMenu.broadcastChanges();
        WalletService.give(player, total);
    }

    //辅助函数
    private static void shrink(ServerPlayer player, int slot, int n) {
        NonNullList<ItemStack> slots = player.getInventory().items;
        // Shrinks in place and then swaps an emptied stack for the shared EMPTY instance.
        ItemStack s = slots.get(slot);
        if (!s.isEmpty()) {
            s.shrink(n);
            if (s.isEmpty()) slots.set(slot, ItemStack.EMPTY);
            player.inventoryMenu.broadcastChanges();
        }
    }

    /** 金币、存折、价格簿、锁、钥匙与商队方块不可卖出 */
    public static boolean isProtected(Item item) {
        // AIR counts as protected, so an unknown or empty item can never be sold.
        return item == Items.AIR || item == ModItems.GOLD_COIN.get()
                || item == ModItems.BANK_PASSBOOK.get()
                || item == ModItems.PRICE_BOOK.get()
                || item == ModItems.LOCK.get() || item == ModItems.KEY.get()
                || item == ModBlocks.TRADE_CARAVAN_ITEM.get();
    }

    public static boolean isProtected(ItemStack stack) {
        // An empty stack is reported as not protected.
        return !stack.isEmpty() && isProtected(stack.getItem());
    }

    private static boolean nearCaravan(ServerPlayer player, BlockPos pos) {
        if (pos == null) return true; //未给出商队位置时不限制距离
        // Squared block distance of at most 100 means within 10 blocks. For example, an offset of
        // (6,0,8) gives 36+64=100 and is allowed, while (6,0,9) gives 117 and is refused.
        return pos.distSqr(player.blockPosition()) <= MAX_TRADE_DISTANCE_SQR;
    }

    //结果(i18n)
    private static void buyOk(ServerPlayer player) {
        result(player, Component.translatable("collectibles.trade.buy_ok").withStyle(ChatFormatting.GREEN));
    }

    private static void buyFail(ServerPlayer player) {
        result(player, Component.translatable("collectibles.trade.buy_fail").withStyle(ChatFormatting.RED));
    }

    /**
     * Results go to the client as a packet rather than a chat message.
     */
    private static void result(ServerPlayer player, Component text) {
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CTradeResult(text));
    }

    //钱包
    /** 用随身存折存取金币 */
    public static void handleWalletOp(ServerPlayer player, boolean withdraw) {
        // Operates only on the passbook the player carries, and does nothing without one.
        ItemStack book = WalletService.carriedPassbook(player);
        if (book.isEmpty()) return;
        if (withdraw) {
            //每次取出 64 枚
            BankPassbookItem.withdraw(player, book, 64);
        } else {
            // Passing Integer.MAX_VALUE asks the passbook to deposit as much as it can.
            BankPassbookItem.deposit(player, book, Integer.MAX_VALUE); //全部存款
        }
        // Synced after either branch so the client's wallet display catches up.
        WalletService.syncWallet(player);
    }

    //价格(OP运行时修改)
    /** OP 设定或重置某物品价格,之后广播给所有人 */
    public static void handleSetPrice(ServerPlayer player, ModNetwork.C2SSetPrice msg) {
        // Every operator handler below starts with this mayEdit check and shows the denied text in
        // the action bar on failure.
        if (!PriceBookItem.mayEdit(player)) {
            //无权限
            player.displayClientMessage(
                    Component
                            .translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }
        // Keys are lowercased so overrides match catalog keys, which build writes in lowercase for
        // plain items.
        String raw = msg.itemId() == null ? "" : msg.itemId().toLowerCase(Locale.ROOT);
        if (raw.isEmpty()) return;
        String base = Catalog.baseIdOf(raw);
        ResourceLocation id = ResourceLocation.tryParse(base);
        if (id == null) return;
        Item item = BuiltInRegistries.ITEM.get(id);
        //只接受可获得的真实物品
        if (item == null || item == Items.AIR || !SurvivalStock.obtainable(item)) return;
        if (PotionStock.isFamily(item)) {
            int q = raw.indexOf(Catalog.VARIANT_SEP);
            // For potion families a variant suffix is optional here, but if present it must build.
            // handleSetStock requires one.
            if (q >= 0 && PotionStock.build(item, raw.substring(q + 1)) == null) return;
        } else {
            //非家族物品不接受变体后缀
            if (raw.indexOf(Catalog.VARIANT_SEP) >= 0) return;
        }

        if (msg.reset()) {
            // The override is keyed by the full raw key, so each potion variant and the bare
            // family id each have their own price.
            ItemValues.clearOverride(raw);
        } else {
            //价格范围 0 到 100000000
            if (msg.value() < 0 || msg.value() > 100_000_000) return;
            ItemValues.setOverride(raw, msg.value());
        }
        //广播新价格
        ModNetwork.syncPricesToAll();
    }

    //库存设置(OP 运行时修改)
    /** OP 设置或重置某物品的库存上限与补货周期,之后同步给所有人 */
    public static void handleSetStock(ServerPlayer player, ModNetwork.C2SSetStock msg) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        String raw = msg.itemId() == null ? "" : msg.itemId().toLowerCase(Locale.ROOT);
        if (raw.isEmpty()) return;
        // A null id leaves item null and ends at the next check.
        ResourceLocation id = ResourceLocation.tryParse(Catalog.baseIdOf(raw));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        //与 handleSetPrice 对齐:只接受目录真实存在且可交易的项目
        if (item == null || item == Items.AIR || !SurvivalStock.obtainable(item)) return;
        if (PotionStock.isFamily(item)) {
            int q = raw.indexOf(Catalog.VARIANT_SEP);
            // Unlike prices, stock settings for a potion family need a valid variant suffix,
            // because a bare family id is refused.
            if (q < 0 || PotionStock.build(item, raw.substring(q + 1)) == null) return;
        } else if (raw.indexOf(Catalog.VARIANT_SEP) >= 0) {
            return;
        }
        StockStore store = StockStore.get(player.server);
        if (msg.reset()) {
            // Like price overrides, stock settings are keyed by the full lowercase key.
            store.reset(raw);
        } else {
            store.configure(raw, msg.max(), msg.restockSeconds());
        }
        //同步库存给所有人
        StockStore.syncAll(player.server);
    }

    //每日随机菜单(OP 运行时开关)
    /** OP 切换每日随机菜单 */
    public static void handleSetDailyOffers(ServerPlayer player, boolean enable) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        ModConfigs.setDailyRandomOffers(enable);
        // The cached menu is invalidated so later DailyOffers.allows calls use the new setting.
        DailyOffers.invalidate(); //使缓存失效
        StockStore.syncAll(player.server); //同步给所有人
    }


    //怪物掉金币概率(OP 运行时开关)
    /** OP 打开怪物掉金币概率界面:推送当前配置 */
    public static void handleOpenDropConfig(ServerPlayer player) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The trailing flag is true when the screen is opened and false in the reply after saving.
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CDropConfigSync(
                ModConfigs.vanillaMobCoinChance(), ModConfigs.modMobCoinChance(),
                ModConfigs.bossCoinMin(), ModConfigs.bossCoinMax(), true));
    }

    /** OP 保存怪物掉金币概率,并回传生效值 */
    public static void handleSetDropConfig(ServerPlayer player, double vanilla, double mod) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        ModConfigs.setMobCoinChances(vanilla, mod);
        //回传实际生效的值
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CDropConfigSync(
                ModConfigs.vanillaMobCoinChance(), ModConfigs.modMobCoinChance(),
                ModConfigs.bossCoinMin(), ModConfigs.bossCoinMax(), false));
    }

    //随机锁概率(OP 运行时开关)
    /** OP 打开随机锁概率界面:推送当前概率 */
    public static void handleOpenLockConfig(ServerPlayer player) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Same open/save pattern as the coin-drop screen, with true marking the open response.
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CLockConfigSync(ModConfigs.randomLockChance(), true));
    }

    /** OP 保存随机锁概率,并回传生效值 */
    public static void handleSetLockConfig(ServerPlayer player, double chance) {
        if (!PriceBookItem.mayEdit(player)) {
            player.displayClientMessage(
                    Component.translatable("collectibles.price.denied")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        ModConfigs.setRandomLockChance(chance);
        //回传实际生效的值
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CLockConfigSync(ModConfigs.randomLockChance(), false));
    }

}
