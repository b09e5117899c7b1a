/*
 * Edits one lock chance shown as a percent, with ±1 buttons. Apply sends C2SSetLockConfig with the
 * typed percent divided by 100 and then reopens PriceBookScreen; Back reopens it without sending
 * anything. Chances arrive as fractions and pass through PctFormat for display and parsing.
 * updateChance refreshes the box from new data unless the player is editing it.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lock-chance settings screen. */
public class LockConfigScreen extends Screen {

    private static final int WIDTH = 250;
    private static final int HEIGHT = 124;
    private static final int TITLE_COLOR = 0xFFFFD76A;
    private static final int VALUE_COLOR = 0xFFE2B23C;
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    private static final int HINT_COLOR = 0xFF909090;
    /**
     * Shared y offset from the panel top for the label, the box, both buttons and the "%" hint,
     * which keeps them aligned in one row.
     */
    private static final int ROW_Y = 34;

    /**
     * Latest formatted chance, reused whenever init rebuilds the box.
     */
    private String pendingChance;

    private EditBox chanceBox;

    private int left;
    private int top;

    public LockConfigScreen(double chance) {
        super(Component.translatable("collectibles.lockcfg.title"));
        this.pendingChance = PctFormat.pct(chance);
    }

    @Override
    protected void init() {
        left = (this.width - WIDTH) / 2;
        top = (this.height - HEIGHT) / 2;

        this.chanceBox = new EditBox(font, left + 110, top + ROW_Y, 52, 14, Component.literal("c"));
        this.chanceBox.setValue(pendingChance);
        // Only digits and dots are accepted as the player types.
        this.chanceBox.setFilter(s -> s.matches("[0-9.]*"));
        this.addRenderableWidget(chanceBox);
        this.addRenderableWidget(ScreenKit.button(Component.literal("−"), left + 86, top + ROW_Y, 20, 14,
                () -> step(-1.0)));
        this.addRenderableWidget(ScreenKit.button(Component.literal("+"), left + 166, top + ROW_Y, 20, 14,
                () -> step(1.0)));

        this.addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.apply"),
                left + 18, top + HEIGHT - 26, 82, 20, () -> {
                    // Sends the typed percent as a fraction; for example, "25" becomes 0.25.
                    ClientHooks.send(new ModNetwork.C2SSetLockConfig(
                            PctFormat.parse(chanceBox.getValue()) / 100.0));
                    ClientHooks.openScreen(new PriceBookScreen());
                }));
        this.addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.back"),
                left + WIDTH - 100, top + HEIGHT - 26, 82, 20,
                () -> ClientHooks.openScreen(new PriceBookScreen())));
    }

    private void step(double delta) {
        // step can only act once init has created the box.
        if (chanceBox == null) {
            return;
        }
        // Clamps the result to 0..100 percent: 0.5 minus 1 yields 0.
        double value = Math.max(0, Math.min(100, PctFormat.parse(chanceBox.getValue()) + delta));
        chanceBox.setValue(PctFormat.pct(value / 100.0));
    }

    public void updateChance(double chance) {
        this.pendingChance = PctFormat.pct(chance);
        // A focused box is skipped so an incoming update does not overwrite the player's typing;
        // pendingChance still changes for the next init.
        if (chanceBox != null && !chanceBox.isFocused()) {
            chanceBox.setValue(pendingChance);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        ScreenKit.panel(graphics, left, top, WIDTH, HEIGHT);
        ScreenKit.drawCenteredFit(graphics, font, title, left + WIDTH / 2, top + 6, 9, WIDTH - 16, TITLE_COLOR);

        // Lock chance row
        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.lockcfg.chance"),
                left + 10, top + ROW_Y + 3, 70, LABEL_COLOR);
        graphics.drawString(font, "%", left + 200, top + ROW_Y + 3, HINT_COLOR);

        ScreenKit.drawStringFit(graphics, font, Component.translatable("collectibles.lockcfg.hint3"),
                left + 10, top + 86, WIDTH - 20, VALUE_COLOR);

        ScreenKit.renderWidgets(this.renderables, graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
