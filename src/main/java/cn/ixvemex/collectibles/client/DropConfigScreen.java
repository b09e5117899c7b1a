/*
 * Edits two drop chances, vanilla and mod, as percent text boxes with ±1 buttons. Apply sends
 * C2SSetDropConfig with both values as fractions in 0..1 and then returns to PriceBookScreen.
 * Values arrive as fractions, are shown as percent text through PctFormat.pct, and are read back
 * with PctFormat.parse. updateValues lets incoming data refresh the boxes without overwriting one
 * the player is typing in. The boss amount line reads its range from ClientHooks each time it
 * renders.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Drop-chance settings screen. */
public class DropConfigScreen extends Screen {

    private static final int WIDTH = 250;
    private static final int HEIGHT = 140;
    private static final int TITLE_COLOR = 0xFFFFD76A;
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    private static final int HINT_COLOR = 0xFF909090;
    private static final int ORANGE_COLOR = 0xFFFF8C1A;
    private static final int GOLD_COLOR = 0xFFFFD700;

    /**
     * Text from the latest received values, kept so that init, which rebuilds the widgets whenever
     * the screen is re-initialised, starts the boxes with current values.
     */
    private String pendingVanilla;
    private String pendingMod;

    private EditBox vanillaBox;
    private EditBox modBox;

    private int left;
    private int top;

    public DropConfigScreen(double vanilla, double mod, int bossMin, int bossMax) {
        super(Component.translatable("collectibles.drops.title"));
        this.pendingVanilla = PctFormat.pct(vanilla);
        this.pendingMod = PctFormat.pct(mod);
    }

    @Override
    protected void init() {
        // Centres the 250×140 panel with integer division; for example, a 427-wide screen gives
        // left = (427 − 250) / 2 = 88.
        left = (this.width - WIDTH) / 2;
        top = (this.height - HEIGHT) / 2;

        this.vanillaBox = createBox(pendingVanilla, top + 34, "v");
        this.modBox = createBox(pendingMod, top + 54, "m");

        this.addRenderableWidget(vanillaBox);
        this.addRenderableWidget(modBox);

        this.addRenderableWidget(ScreenKit.button(Component.literal("−"), left + 96, top + 34, 20, 14,
                () -> step(vanillaBox, -1.0)));
        this.addRenderableWidget(ScreenKit.button(Component.literal("+"), left + 176, top + 34, 20, 14,
                () -> step(vanillaBox, 1.0)));
        this.addRenderableWidget(ScreenKit.button(Component.literal("−"), left + 96, top + 54, 20, 14,
                () -> step(modBox, -1.0)));
        this.addRenderableWidget(ScreenKit.button(Component.literal("+"), left + 176, top + 54, 20, 14,
                () -> step(modBox, 1.0)));

        this.addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.apply"),
                left + 18, top + HEIGHT - 26, 82, 20, this::apply));
        this.addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.back"),
                left + WIDTH - 100, top + HEIGHT - 26, 82, 20,
                () -> ClientHooks.openScreen(new PriceBookScreen())));
    }

    private EditBox createBox(String value, int y, String narrationKey) {
        // Both boxes sit at x = left + 120, between the minus button at left + 96 and the plus
        // button at left + 176; the narration text is only the short key passed in.
        EditBox box = new EditBox(font, left + 120, y, 52, 14, Component.literal(narrationKey));
        box.setValue(value);
        // The filter rejects any edit that would leave characters other than digits and dots, so
        // signs and letters cannot be typed.
        box.setFilter(s -> s.matches("[0-9.]*"));
        return box;
    }

    private void step(EditBox box, double delta) {
        // Adds delta in percent points and clamps the result to 0..100 before converting back to a
        // fraction for display: 99.5 plus 1 becomes 100, shown as PctFormat.pct(1.0).
        double value = Math.max(0, Math.min(100, PctFormat.parse(box.getValue()) + delta));
        box.setValue(PctFormat.pct(value / 100.0));
    }

    private void apply() {
        // Applies the same 0..100 clamp as step, then divides by 100 so the server receives
        // fractions; for example, a typed "150" is sent as 1.0.
        double vanilla = Math.max(0, Math.min(100, PctFormat.parse(vanillaBox.getValue())));
        double mod = Math.max(0, Math.min(100, PctFormat.parse(modBox.getValue())));
        ClientHooks.send(new ModNetwork.C2SSetDropConfig(vanilla / 100.0, mod / 100.0));
        ClientHooks.openScreen(new PriceBookScreen());
    }

    public void updateValues(double vanilla, double mod, int bossMin, int bossMax) {
        this.pendingVanilla = PctFormat.pct(vanilla);
        this.pendingMod = PctFormat.pct(mod);
        // A focused box is left alone so that a sync arriving mid-edit does not replace what the
        // player is typing; the pending strings still update for the next init.
        if (vanillaBox != null && !vanillaBox.isFocused()) {
            vanillaBox.setValue(pendingVanilla);
        }
        if (modBox != null && !modBox.isFocused()) {
            modBox.setValue(pendingMod);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        ScreenKit.panel(graphics, left, top, WIDTH, HEIGHT);
        ScreenKit.drawCenteredFit(graphics, font, title, left + WIDTH / 2, top + 6, 9, WIDTH - 16, TITLE_COLOR);

        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.drops.vanilla"),
                left + 10, top + 34 + 3, 80, LABEL_COLOR);
        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.drops.mod"),
                left + 10, top + 54 + 3, 80, LABEL_COLOR);
        graphics.drawString(font, Component.translatable("collectibles.drops.percent"),
                left + 200, top + 34 + 3, HINT_COLOR);
        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.drops.hint"),
                left + 10, top + 70, WIDTH - 20, HINT_COLOR);
        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.drops.boss"),
                left + 10, top + 80, WIDTH - 20, ORANGE_COLOR);
        ScreenKit.drawStringFit(graphics, font,
                Component.translatable("collectibles.drops.boss_amount",
                        ClientHooks.dropBossMin(), ClientHooks.dropBossMax()),
                left + 10, top + 92, WIDTH - 20, GOLD_COLOR);

        // Widgets are drawn last, so they appear on top of the panel and labels.
        ScreenKit.renderWidgets(this.renderables, graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
