/*
 * Exercises the editor's coin drop and random lock screens and the loot and HUD settings screen
 * opened from the mod list, each on a fresh integrated server. Boxes show chances as percentages,
 * so 0.05 reads 5.0; drop and lock values are clamped to 0..1 by the server, whose answer refills
 * the open screen. Apply writes the TOML and returns to the price book, while the HUD layout goes
 * to its own JSON file and is read back on the next start.
 */
package cn.ixvemex.collectibles;

import static cn.ixvemex.collectibles.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.collectibles.client.ClientHooks;
import cn.ixvemex.collectibles.client.DropConfigScreen;
import cn.ixvemex.collectibles.client.HudLayout;
import cn.ixvemex.collectibles.client.LockConfigScreen;
import cn.ixvemex.collectibles.client.LootConfigScreen;
import cn.ixvemex.collectibles.client.PriceBookScreen;
import cn.ixvemex.collectibles.client.StyledButton;
import cn.ixvemex.collectibles.network.ModNetwork.C2SSetDropConfig;

import com.mojang.blaze3d.platform.InputConstants;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The drop and lock chance screens of the editor, and the mod list's settings screen (loot chance, HUD). */
class SettingsScreensTest {
    /**
     * Started in the field initializer; JUnit creates a new instance per test method by default,
     * so each test gets its own fresh world.
     */
    MinecraftServer server = TestHost.startServer();

    @AfterEach
    void restore() {
        mc().setScreen(null);
        TestHost.resetConfig();
        // The HUD layout is reset too, since the last test moves its anchor and offsets.
        HudLayout.reset();
    }

    /**
     * Opens the editor with the book in the main hand and fails at once if it did not open.
     */
    ServerPlayer openEditor(String name) {
        ServerPlayer p = withBook(TestHost.login(server, name), InteractionHand.MAIN_HAND);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PriceBookScreen.class, mc().screen);
        return p;
    }

    @Test
    void dropChancesOpenFromTheEditorAndApplyClampedChancesBackToIt() throws Exception {
        ServerPlayer p = openEditor("Dropper");
        clickOn("Coin Drops");
        assertInstanceOf(DropConfigScreen.class, mc().screen);
        // The v and m boxes show the two chances times 100, so 5.0 is 0.05.
        assertEquals(List.of("5.0", "5.0"), List.of(box("v"), box("m")));
        assertTrue(texts().contains("Boss drop: 500 to 3000 coins"));
        mc().writeScreenPng(buildDir().resolve("screens/drop_config.png"));

        // -0.3 becomes 0.0 and 1.7 becomes 1.0, shown in the boxes as 0.0 and 100.0.
        send(p, new C2SSetDropConfig(-0.3, 1.7));  // the server clamps, and its answer refills the open screen
        assertEquals(0.0, ModConfigs.vanillaMobCoinChance());
        assertEquals(1.0, ModConfigs.modMobCoinChance());
        assertEquals(List.of("0.0", "100.0"), List.of(box("v"), box("m")));

        // 150 in v is applied as 1.0; the second minus button steps m from 100.0 down by one,
        // giving 0.99.
        typeInto("v", "150");
        clickOn("−", 1);
        clickOn("Apply");
        assertEquals(1.0, ModConfigs.vanillaMobCoinChance());
        assertEquals(0.99, ModConfigs.modMobCoinChance(), 1e-9);
        assertTrue(toml().contains("vanillaMobCoinChance = 1.0") && toml().contains("modMobCoinChance = 0.99"), toml());
        assertInstanceOf(PriceBookScreen.class, mc().screen);
    }

    @Test
    void theLockChanceStepsAndAppliesClampedBackToTheEditor() throws Exception {
        openEditor("Locker");
        clickOn("Random Locks");
        assertInstanceOf(LockConfigScreen.class, mc().screen);
        // 12.0 is the default 0.12; each plus adds one percentage point, so 13.0 applies as 0.13.
        assertEquals("12.0", box("c"));
        clickOn("+");
        assertEquals("13.0", box("c"));
        mc().writeScreenPng(buildDir().resolve("screens/lock_config.png"));
        clickOn("Apply");
        assertEquals(0.13, ModConfigs.randomLockChance(), 1e-9);
        assertTrue(toml().contains("randomLockChance = 0.13"), toml());
        assertInstanceOf(PriceBookScreen.class, mc().screen);

        clickOn("Random Locks");
        // 250 percent is stored as 1.0.
        typeInto("c", "250");
        clickOn("Apply");
        assertEquals(1.0, ModConfigs.randomLockChance());
    }

    @Test
    void theModListSettingsSyncTheLootChanceAndKeepTheHudLayoutForTheNextStart() throws Exception {
        TestHost.login(server, "Owner");  // no book, no operator: the singleplayer owner may configure
        assertInstanceOf(LootConfigScreen.class, mc().openModConfigScreen(CollectiblesMod.MOD_ID));
        // Loot chance shows as a whole percent: 2 is 0.02, and the fullwidth plus steps it by one
        // to 0.03.
        assertEquals("2", box("Loot chance"));
        clickOn("\uff0b");
        assertEquals("3", box("Loot chance"));
        assertEquals(0.03, ModConfigs.lootCollectibleChance(), 1e-9);
        assertEquals(0.03, ClientHooks.lastLootChance(), 1e-9, "the server's answer to C2SSetLootChance");

        for (String typed : List.of("150", "12.5")) {  // a click into the box selects its text; Enter applies
            clickOn("Loot chance");
            for (char c : typed.toCharArray()) mc().screen.charTyped(c, 0);
            mc().screen.keyPressed(InputConstants.KEY_RETURN, 0, 0);
            // 150 leaves the earlier 0.03 in place instead of being clamped, while 12.5 applies as
            // 0.125.
            assertEquals(typed.equals("150") ? 0.03 : 0.125, ClientHooks.lastLootChance(), 1e-9, typed);
        }
        assertTrue(toml().contains("lootCollectibleChance = 0.125"), toml());

        // Top Right sets anchor 2; the second plus steps offsetX by 2 per click, to 4, and the
        // third minus takes offsetY to -2.
        clickOn("Top Right");
        clickOn("\uff0b", 1);
        clickOn("\uff0b", 1);
        clickOn("\u2212", 2);
        assertTrue(((StyledButton) widget("Top Right", 0)).isHighlighted());
        assertEquals(List.of(2, 4, -2), List.of(HudLayout.anchor(), HudLayout.offsetX(), HudLayout.offsetY()));
        Path hud = FMLPaths.CONFIGDIR.get().resolve("collectibles_hud.json");
        // The layout is written to collectibles_hud.json at once, in exactly this form.
        assertEquals("{\"anchor\":2,\"offsetX\":4,\"offsetY\":-2}", Files.readString(hud));
        mc().writeScreenPng(buildDir().resolve("screens/loot_config.png"));
        try (URLClassLoader next = nextStart()) {
            assertEquals(List.of(2, 4, -2), List.of(call(next, HudLayout.class, "anchor"),
                    call(next, HudLayout.class, "offsetX"), call(next, HudLayout.class, "offsetY")));
        }
        clickOn("Done");
        assertNull(mc().screen, "back to the mod list");

        // On a multiplayer server a player who may not edit prices is refused.
        server.stop();
        // This server has no owner name, so the player who joins it is not the singleplayer owner.
        server = new MinecraftServer("dedicated", null);
        server.start();
        ServerPlayer guest = TestHost.login(server, "Visitor");
        mc().openModConfigScreen(CollectiblesMod.MOD_ID);
        clickOn("\uff0b");
        // A refused request gets no answer, so the last loot chance stays at 0.125 from earlier in
        // the test.
        assertEquals(0.125, ClientHooks.lastLootChance(), 1e-9, "no answer");
        assertEquals(List.of("[actionbar] You don't have permission to use the price book"), TestHost.takeMessages(guest));
    }
}
