/*
 * Keeps per-item stock counts and refill timers as world saved data in the overworld's data
 * storage, written back through save after setDirty. An item with no entry reads as full at the
 * configured default cap. take creates or updates an entry and starts a timer of restockSeconds ×
 * 20 ticks. touch refills an entry lazily once game time reaches that timer, and it runs before
 * every query, so results depend on the now passed in, normally from now(server). message walks
 * all entries the same way and packs them with the global defaults and, when enabled, today's
 * offers into a sync packet for one or all players.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 库存存储：记录【被拿过 / 自定义过】的物品的剩余量与恢复时间。
 * - 默认行为：没记录的物品永远满档（按全局默认上限）。
 * - 物品被拿走后：登记剩余量，并设置一个恢复时刻；到时间自动回满，
 *   非自定义的记录回满后被清除（回落到默认行为）。
 * - 自定义：可给任意物品单独设库存上限与恢复时间，自定义记录回满后也保留。
 * - 整份（含所有自定义）随服务器存档保存，重启不丢。
 */
public class StockStore extends SavedData {

    /** 一条库存记录：上限 / 恢复间隔(秒) / 当前剩余 / 下次恢复的游戏刻(0=无) / 是否自定义 */
    public record Entry(int max, int restockSeconds, int stock, long restockAt, boolean custom) {}

    /**
     * get uses this name to find or create the single instance in the overworld's data storage.
     */
    public static final String DATA_KEY = "collectibles_stock";

    /**
     * computeIfAbsent uses this: it builds an empty store when nothing is saved yet, and otherwise
     * calls load on the saved tag.
     */
    private static final SavedData.Factory<StockStore> FACTORY =
            new SavedData.Factory<>(StockStore::new, StockStore::load);

    /**
     * Keeps insertion order, and save writes entries in that order. load lowercases ids, but every
     * other method uses the id exactly as passed, so callers must pass the lowercase form to reach
     * a loaded entry.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /* ------------------------------ 持久化 ------------------------------ */

    public static StockStore load(CompoundTag tag, HolderLookup.Provider registries) {
        StockStore s = new StockStore();
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        // The config defaults are read once per load and fill in only when max or sec is missing
        // or not an int.
        int defMax = defaultMax(), defSec = defaultRestock();
        boolean migrated = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            String raw = e.getString("id");
            if (raw.isEmpty()) continue;
            // 旧的药水大类 key 不再使用：读取时直接丢弃，库存回落默认满档。
            if (PotionStock.isBareFamilyKey(raw)) { migrated = true; continue; }
            String id = raw.toLowerCase(Locale.ROOT);
            int max = Math.max(1, e.contains("max", Tag.TAG_INT) ? e.getInt("max") : defMax);
            int sec = Math.max(1, e.contains("sec", Tag.TAG_INT) ? e.getInt("sec") : defSec);
            // After the clamps, every loaded entry has max ≥ 1, sec ≥ 1 and 0 ≤ stock ≤ max. A
            // missing stock reads as 0. If two ids differ only in case, the later one overwrites
            // the earlier.
            int stock = Math.max(0, Math.min(max, e.getInt("stock")));
            s.entries.put(id, new Entry(max, sec, stock, e.getLong("at"), e.getBoolean("custom")));
        }
        // 丢弃过旧的药水 key 后标记存盘一次，免下次重复处理。
        if (migrated) s.setDirty();
        return s;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // All six fields are written for every entry, custom or not, so load restores the same
        // values after a restart.
        ListTag list = new ListTag();
        for (Map.Entry<String, Entry> en : entries.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", en.getKey());
            c.putInt("max", en.getValue().max());
            c.putInt("sec", en.getValue().restockSeconds());
            c.putInt("stock", en.getValue().stock());
            c.putLong("at", en.getValue().restockAt());
            c.putBoolean("custom", en.getValue().custom());
            list.add(c);
        }
        tag.put("entries", list);
        return tag;
    }

    /* ------------------------------ 全局默认（读配置） ------------------------------ */

    public static int defaultMax() { return Math.max(1, ModConfigs.defaultStock()); }

    /**
     * Both defaults are clamped to at least 1, so a zero or negative config value acts as 1.
     */
    public static int defaultRestock() { return Math.max(1, ModConfigs.defaultRestockSeconds()); }

    public static StockStore get(MinecraftServer server) {
        // Every dimension shares the one instance held by the overworld.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_KEY);
    }

    public static long now(MinecraftServer server) {
        // Overworld game time in ticks. restockAt is measured on this clock, and take converts
        // seconds to ticks at 20 per second.
        return server.overworld().getGameTime();
    }

    /* ------------------------------ 服务端逻辑 ------------------------------ */

    /**
     * 推进一条记录：恢复时刻到了就回满；非自定义且已满档、无待恢复的记录则清除（回默认行为）。
     */
    private Entry touch(String id, long now) {
        Entry e = entries.get(id);
        if (e == null) return null;
        // A refill needs a timer that is set (restockAt > 0) and has passed. For example,
        // restockAt 7000 at now 7000 refills stock to max and resets the timer to 0.
        if (e.restockAt() > 0 && now >= e.restockAt()) {
            e = new Entry(e.max(), e.restockSeconds(), e.max(), 0, e.custom());
            entries.put(id, e);
            setDirty();
        }
        if (!e.custom() && e.stock() >= e.max() && e.restockAt() <= 0) {
            entries.remove(id);
            setDirty();
        }
        // The entry is returned even when it was just removed, so this call still reports its
        // values and the next lookup falls back to the defaults.
        return e;
    }

    /** 以下查询都会先推进该记录；没记录时返回全局默认。 */
    public int maxOf(String id, long now) { Entry e = touch(id, now); return e == null ? defaultMax() : e.max(); }
    public int restockSecondsOf(String id, long now) { Entry e = touch(id, now); return e == null ? defaultRestock() : e.restockSeconds(); }
    public int stockOf(String id, long now) {
        Entry e = touch(id, now);
        return e == null ? defaultMax() : e.stock();
    }

    /** 到下次恢复还有多少游戏刻；没正在恢复的 → 0。 */
    public long restockInTicks(String id, long now) {
        Entry e = touch(id, now);
        if (e == null || e.restockAt() <= 0) return 0;
        // Clamped at 0 in case the clock is already past restockAt.
        return Math.max(0, e.restockAt() - now);
    }

    public boolean canTake(String id, int amount, long now) {
        // A non-positive amount is always refused. With stock 3, amount 3 passes and amount 4
        // fails.
        return amount > 0 && stockOf(id, now) >= amount;
    }

    /** 扣库存 amount（>0）；只要没满档，每次扣都从现在起重新计算恢复时刻。 */
    public void take(String id, int amount, long now) {
        if (amount <= 0) return;
        Entry e = touch(id, now);
        int max = e == null ? defaultMax() : e.max();
        int sec = e == null ? defaultRestock() : e.restockSeconds();
        boolean custom = e != null && e.custom();
        // An oversized take clamps stock to 0 instead of refusing, so a caller that must refuse
        // checks canTake first.
        int stock = Math.max(0, (e == null ? max : e.stock()) - amount);
        // Each take restarts the timer from now. With 300 restock seconds, a take at tick 1000
        // schedules the refill for 1000 + 6000 = 7000, and another take at 5000 moves it to 11000.
        // The multiplication is done in long.
        long at = stock >= max ? 0L : now + (long) sec * 20L;
        if (stock >= max && !custom) {
            entries.remove(id);                     // 默认行为：不留多余记录
        } else {
            entries.put(id, new Entry(max, sec, stock, at, custom));
        }
        setDirty();
    }

    /** 设置/覆盖一件物品的自定义库存上限与恢复时间：现有库存直接设为新上限，恢复时刻回到 0。 */
    public void configure(String id, int max, int restockSeconds) {
        // The cap is clamped to 1..10,000,000 and the interval to 1..604,800 seconds, which is
        // seven days.
        int m = Math.max(1, Math.min(10_000_000, max));
        int s = Math.max(1, Math.min(604_800, restockSeconds));
        // Custom entries start full with no timer, which discards any pending countdown. Because
        // touch removes only non-custom entries, this entry stays when full.
        entries.put(id, new Entry(m, s, m, 0, true));
        setDirty();
    }

    /** 一键复位：这件物品库存回到默认。 */
    public void reset(String id) {
        // Marks dirty only when an entry existed. Custom settings are removed as well.
        if (entries.remove(id) != null) setDirty();
    }

    public boolean isCustom(String id) {
        // Reads the map without calling touch, so it never refills or removes anything.
        Entry e = entries.get(id);
        return e != null && e.custom();
    }

    /* ------------------------------ 同步消息 ------------------------------ */

    /**
     * 构造当前所有库存 + 全局默认的同步消息。每次构造都会触发 touch()，
     * 从而自动把已到恢复期的项目推进（满档清记录）。
     */
    public static ModNetwork.S2CSyncStock message(MinecraftServer server) {
        StockStore s = get(server);
        long now = now(server);
        ArrayList<ModNetwork.S2CSyncStock.Stock> list = new ArrayList<>();
        // touch() 会清除满档记录，得先快照 key，免得 ConcurrentModification
        for (String id : new ArrayList<>(s.entries.keySet())) {
            Entry e = s.touch(id, now);
            if (e == null) continue;
            // An entry that touch has just refilled and removed is still sent once as full, with 0
            // ticks remaining.
            long restockIn = e.restockAt() > 0 ? Math.max(0, e.restockAt() - now) : 0L;
            list.add(new ModNetwork.S2CSyncStock.Stock(
                    id, e.stock(), e.max(), e.restockSeconds(), (int) restockIn, e.custom()));
        }
        boolean daily = ModConfigs.dailyRandomOffers();
        // The offer list is empty unless daily random offers are enabled.
        ArrayList<String> offers = daily ? new ArrayList<>(DailyOffers.today(server)) : new ArrayList<>();
        return new ModNetwork.S2CSyncStock(defaultMax(), defaultRestock(), daily, offers, list);
    }

    public static void syncTo(ServerPlayer player) {
        if (player == null) return;
        ModNetwork.sendToPlayer(player, message(player.server));
    }

    public static void syncAll(MinecraftServer server) {
        // The message is built once, so touch runs once per entry and every online player gets the
        // same snapshot.
        ModNetwork.S2CSyncStock msg = message(server);
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            ModNetwork.sendToPlayer(sp, msg);
        }
    }
}
