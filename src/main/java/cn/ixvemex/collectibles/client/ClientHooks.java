/*
 * Static client-side entry points. These register the wallet HUD, the lock overlay and a
 * tooltip-value listener, send payloads to the server, and open the mod's screens. Config values
 * synced from the server are stored in static fields that getters expose. When a matching screen
 * is already open, those values are pushed into it with instanceof checks on the current screen
 * rather than by opening a new one. Trade results go both to the action bar and to an open caravan
 * screen's log.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ItemValues;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端入口（仅在逻辑客户端调用）。构造 Screen、发包、失效缓存、接收配置同步。
 */
public final class ClientHooks {

    /** 上次同步过来的概率（未收到同步前为 0.02）。 */
    private static double lastLootChance = 0.02;
    /** 最近一次收到的 Boss 钱袋范围。 */
    private static int dropBossMin = 500;
    /**
     * Default range, returned by the getters until the first drop-config sync arrives.
     */
    private static int dropBossMax = 3000;

    private ClientHooks() {}

    /** 把钱包 HUD 与锁定叠加层注册到游戏事件总线。 */
    public static void registerClientEvents() {
        NeoForge.EVENT_BUS.register(new WalletHud());
        NeoForge.EVENT_BUS.register(new LockOverlay());
        // Hands an item's value on to its tooltip, drawn by ValueTooltip through ClientModEvents' factory.
        NeoForge.EVENT_BUS.addListener(RenderTooltipEvent.GatherComponents.class, event -> {
            int value = ItemValues.value(event.getItemStack());
            // Only stacks with a positive value get the extra tooltip element.
            if (value > 0) event.getTooltipElements().add(Either.right(new ValueTooltipData(value)));
        });
    }

    /** 客户端 → 服务端：发一个包负载。 */
    public static void send(CustomPacketPayload payload) {
        // Sent from client to server.
        PacketDistributor.sendToServer(payload);
    }

    /** 打开一个 Screen。 */
    public static void openScreen(Screen screen) {
        Minecraft mc = Minecraft.getInstance();
        // If no Minecraft instance is available, nothing opens.
        if (mc != null) {
            mc.setScreen(screen);
        }
    }

    /** 打开万宝楼主界面，绑定到指定方块位置。 */
    public static void openCaravan(BlockPos pos) {
        openScreen(new CaravanScreen(pos));
    }

    /** 缓存失效 hook。 */
    public static void invalidateScreenCache() {
        CatalogCache.invalidate();
    }

    /** 打开价格编辑界面。 */
    public static void openPriceEditor() {
        openScreen(new PriceBookScreen());
    }

    /** 交易结果文字显示在快捷栏上方。 */
    public static void onTradeResult(Component message) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, the action-bar message is skipped, but the log push below still runs.
        if (mc.player != null) {
            // The true flag shows the message above the hotbar instead of in chat.
            mc.player.displayClientMessage(message, true);
        }
        // The result also goes to the open caravan screen's trade log.
        if (currentScreen() instanceof CaravanScreen s) s.pushLog(message);
    }

    /**
     * 掉落配置下发：总是记下 Boss 钱袋范围；{@code open=true} 时打开掉落配置面板，
     * 否则仅当该面板仍开着时就地更新数值，不弹窗打断玩家。
     */
    public static void dropConfigSync(double vanilla, double mod, int bossMin, int bossMax, boolean open) {
        // The range is stored before either branch, so the getters reflect the sync even when no
        // screen is involved.
        dropBossMin = bossMin;
        dropBossMax = bossMax;
        if (open) {
            openScreen(new DropConfigScreen(vanilla, mod, bossMin, bossMax));
            return;
        }
        // Without open, only an already open drop-config screen is updated; otherwise nothing is
        // shown.
        if (currentScreen() instanceof DropConfigScreen s) {
            s.updateValues(vanilla, mod, bossMin, bossMax);
        }
    }

    /** 最近一次收到的 Boss 钱袋范围。 */
    public static int dropBossMin() {
        return dropBossMin;
    }

    public static int dropBossMax() {
        return dropBossMax;
    }

    /**
     * 锁定配置下发：{@code open=true} 时打开锁定配置面板；
     * 否则仅当该面板仍开着时就地更新。
     */
    public static void lockConfigSync(double chance, boolean open) {
        // Unlike drop and loot syncs, the lock chance is not stored here; it only reaches a
        // lock-config screen.
        if (open) {
            openScreen(new LockConfigScreen(chance));
            return;
        }
        if (currentScreen() instanceof LockConfigScreen s) {
            s.updateChance(chance);
        }
    }

    /**
     * 概率下发：记下最新值；若 LootConfigScreen 正开着则同步更新。
     */
    public static void lootChanceSync(double chance) {
        // Stored even if no screen is open, so lastLootChance returns it later.
        lastLootChance = chance;
        if (currentScreen() instanceof LootConfigScreen s) {
            s.updateChance(chance);
        }
    }

    /** 最近一次同步的概率（未收到过同步前为默认 2%）。 */
    public static double lastLootChance() {
        return lastLootChance;
    }

    private static Screen currentScreen() {
        Minecraft mc = Minecraft.getInstance();
        // Null when no Minecraft instance is available or no screen is open, and the instanceof
        // checks in the callers then fail.
        return mc == null ? null : mc.screen;
    }

    /**
     * tooltip 上的估价组件，携带物品价值。
     */
    public record ValueTooltipData(int value) implements TooltipComponent {}
}
