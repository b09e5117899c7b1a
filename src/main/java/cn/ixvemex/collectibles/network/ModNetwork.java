/*
 * Defines every custom payload the mod exchanges between client and server, the byte formats they
 * use on the wire, and the handler each decoded payload is routed to. register hooks onRegister
 * onto the mod event bus. onRegister binds each payload's TYPE and STREAM_CODEC to a handler that
 * defers its work to the main thread. Client-bound payloads update ClientHooks, ClientLocks,
 * ClientStock or ItemValues, and server-bound ones are passed with the sending ServerPlayer to
 * CaravanService or LootChanceService. Many codecs are built from the shared PRICE_MAP, listCodec
 * and widen helpers, and every payload id is made by id in one namespace. The send helpers push a
 * payload to one player, to every player in one level, or, for prices, to the whole server.
 */
package cn.ixvemex.collectibles.network;

import cn.ixvemex.collectibles.CaravanService;
import cn.ixvemex.collectibles.ItemValues;
import cn.ixvemex.collectibles.LootChanceService;
import cn.ixvemex.collectibles.client.ClientHooks;
import cn.ixvemex.collectibles.client.ClientLocks;
import cn.ixvemex.collectibles.client.ClientStock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 全部网络包与注册。
 */
public final class ModNetwork {

    /**
     * Holds only static members and nested records, so there is nothing to construct.
     */
    private ModNetwork() {}

    /**
     * Version string handed to the payload registrar and attached to every payload registered
     * through it. NeoForge compares it between the two sides of a connection, so a wire format
     * change below that keeps this value still lets old and new builds look compatible.
     */
    private static final String PROTOCOL = "10";
    /**
     * Namespace of every payload id built by id; changing it renames every channel at once.
     */
    private static final String NS = "collectibles";

    /**
     * RegisterPayloadHandlersEvent is posted on the mod bus, which is why the listener goes on the
     * bus passed in here. If register is never called, none of the payloads below are registered.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ModNetwork::onRegister);
    }

    /**
     * Registration order does not affect dispatch, because incoming payloads are matched by their
     * TYPE id.
     */
    private static void onRegister(final RegisterPayloadHandlersEvent event) {
        // All registrations share this one registrar, so they all carry PROTOCOL. Each handler is
        // called on the network thread, and each one wraps its work in enqueueWork so it runs on
        // the main game thread, where world, player and screen state may be touched.
        final PayloadRegistrar r = event.registrar(PROTOCOL);

        // --- S2C ---
        r.playToClient(S2COpenCaravan.TYPE, S2COpenCaravan.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ClientHooks.openCaravan(msg.pos())));

        r.playToClient(S2CSyncPrices.TYPE, S2CSyncPrices.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // The values are replaced first and the screen cache is cleared after, so any
                    // cached screen data is rebuilt from the new table and not the old one.
                    ItemValues.replaceAll(msg.values());
                    ClientHooks.invalidateScreenCache();
                }));

        r.playToClient(S2COpenPriceEditor.TYPE, S2COpenPriceEditor.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ClientHooks.openPriceEditor()));

        r.playToClient(S2CSyncLocks.TYPE, S2CSyncLocks.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() ->
                        ClientLocks.replace(msg.dimension(), msg.positions())));

        // --- C2S ---
        r.playToServer(C2SCaravanTrade.TYPE, C2SCaravanTrade.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // Server-bound handlers act only when the context player is a ServerPlayer;
                    // otherwise the payload is dropped without a reply. The same guard is repeated
                    // in every playToServer handler below.
                    if (ctx.player() instanceof ServerPlayer sp) {
                        CaravanService.handleTrade(sp, msg);
                    }
                }));

        r.playToServer(C2SSetPrice.TYPE, C2SSetPrice.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        CaravanService.handleSetPrice(sp, msg);
                    }
                }));

        r.playToServer(C2SBulkSell.TYPE, C2SBulkSell.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // Only the block position travels with a bulk sell, so everything else the
                        // sale needs must come from server-side state and the player.
                        CaravanService.handleBulkSell(sp, msg.pos());
                    }
                }));

        r.playToServer(C2SWalletOp.TYPE, C2SWalletOp.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // The boolean is forwarded unchanged; CaravanService decides what each
                        // value does.
                        CaravanService.handleWalletOp(sp, msg.withdraw());
                    }
                }));

        // This client-bound result is registered among the server-bound ones, which is harmless
        // because each payload is looked up by its id.
        r.playToClient(S2CTradeResult.TYPE, S2CTradeResult.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ClientHooks.onTradeResult(msg.message())));

        // --- 掉落配置 C2S/S2C ---
        r.playToServer(C2SOpenDropConfig.TYPE, C2SOpenDropConfig.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) CaravanService.handleOpenDropConfig(sp);
                }));
        r.playToServer(C2SSetDropConfig.TYPE, C2SSetDropConfig.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // Both chances arrive exactly as the client encoded them, eight bytes
                        // each, and go straight to the service.
                        CaravanService.handleSetDropConfig(sp, msg.vanilla(), msg.mod());
                    }
                }));
        // The open flag lets one payload act either as a plain refresh or as the signal to show
        // the config screen. bossMin and bossMax travel only in this direction; C2SSetDropConfig
        // has no fields for them.
        r.playToClient(S2CDropConfigSync.TYPE, S2CDropConfigSync.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() ->
                        ClientHooks.dropConfigSync(
                                msg.vanilla(), msg.mod(), msg.bossMin(), msg.bossMax(), msg.open())));

        // --- 限量库存 ---
        r.playToClient(S2CSyncStock.TYPE, S2CSyncStock.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ClientStock.replace(msg)));
        // The stock sync handler just above passes the whole S2CSyncStock to ClientStock.replace
        // instead of unpacking fields. C2SSetStock is likewise passed whole to CaravanService.
        r.playToServer(C2SSetStock.TYPE, C2SSetStock.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) CaravanService.handleSetStock(sp, msg);
                }));
        r.playToServer(C2SSetDailyOffers.TYPE, C2SSetDailyOffers.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // Only the enabled flag is forwarded.
                    if (ctx.player() instanceof ServerPlayer sp) CaravanService.handleSetDailyOffers(sp, msg.enabled());
                }));

        // --- 锁定格配置 ---
        r.playToServer(C2SOpenLockConfig.TYPE, C2SOpenLockConfig.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) CaravanService.handleOpenLockConfig(sp);
                }));
        r.playToServer(C2SSetLockConfig.TYPE, C2SSetLockConfig.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) CaravanService.handleSetLockConfig(sp, msg.chance());
                }));
        // Same pattern as the drop config sync: one chance value plus the open flag that tells the
        // client whether to show the panel.
        r.playToClient(S2CLockConfigSync.TYPE, S2CLockConfigSync.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() ->
                        ClientHooks.lockConfigSync(msg.chance(), msg.open())));
        // S2CSyncLocks replaces a dimension's whole position set, but this handler passes only the
        // added and removed positions for one dimension.
        r.playToClient(S2CLockDelta.TYPE, S2CLockDelta.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() ->
                        ClientLocks.applyDelta(msg.dimension(), msg.added(), msg.removed())));

        // --- 钱袋开配置 ---
        r.playToServer(C2SRequestLootChance.TYPE, C2SRequestLootChance.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // The request carries no data; the service gets only the sending player.
                    if (ctx.player() instanceof ServerPlayer sp) LootChanceService.handleRequest(sp);
                }));
        r.playToServer(C2SSetLootChance.TYPE, C2SSetLootChance.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // The chance is forwarded as the raw double the client sent.
                    if (ctx.player() instanceof ServerPlayer sp) LootChanceService.handleSet(sp, msg.chance());
                }));
        r.playToClient(S2CLootChanceSync.TYPE, S2CLootChanceSync.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() ->
                        ClientHooks.lootChanceSync(msg.chance())));
    }

    /**
     * Builds the payload id in the NS namespace; for example, id("sync_prices") gives
     * collectibles:sync_prices. Every TYPE below uses it, so each path must be unique and a valid
     * resource path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }

    // ---------------------------------------------------------------------
    // 发送工具
    // ---------------------------------------------------------------------

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload msg) {
        // A null player is ignored instead of causing an exception, so a caller can pass a player
        // lookup result directly.
        if (player != null) {
            player.connection.send(msg);
        }
    }

    public static void sendToDimension(ServerLevel level, CustomPacketPayload msg) {
        // The filter accepts everyone, so every player currently in this level gets the same
        // payload object, and players in other dimensions get nothing.
        for (ServerPlayer sp : level.getPlayers(p -> true)) {
            sp.connection.send(msg);
        }
    }

    public static void syncPricesToAll() {
        // getCurrentServer returns null when no server is running, for example on a client that is
        // not hosting a world, so the method then returns without sending.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Only the override map is sent. It is copied into a new HashMap so the payload owns its
        // own map and not the live view, and one message is built and reused for every player.
        final S2CSyncPrices msg = new S2CSyncPrices(new HashMap<>(ItemValues.overridesView()));
        // Unlike sendToDimension, this reaches every player on the server, whatever level they are
        // in.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            sp.connection.send(msg);
        }
    }

    // ---------------------------------------------------------------------
    // 编解码工具
    // ---------------------------------------------------------------------

    private static final StreamCodec<RegistryFriendlyByteBuf, Map<String, Integer>> PRICE_MAP =
            StreamCodec.of(
                    (buf, map) -> {
                        // Wire format: a VarInt entry count, then for each entry a UTF-8 key
                        // followed by its VarInt value. The map {"a": 5} is written as 1, "a", 5.
                        // Entries go out in the map's iteration order, and the decoder does not
                        // depend on that order.
                        ByteBufCodecs.VAR_INT.encode(buf, map.size());
                        for (Map.Entry<String, Integer> e : map.entrySet()) {
                            ByteBufCodecs.STRING_UTF8.encode(buf, e.getKey());
                            ByteBufCodecs.VAR_INT.encode(buf, e.getValue());
                        }
                    },
                    buf -> {
                        // The decoder trusts this count for how many entries to read.
                        int n = ByteBufCodecs.VAR_INT.decode(buf);
                        // The count only presizes the map and is clamped to 0..65536. n = 3 gives
                        // capacity 3, n = 100000 gives 65536, and a negative n gives 0. The loop
                        // still runs n times, so a negative n reads nothing.
                        Map<String, Integer> out = new HashMap<>(Math.max(0, Math.min(n, 1 << 16)));
                        for (int i = 0; i < n; i++) {
                            String k = ByteBufCodecs.STRING_UTF8.decode(buf);
                            int v = ByteBufCodecs.VAR_INT.decode(buf);
                            // If a key appears twice on the wire, the entry keeps its last value.
                            out.put(k, v);
                        }
                        return out;
                    }
            );

    /**
     * Builds a list codec from an element codec: a VarInt length, then each element written with e
     * in list order. e may be typed on any supertype of RegistryFriendlyByteBuf, so plain ByteBuf
     * codecs such as STRING_UTF8 can be passed without widen.
     */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, List<T>> listCodec(StreamCodec<? super RegistryFriendlyByteBuf, T> e) {
        return StreamCodec.of(
                (buf, list) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, list.size());
                    for (T s : list) {
                        e.encode(buf, s);
                    }
                },
                buf -> {
                    int n = ByteBufCodecs.VAR_INT.decode(buf);
                    // The length only presizes the list and is clamped to 0..4096. n = 10 gives 10
                    // and n = 5000 gives 4096, but all 5000 elements are still read.
                    List<T> out = new ArrayList<>(Math.max(0, Math.min(n, 4096)));
                    for (int i = 0; i < n; i++) {
                        out.add(e.decode(buf));
                    }
                    return out;
                }
        );
    }

    /**
     * Recasts a codec's buffer type to RegistryFriendlyByteBuf, so codecs declared over plain
     * ByteBuf, such as the ByteBufCodecs primitives, fit composite and the payload fields, which
     * are all typed on RegistryFriendlyByteBuf. For those codecs the cast holds because a
     * RegistryFriendlyByteBuf is a ByteBuf.
     */
    @SuppressWarnings("unchecked")
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> widen(StreamCodec<?, T> codec) {
        return (StreamCodec<RegistryFriendlyByteBuf, T>) codec;
    }

    // ---------------------------------------------------------------------
    // S2C 包定义
    // ---------------------------------------------------------------------

    public record S2COpenCaravan(BlockPos pos) implements CustomPacketPayload {
        /**
         * Carries only the block position, written with BlockPos.STREAM_CODEC; the client handler
         * passes it to ClientHooks.openCaravan.
         */
        public static final Type<S2COpenCaravan> TYPE = new Type<>(id("open_caravan"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenCaravan> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> BlockPos.STREAM_CODEC.encode(buf, msg.pos()),
                               buf -> new S2COpenCaravan(BlockPos.STREAM_CODEC.decode(buf)));
        /**
         * Every record's type() returns its own TYPE; this is what ties a payload being sent to
         * the codec and handler registered for that id.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 全量同步物品估值表。 */
    public record S2CSyncPrices(Map<String, Integer> values) implements CustomPacketPayload {
        public static final Type<S2CSyncPrices> TYPE = new Type<>(id("sync_prices"));
        /**
         * Reuses PRICE_MAP: map wraps each decoded map in a new record and, on encode, unwraps
         * values before writing.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncPrices> STREAM_CODEC =
                PRICE_MAP.map(S2CSyncPrices::new, S2CSyncPrices::values);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 打开价格编辑器（OP）。 */
    public record S2COpenPriceEditor() implements CustomPacketPayload {
        public static final Type<S2COpenPriceEditor> TYPE = new Type<>(id("open_price_editor"));
        /**
         * unit writes no bytes and decodes to this one shared instance, so the payload's meaning
         * lies entirely in its type.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenPriceEditor> STREAM_CODEC =
                StreamCodec.unit(new S2COpenPriceEditor());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 同步单个维度的锁定位置集合。 */
    public record S2CSyncLocks(String dimension, List<String> positions) implements CustomPacketPayload {
        public static final Type<S2CSyncLocks> TYPE = new Type<>(id("sync_locks"));
        /**
         * composite writes dimension first, then positions, and reads them back in the same order
         * before calling the constructor. Both are plain strings whose format is set by the code
         * that builds them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncLocks> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.STRING_UTF8), S2CSyncLocks::dimension,
                        listCodec(ByteBufCodecs.STRING_UTF8), S2CSyncLocks::positions,
                        S2CSyncLocks::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // C2S 包定义
    // ---------------------------------------------------------------------

    /** 交易请求：buy=true 表示购买，false 表示出售。 */
    public record C2SCaravanTrade(BlockPos pos, String itemId, String variant,
                                  boolean buy, int amount, int slot, boolean all) implements CustomPacketPayload {
        public static final Type<C2SCaravanTrade> TYPE = new Type<>(id("caravan_trade"));
        /**
         * Seven fields, written by hand with the buffer's own helpers rather than composite.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SCaravanTrade> STREAM_CODEC =
                StreamCodec.of(
                        (buf, msg) -> {
                            // Reads must match writes in order: pos, itemId, variant, buy, amount,
                            // slot, all. The decoder relies on Java evaluating constructor
                            // arguments left to right, so each read lines up with its write.
                            buf.writeBlockPos(msg.pos());
                            buf.writeUtf(msg.itemId());
                            buf.writeUtf(msg.variant());
                            buf.writeBoolean(msg.buy());
                            // amount and slot are VarInts, so values from 0 to 127 take one byte
                            // and any negative int takes five.
                            buf.writeVarInt(msg.amount());
                            buf.writeVarInt(msg.slot());
                            buf.writeBoolean(msg.all());
                        },
                        buf -> new C2SCaravanTrade(buf.readBlockPos(), buf.readUtf(), buf.readUtf(),
                                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean())
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** OP 设置自定义物品价格；reset 时删除覆盖（恢复默认）。 */
    public record C2SSetPrice(String itemId, int value, boolean reset) implements CustomPacketPayload {
        public static final Type<C2SSetPrice> TYPE = new Type<>(id("set_price"));
        /**
         * Three fields in order: itemId, value, reset. value is written even when reset is set.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetPrice> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.STRING_UTF8), C2SSetPrice::itemId,
                        widen(ByteBufCodecs.VAR_INT), C2SSetPrice::value,
                        widen(ByteBufCodecs.BOOL), C2SSetPrice::reset,
                        C2SSetPrice::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 一键卖出背包中可出售的物品。 */
    public record C2SBulkSell(BlockPos pos) implements CustomPacketPayload {
        public static final Type<C2SBulkSell> TYPE = new Type<>(id("bulk_sell"));
        /**
         * Same wire shape as S2COpenCaravan, just one block position, but sent from client to
         * server.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SBulkSell> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> BlockPos.STREAM_CODEC.encode(buf, msg.pos()),
                               buf -> new C2SBulkSell(BlockPos.STREAM_CODEC.decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 钱袋的存入 / 取出。 */
    public record C2SWalletOp(boolean withdraw) implements CustomPacketPayload {
        public static final Type<C2SWalletOp> TYPE = new Type<>(id("wallet_op"));
        /**
         * One boolean byte; widen is applied at each encode and decode call so BOOL's ByteBuf
         * codec fits this buffer type.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SWalletOp> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> widen(ByteBufCodecs.BOOL).encode(buf, msg.withdraw()),
                               buf -> new C2SWalletOp(widen(ByteBufCodecs.BOOL).decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 服务端 → 客户端 交易结果提示。 */
    public record S2CTradeResult(Component message) implements CustomPacketPayload {
        public static final Type<S2CTradeResult> TYPE = new Type<>(id("trade_result"));
        /**
         * ComponentSerialization.STREAM_CODEC is already typed on RegistryFriendlyByteBuf, so
         * widen only restates the type here. Components are registry-aware, which is why this
         * payload needs that buffer.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CTradeResult> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> widen(ComponentSerialization.STREAM_CODEC).encode(buf, msg.message()),
                               buf -> new S2CTradeResult(widen(ComponentSerialization.STREAM_CODEC).decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // 掉落配置 C2S / S2C
    // ---------------------------------------------------------------------

    /** OP 请求打开掉落配置。 */
    public record C2SOpenDropConfig() implements CustomPacketPayload {
        public static final Type<C2SOpenDropConfig> TYPE = new Type<>(id("open_drop_config"));
        /**
         * Empty payload, like S2COpenPriceEditor: no bytes, and its type alone carries the
         * request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SOpenDropConfig> STREAM_CODEC =
                StreamCodec.unit(new C2SOpenDropConfig());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** OP 设置掉落概率。 */
    public record C2SSetDropConfig(double vanilla, double mod) implements CustomPacketPayload {
        public static final Type<C2SSetDropConfig> TYPE = new Type<>(id("set_drop_config"));
        /**
         * Two doubles, vanilla before mod, sixteen bytes in all.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetDropConfig> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.DOUBLE), C2SSetDropConfig::vanilla,
                        widen(ByteBufCodecs.DOUBLE), C2SSetDropConfig::mod,
                        C2SSetDropConfig::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C 同步掉落配置 + 是否打开 GUI。 */
    public record S2CDropConfigSync(double vanilla, double mod,
                                    int bossMin, int bossMax, boolean open) implements CustomPacketPayload {
        public static final Type<S2CDropConfigSync> TYPE = new Type<>(id("drop_config_sync"));
        /**
         * Five fields in one composite: two doubles, two VarInts, then the open flag, decoded in
         * that order into the constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CDropConfigSync> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.DOUBLE), S2CDropConfigSync::vanilla,
                        widen(ByteBufCodecs.DOUBLE), S2CDropConfigSync::mod,
                        widen(ByteBufCodecs.VAR_INT), S2CDropConfigSync::bossMin,
                        widen(ByteBufCodecs.VAR_INT), S2CDropConfigSync::bossMax,
                        widen(ByteBufCodecs.BOOL), S2CDropConfigSync::open,
                        S2CDropConfigSync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // 限量库存 S2C / C2S
    // ---------------------------------------------------------------------

    /** S2C 同步全局默认（默认库存/补货时间/每日随机）+ 物品库存明细。 */
    public record S2CSyncStock(int defaultMax, int defaultRestockSeconds, boolean dailyRandom,
                               List<String> dailyOffers, List<Stock> stocks) implements CustomPacketPayload {
        public static final Type<S2CSyncStock> TYPE = new Type<>(id("sync_stock"));
        /**
         * The three defaults come first, then dailyOffers as a length-prefixed string list, then
         * stocks through listCodec over Stock.STREAM_CODEC, so each Stock is written inline as its
         * six fields. The composite order here must match the record component order passed to the
         * constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncStock> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.VAR_INT), S2CSyncStock::defaultMax,
                        widen(ByteBufCodecs.VAR_INT), S2CSyncStock::defaultRestockSeconds,
                        widen(ByteBufCodecs.BOOL), S2CSyncStock::dailyRandom,
                        listCodec(ByteBufCodecs.STRING_UTF8), S2CSyncStock::dailyOffers,
                        listCodec(Stock.STREAM_CODEC), S2CSyncStock::stocks,
                        S2CSyncStock::new);
        /**
         * Same TYPE return as the other records; the nested Stock has no type() of its own.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Stock has no payload type of its own. It is only ever encoded inside S2CSyncStock
         * through listCodec.
         */
        public record Stock(String itemId, int stock, int max, int restockSeconds, int restockInTicks, boolean custom) {
            /**
             * Six fields in declaration order: itemId is the only string and custom is the only
             * boolean. The four ints are VarInts, so small counts and tick or second values stay
             * short on the wire.
             */
            public static final StreamCodec<RegistryFriendlyByteBuf, Stock> STREAM_CODEC =
                    StreamCodec.composite(
                            widen(ByteBufCodecs.STRING_UTF8), Stock::itemId,
                            widen(ByteBufCodecs.VAR_INT), Stock::stock,
                            widen(ByteBufCodecs.VAR_INT), Stock::max,
                            widen(ByteBufCodecs.VAR_INT), Stock::restockSeconds,
                            widen(ByteBufCodecs.VAR_INT), Stock::restockInTicks,
                            widen(ByteBufCodecs.BOOL), Stock::custom,
                            Stock::new);
        }
    }

    /** OP 手动设置/重置单物品库存上限与补货秒数。 */
    public record C2SSetStock(String itemId, int max, int restockSeconds, boolean reset)
            implements CustomPacketPayload {
        public static final Type<C2SSetStock> TYPE = new Type<>(id("set_stock"));
        /**
         * Four fields: itemId, max, restockSeconds, reset. As with C2SSetPrice, the numbers are
         * sent even when reset is set.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetStock> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.STRING_UTF8), C2SSetStock::itemId,
                        widen(ByteBufCodecs.VAR_INT), C2SSetStock::max,
                        widen(ByteBufCodecs.VAR_INT), C2SSetStock::restockSeconds,
                        widen(ByteBufCodecs.BOOL), C2SSetStock::reset,
                        C2SSetStock::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** OP 切换每日随机模式。 */
    public record C2SSetDailyOffers(boolean enabled) implements CustomPacketPayload {
        public static final Type<C2SSetDailyOffers> TYPE = new Type<>(id("set_daily_offers"));
        /**
         * One boolean byte, encoded and decoded by hand through a widened BOOL codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetDailyOffers> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> widen(ByteBufCodecs.BOOL).encode(buf, msg.enabled()),
                               buf -> new C2SSetDailyOffers(widen(ByteBufCodecs.BOOL).decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // 锁定格 C2S / S2C
    // ---------------------------------------------------------------------

    public record C2SOpenLockConfig() implements CustomPacketPayload {
        public static final Type<C2SOpenLockConfig> TYPE = new Type<>(id("open_lock_config"));
        /**
         * Empty payload; its type alone asks the server to handle opening the lock config.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SOpenLockConfig> STREAM_CODEC =
                StreamCodec.unit(new C2SOpenLockConfig());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Carries a single double, the lock chance, which CaravanService.handleSetLockConfig receives
     * unchanged; it is encoded by hand as eight bytes.
     */
    public record C2SSetLockConfig(double chance) implements CustomPacketPayload {
        public static final Type<C2SSetLockConfig> TYPE = new Type<>(id("set_lock_config"));
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetLockConfig> STREAM_CODEC =
                StreamCodec.of(
                        (buf, msg) -> widen(ByteBufCodecs.DOUBLE).encode(buf, msg.chance()),
                        buf -> new C2SSetLockConfig(widen(ByteBufCodecs.DOUBLE).decode(buf))
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C 同步锁定参数 + 是否打开配置面板。 */
    public record S2CLockConfigSync(double chance, boolean open) implements CustomPacketPayload {
        public static final Type<S2CLockConfigSync> TYPE = new Type<>(id("lock_config_sync"));
        /**
         * chance is written before open, and they are decoded in that order into the constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CLockConfigSync> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.DOUBLE), S2CLockConfigSync::chance,
                        widen(ByteBufCodecs.BOOL), S2CLockConfigSync::open,
                        S2CLockConfigSync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C 锁定位置增量（新增 / 移除）。 */
    public record S2CLockDelta(String dimension, List<String> added, List<String> removed) implements CustomPacketPayload {
        public static final Type<S2CLockDelta> TYPE = new Type<>(id("lock_delta"));
        /**
         * The dimension string, then two length-prefixed string lists, added before removed. An
         * empty list costs a single zero byte, so a delta that only adds positions stays small.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CLockDelta> STREAM_CODEC =
                StreamCodec.composite(
                        widen(ByteBufCodecs.STRING_UTF8), S2CLockDelta::dimension,
                        listCodec(ByteBufCodecs.STRING_UTF8), S2CLockDelta::added,
                        listCodec(ByteBufCodecs.STRING_UTF8), S2CLockDelta::removed,
                        S2CLockDelta::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // 钱袋开配置 C2S / S2C
    // ---------------------------------------------------------------------

    /** 请求当前开钱袋概率。 */
    public record C2SRequestLootChance() implements CustomPacketPayload {
        public static final Type<C2SRequestLootChance> TYPE = new Type<>(id("request_loot_chance"));
        /**
         * No bytes on the wire; the server handler receives only the sender.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestLootChance> STREAM_CODEC =
                StreamCodec.unit(new C2SRequestLootChance());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** OP 设置开钱袋概率。 */
    public record C2SSetLootChance(double chance) implements CustomPacketPayload {
        public static final Type<C2SSetLootChance> TYPE = new Type<>(id("set_loot_chance"));
        /**
         * A single double, encoded and decoded by hand through a widened DOUBLE codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetLootChance> STREAM_CODEC =
                StreamCodec.of(
                        (buf, msg) -> widen(ByteBufCodecs.DOUBLE).encode(buf, msg.chance()),
                        buf -> new C2SSetLootChance(widen(ByteBufCodecs.DOUBLE).decode(buf))
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Same single-double wire shape as C2SSetLootChance but sent server to client; its handler
     * passes chance to ClientHooks.lootChanceSync.
     */
    public record S2CLootChanceSync(double chance) implements CustomPacketPayload {
        public static final Type<S2CLootChanceSync> TYPE = new Type<>(id("loot_chance_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CLootChanceSync> STREAM_CODEC =
                StreamCodec.of(
                        (buf, msg) -> widen(ByteBufCodecs.DOUBLE).encode(buf, msg.chance()),
                        buf -> new S2CLootChanceSync(widen(ByteBufCodecs.DOUBLE).decode(buf))
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------

    public static List<String> toList(Iterable<String> it) {
        // Copies any Iterable, such as a Set, into a new List so it fits the List fields that
        // listCodec encodes. An empty input gives an empty list.
        ArrayList<String> out = new ArrayList<>();
        // Output order follows the input's iteration order, and repeated strings from a non-Set
        // source are all kept.
        for (String s : it) out.add(s);
        return out;
    }
}
