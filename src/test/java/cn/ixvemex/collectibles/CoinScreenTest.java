/*
 * Checks what the client draws for coins, passbooks and valued items: stack decorations, the
 * wallet HUD and tooltips. Drawing goes through a GuiGraphics built on a BufferedImage, whose
 * `drawn` list records each text or sprite with its position and colour, so the tests compare
 * strings and coordinates. Most tests only load the mod, while the HUD test runs a server with a
 * logged-in player, and config and HUD layout changes are undone in finally blocks. The Curios
 * case loads the mod again through a class loader that hides the Curios API.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.coins;
import static cn.ixvemex.collectibles.TestHost.frame;
import static cn.ixvemex.collectibles.TestHost.passbook;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.client.HudLayout;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.awt.image.BufferedImage;
import java.net.URLClassLoader;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Coins, passbooks and values on the client: slot decoration, the wallet HUD and item tooltips. */
class CoinScreenTest {
    /**
     * Value tooltips end with this coin sprite, recorded as its texture path.
     */
    private static final String COIN_SPRITE = "collectibles:textures/item/gold_coin.png";

    /** Everything drawn by the item's tooltip, after its name line. */
    static List<String> tooltip(ItemStack stack) {
        // Tooltips are drawn on a GUI-sized image at 20, 100; the first recorded entry is the item
        // name and is dropped.
        GuiGraphics g = new GuiGraphics(new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB));
        g.renderTooltip(new Font(), stack, 20, 100);
        List<String> drawn = g.drawn.stream().map(GuiGraphics.Drawn::what).toList();
        return drawn.subList(1, drawn.size());
    }

    private static ItemStack collectible(String id) {
        return new ItemStack(ModItems.COLLECTIBLES.get(id).get());
    }

    @Test
    void coinDecorationDrawsTheTotalOfADenominatedStackOnly() {
        TestHost.load();
        GuiGraphics g = new GuiGraphics(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB));
        Font font = Minecraft.getInstance().font;
        // Two 250-coin denominations draw the count "2" and the total "500" below the slot, both
        // in white.
        g.renderItemDecorations(font, GoldCoinItem.denom(250).copyWithCount(2), 10, 10);
        assertEquals(List.of(new GuiGraphics.Drawn("2", 21, 19, 0xFFFFFFFF), new GuiGraphics.Drawn("500", 9, 19, 0xFFFFFFFF)), g.drawn);
        g.drawn.clear();
        g.renderItemDecorations(font, coins(5), 10, 10);
        g.renderItemDecorations(font, coins(1), 30, 10);
        // Plain coins show only their count, and a count of 1 draws nothing.
        assertEquals(List.of("5"), g.drawn.stream().map(GuiGraphics.Drawn::what).toList());
    }

    @Test
    void walletHudShowsBankAndCashAtTheLayoutAnchorOnlyWithAPassbook() {
        MinecraftServer server = TestHost.startServer();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = TestHost.login(server, "Hud");
        try {
            player.getInventory().items.set(3, coins(30));
            player.getInventory().items.set(7, passbook(100));
            // Bottom left by default: 4 px in, the two lines (10 + 9 px) 4 px above the bottom edge.
            int sw = mc.getWindow().getGuiScaledWidth(), top = mc.getWindow().getGuiScaledHeight() - 19 - 4;
            // Bank is drawn in yellow, cash in white one line below it.
            assertEquals(List.of(new GuiGraphics.Drawn("Bank: 100", 4, top, 0xFFFFFF55), new GuiGraphics.Drawn("Cash: 30", 4, top + 10, 0xFFFFFFFF)),
                    frame());
            HudLayout.setAnchor(8);
            HudLayout.setOffsets(-10, -20);
            GuiGraphics.Drawn bank = frame().get(0);
            // With anchor 8 the bank line ends 4 px from the right edge, and the offsets then move
            // it 10 px left and 20 px up.
            assertEquals(sw - 54 - 4 - 10, bank.x()); // "Bank: 100" is 54 px wide
            assertEquals(top - 20, bank.y());

            mc.options.hideGui = true;
            // The HUD disappears when the GUI is hidden, when walletHud is off, and when no
            // passbook is carried.
            assertEquals(List.of(), frame());
            mc.options.hideGui = false;
            TestHost.config("walletHud", false);
            assertEquals(List.of(), frame());
            TestHost.config("walletHud", true);
            player.getInventory().items.set(7, ItemStack.EMPTY);
            assertEquals(List.of(), frame());
        } finally {
            mc.options.hideGui = false;
            HudLayout.reset();
            TestHost.resetConfig();
            server.stop();
        }
    }

    @Test
    void valueTooltipEndsAnItemsTooltipOnlyWhenItIsWorthSomething() {
        TestHost.load();
        // A diamond's tooltip ends with its value, 320, and the coin sprite.
        assertEquals(List.of("Value: 320", COIN_SPRITE), tooltip(new ItemStack(Items.DIAMOND)));
        // Plain coins add no value line.
        assertEquals(List.of(), tooltip(coins(3)));
        // A denominated stack gives its value per coin and in total instead: 250 × 2 = 500.
        assertEquals(List.of("Worth 250 coins each (500 in total)", "Sneak + right-click to change into ordinary coins"),
                tooltip(GoldCoinItem.denom(250).copyWithCount(2)));
    }

    @Test
    void collectibleTooltipStartsWithItsKindAndHasAFlavorLineOnlyWhereTheLangFileHasOne() {
        TestHost.load();
        List<String> gem = tooltip(collectible("gem_star"));
        assertEquals(List.of("Collectible", "It glitters even in total darkness."), gem.subList(0, 2));
        // A collectible's value still ends the tooltip with the coin sprite.
        assertEquals(COIN_SPRITE, gem.get(gem.size() - 1));
        // The Broken Sword has no flavor line in en_us.json: its value follows the kind.
        assertEquals(List.of("Collectible", "Value: 450"), tooltip(collectible("broken_sword")).subList(0, 2));
    }

    @Test
    void passbookTooltipShowsTheBalanceAndTheCuriosLinesWhenCuriosIsInstalled() throws Exception {
        TestHost.load();
        // Curios is on the test classpath, so the Curios line appears; the auto-deposit line
        // depends on autoDepositCoins alone.
        String balance = "Balance: 70 coins", hint = "Right-click to deposit coins, sneak + right-click to withdraw 64",
                curio = "Can be worn in a Curios slot", auto = "Auto-deposit: coins you earn go straight into the passbook";
        assertEquals(List.of(balance, hint, curio, auto), tooltip(passbook(70)));
        try {
            TestHost.config("autoDepositCoins", false);
            assertEquals(List.of(balance, hint, curio), tooltip(passbook(70)));
        } finally {
            TestHost.resetConfig();
        }
        assertEquals(List.of(balance, hint), withoutCurios());
    }

    /** The same tooltip from a game without Curios: the mod loaded afresh by a class loader that has no Curios API. */
    @SuppressWarnings("unchecked")
    private static List<String> withoutCurios() throws Exception {
        // The fresh loader hides every class under the Curios prefix. WithoutCurios is loaded
        // through it, so the mod and its tooltip code run as copies that cannot see Curios.
        try (URLClassLoader noCurios = TestHost.freshClassLoader("top.theillusivec4.curios.")) {
            return (List<String>) noCurios.loadClass(WithoutCurios.class.getName()).getMethod("passbookTooltip").invoke(null);
        }
    }

    /**
     * Public, with a public static method, so it can be looked up and invoked by reflection from
     * the other class loader.
     */
    public static final class WithoutCurios {
        public static List<String> passbookTooltip() {
            // Points FML's paths at a separate sibling game directory before loading the mod again
            // in that loader.
            FMLPaths.loadAbsolutePaths(TestHost.GAME_DIR.resolveSibling("test-game-no-curios"));
            ModLoader.load();
            return tooltip(passbook(70));
        }
    }
}
