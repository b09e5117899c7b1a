/*
 * Holds the client's copy of the server's stock data. replace overwrites the defaults, the
 * per-item table and the daily-offer set from one S2CSyncStock message, then stamps the sync time,
 * and the query methods read from that copy. Keys are lower-cased with Locale.ROOT both when
 * stored and when looked up, so lookups ignore case. Items missing from the table fall back to
 * defaultMax for both stock and max. Restock countdowns are estimated from the sync timestamp.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Client-side mirror of the server stock table, replaced wholesale on each S2CSyncStock. */
public final class ClientStock {

    /** Stock + restock + custom 为逐条数据；defaultMax/defaultRestockSeconds 为全局默认（逐条未覆盖时显示）。 */
    public static final class StockData {
        public final int stock;
        public final int max;
        public final int restockSeconds;
        public final int restockInTicks;
        public final boolean custom;

        StockData(int stock, int max, int restockSeconds, int restockInTicks, boolean custom) {
            this.stock = stock;
            this.max = max;
            this.restockSeconds = restockSeconds;
            this.restockInTicks = restockInTicks;
            this.custom = custom;
        }
    }

    /** 全局默认值，随同步消息更新。 */
    private static int defaultMax = 512;
    private static int defaultRestockSeconds = 600;
    /** 每日刷新栏位：true 时仅 DAILY 中的键在今日栏位内。 */
    private static boolean dailyRandom = false;

    private static final Map<String, StockData> STOCKS = new HashMap<>();
    private static final Set<String> DAILY = new HashSet<>();
    /**
     * Wall-clock time of the last replace; restockInTicks counts elapsed ticks from this moment.
     */
    private static long syncedAtMillis = System.currentTimeMillis();

    private ClientStock() {}

    /** 整表替换（同步协议为全量发送） */
    public static void replace(ModNetwork.S2CSyncStock msg) {
        defaultMax = msg.defaultMax();
        defaultRestockSeconds = msg.defaultRestockSeconds();
        dailyRandom = msg.dailyRandom();
        // Clearing before refilling drops any item the new message no longer lists.
        STOCKS.clear();
        for (ModNetwork.S2CSyncStock.Stock s : msg.stocks()) {
            STOCKS.put(s.itemId().toLowerCase(Locale.ROOT), new StockData(
                    s.stock(), s.max(), s.restockSeconds(), s.restockInTicks(), s.custom()));
        }
        DAILY.clear();
        for (String id : msg.dailyOffers()) {
            DAILY.add(id.toLowerCase(Locale.ROOT));
        }
        syncedAtMillis = System.currentTimeMillis();
    }

    public static int defaultMax() {
        return defaultMax;
    }

    public static int defaultRestockSeconds() {
        return defaultRestockSeconds;
    }

    public static boolean dailyRandom() {
        return dailyRandom;
    }

    /** 商品键是否在今日栏位内；关闭时恒为 true。 */
    public static boolean inDailyOffers(String key) {
        // With dailyRandom off, every key counts as offered; with it on, a key matches regardless
        // of case, because both sides are lower-cased.
        return !dailyRandom || DAILY.contains(key.toLowerCase(Locale.ROOT));
    }

    public static int dailyCount() {
        return DAILY.size();
    }

    public static StockData data(String key) {
        return STOCKS.get(key.toLowerCase(Locale.ROOT));
    }

    public static int stockOf(String key) {
        StockData d = data(key);
        // A missing entry reports full stock: stock equals defaultMax, the same value maxOf
        // returns.
        return d == null ? defaultMax : d.stock;
    }

    public static int maxOf(String key) {
        StockData d = data(key);
        return d == null ? defaultMax : d.max;
    }

    /** 距下次补货的估算游戏刻：服务端快照 tick 减去自同步起经过的 tick；0 表示无倒计时。 */
    public static long restockInTicks(String key) {
        StockData d = data(key);
        if (d == null || d.restockInTicks <= 0) {
            return 0;
        }
        // Converts milliseconds to game ticks at 50 ms per tick. For example, 3,000 ms since the
        // sync is 60 ticks, so a snapshot of 100 ticks reads 40, and the result stops at 0 once
        // elapsed exceeds it.
        long elapsed = (System.currentTimeMillis() - syncedAtMillis) / 50L;
        return Math.max(0L, d.restockInTicks - elapsed);
    }

    public static boolean isCustom(String key) {
        StockData d = data(key);
        return d != null && d.custom;
    }
}
