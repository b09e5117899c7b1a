/*
 * Settings screen that edits the loot collectible chance as a percent and the HUD anchor and
 * offsets, laid out on a panel centered by init. Chance edits pass through step or apply into
 * writeAndSync, which stores the fraction in ModConfigs and, when connected, sends it to the
 * server. updateChance takes a chance value afterwards and replaces the box text unless it matches
 * pendingPercent. Anchor and offset buttons change HudLayout directly; mouseClicked then refreshes
 * the anchor highlights, and render redraws labels, offsets and a scaled preview from HudLayout
 * each frame.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.network.ModNetwork;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LootConfigScreen extends Screen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 216;

    private static final int TITLE_COLOR = 0xFFFFD76A;
    private static final int VALUE_COLOR = 0xFFE2B23C;
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    private static final int HINT_COLOR = 0xFF909090;

    /**
     * Preview box position relative to the panel; BLOCK_W and BLOCK_H size the mock HUD block
     * inside it.
     */
    private static final int PREVIEW_X = 204;
    private static final int PREVIEW_Y = 82;
    private static final int PREVIEW_W = 118;
    private static final int PREVIEW_H = 66;
    private static final int BLOCK_W = 39;
    private static final int BLOCK_H = 11;

    private final Screen parent;
    /**
     * Indexed by anchor number, 0 to 8, laid out row by row in a 3x3 grid.
     */
    private final StyledButton[] anchorButtons = new StyledButton[9];

    private EditBox chanceBox;
    /**
     * Percent units (0 to 100), set by typing and by writeAndSync; parseOrInvalid can leave it at
     * -1. null means no local value is pending.
     */
    private Double pendingPercent;
    private int left;
    private int top;

    public LootConfigScreen(Screen parent) {
        super(Component.translatable("collectibles.modcfg.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Every widget and render position is offset from left and top.
        left = (this.width - WIDTH) / 2;
        top = (this.height - HEIGHT) / 2;

        this.chanceBox = new EditBox(this.font, left + 116, top + 34, 58, 20,
                Component.translatable("collectibles.modcfg.chance"));
        // The filter rejects any edit whose result fails validPercent; six characters fits
        // "100.00".
        this.chanceBox.setFilter(LootConfigScreen::validPercent);
        this.chanceBox.setMaxLength(6);
        this.chanceBox.setValue(formatPercent(ModConfigs.lootCollectibleChance()));
        this.chanceBox.setResponder(text -> pendingPercent = parseOrInvalid(text));
        addRenderableWidget(this.chanceBox);
        addRenderableWidget(ScreenKit.button(Component.literal("\u2212"), left + 190, top + 34, 22, 20,
                () -> step(-1.0)));
        addRenderableWidget(ScreenKit.button(Component.literal("\uff0b"), left + 216, top + 34, 22, 20,
                () -> step(1.0)));

        // Anchor i sits at row i/3, column i%3, e.g. 5 is row 1, column 2, at left+108, top+100.
        for (int i = 0; i < 9; i++) {
            final int index = i;
            int row = i / 3;
            int col = i % 3;
            StyledButton button = ScreenKit.button(Component.translatable(HudLayout.anchorKey(index)),
                    left + 16 + col * 46, top + 82 + row * 18, 44, 16, () -> HudLayout.setAnchor(index));
            anchorButtons[index] = button;
            addRenderableWidget(button);
        }
        // Each offset button moves the HUD by 2 px on one axis.
        addRenderableWidget(ScreenKit.button(Component.literal("\u2212"), left + 82, top + 140, 20, 16,
                () -> HudLayout.setOffsets(HudLayout.offsetX() - 2, HudLayout.offsetY())));
        addRenderableWidget(ScreenKit.button(Component.literal("\uff0b"), left + 128, top + 140, 20, 16,
                () -> HudLayout.setOffsets(HudLayout.offsetX() + 2, HudLayout.offsetY())));
        addRenderableWidget(ScreenKit.button(Component.literal("\u2212"), left + 82, top + 162, 20, 16,
                () -> HudLayout.setOffsets(HudLayout.offsetX(), HudLayout.offsetY() - 2)));
        addRenderableWidget(ScreenKit.button(Component.literal("\uff0b"), left + 128, top + 162, 20, 16,
                () -> HudLayout.setOffsets(HudLayout.offsetX(), HudLayout.offsetY() + 2)));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.hudcfg.reset"),
                left + 10, top + 186, 76, 20, () -> HudLayout.reset()));

        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.apply"),
                left + 132, top + 186, 76, 20, this::apply));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.modcfg.done"),
                left + WIDTH - 76 - 10, top + 186, 76, 20, this::onClose));
        refreshAnchors();
        setFocused(this.chanceBox);

        // Asks the server for its current chance only when a connection exists.
        if (minecraft != null && minecraft.getConnection() != null) {
            ClientHooks.send(new ModNetwork.C2SRequestLootChance());
        }
    }

    private void refreshAnchors() {
        int current = HudLayout.anchor();
        for (int i = 0; i < anchorButtons.length; i++) {
            if (anchorButtons[i] != null) {
                anchorButtons[i].setHighlight(i == current);
            }
        }
    }

    /**
     * Unreadable text counts as 0 and the result is clamped to 0..100, e.g. "99.5" plus 1 gives
     * 100; the value is written at once.
     */
    private void step(double delta) {
        double current = parseOrInvalid(this.chanceBox.getValue());
        if (current < 0.0) {
            current = 0.0;
        }
        double next = Math.max(0.0, Math.min(100.0, current + delta));
        this.chanceBox.setValue(formatPercent(next / 100.0));
        writeAndSync(next / 100.0);
    }

    /**
     * A -1 from parseOrInvalid writes nothing, so invalid text leaves the stored chance unchanged.
     */
    private void apply() {
        double percent = parseOrInvalid(this.chanceBox.getValue());
        if (percent >= 0.0) {
            writeAndSync(percent / 100.0);
        }
    }

    /**
     * value is a fraction from 0 to 1; the box is refilled from ModConfigs, so it shows what was
     * stored.
     */
    private void writeAndSync(double value) {
        ModConfigs.setLootCollectibleChance(value);
        pendingPercent = value * 100.0;
        this.chanceBox.setValue(formatPercent(ModConfigs.lootCollectibleChance()));
        if (minecraft != null && minecraft.getConnection() != null) {
            ClientHooks.send(new ModNetwork.C2SSetLootChance(value));
        }
    }

    /**
     * chance is a fraction; before init there is no box to update. A value within 0.001 percent of
     * pendingPercent is kept as typed: pending 25.0 and 0.25 match, while 0.3 sets the box to "30"
     * and clears the pending value.
     */
    void updateChance(double chance) {
        if (this.chanceBox == null) {
            return;
        }
        double serverPercent = chance * 100.0;
        if (pendingPercent == null || Math.abs(pendingPercent - serverPercent) > 0.001) {
            this.chanceBox.setValue(formatPercent(chance));
            pendingPercent = null;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter applies the typed percent and is consumed, so it does not reach the widgets.
        if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
            apply();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click that leaves the box focused selects all its text, so typing replaces it; the
        // highlights refresh because an anchor button may have changed the anchor.
        boolean hit = super.mouseClicked(mouseX, mouseY, button);
        if (chanceBox != null && chanceBox.isFocused()) {
            selectAll(chanceBox);
        }
        refreshAnchors();
        return hit;
    }

    @Override
    public void onClose() {
        // Closing applies the typed value first, then returns to the parent screen.
        apply();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        ScreenKit.panel(graphics, left, top, WIDTH, HEIGHT);
        ScreenKit.drawCenteredFit(graphics, this.font, this.title,
                left + WIDTH / 2, top + 6, 9, WIDTH - 16, TITLE_COLOR);
        ScreenKit.drawStringFit(graphics, this.font, Component.translatable("collectibles.modcfg.chance"),
                left + 16, top + 40, 96, LABEL_COLOR);
        graphics.drawString(this.font, "%", left + 178, top + 40, HINT_COLOR);
        graphics.fill(left + 14, top + 58, left + WIDTH - 14, top + 59, 0x66FFFFFF);
        ScreenKit.drawStringFit(graphics, this.font, Component.translatable("collectibles.hudcfg.title"),
                left + 16, top + 66, 180, TITLE_COLOR);
        ScreenKit.drawStringFit(graphics, this.font, Component.translatable("collectibles.hudcfg.preview"),
                left + PREVIEW_X, top + 66, 120, LABEL_COLOR);
        ScreenKit.drawStringFit(graphics, this.font, Component.translatable("collectibles.hudcfg.x"),
                left + 16, top + 144, 62, HINT_COLOR);
        ScreenKit.drawStringFit(graphics, this.font,
                String.format(Locale.ROOT, "%+d px", HudLayout.offsetX()), left + 152, top + 144, 44, VALUE_COLOR);
        ScreenKit.drawStringFit(graphics, this.font, Component.translatable("collectibles.hudcfg.y"),
                left + 16, top + 166, 62, HINT_COLOR);
        ScreenKit.drawStringFit(graphics, this.font,
                String.format(Locale.ROOT, "%+d px", HudLayout.offsetY()), left + 152, top + 166, 44, VALUE_COLOR);
        drawPreview(graphics);
        ScreenKit.renderWidgets(renderables, graphics, mouseX, mouseY, partialTick);
    }

    private void drawPreview(GuiGraphics graphics) {
        int px = left + PREVIEW_X;
        int py = top + PREVIEW_Y;
        graphics.fill(px, py, px + PREVIEW_W, py + PREVIEW_H, 0x33000000);
        graphics.renderOutline(px, py, PREVIEW_W, PREVIEW_H, 0xFF8A6A34);

        int anchor = HudLayout.anchor();
        int col = anchor % 3;
        int row = anchor / 3;
        int bx = switch (col) {
            case 0 -> px + 2;
            case 1 -> px + (PREVIEW_W - BLOCK_W) / 2;
            default -> px + PREVIEW_W - BLOCK_W - 2;
        };
        int by = switch (row) {
            case 0 -> py + 2;
            case 1 -> py + (PREVIEW_H - BLOCK_H) / 2;
            default -> py + PREVIEW_H - BLOCK_H - 2;
        };
        var minecraft = Minecraft.getInstance();
        // Falls back to 427x240 when no client exists; the minimum of 1 keeps the divisions below
        // from dividing by zero.
        int virtualW = minecraft == null ? 427 : Math.max(1, minecraft.getWindow().getGuiScaledWidth());
        int virtualH = minecraft == null ? 240 : Math.max(1, minecraft.getWindow().getGuiScaledHeight());
        // Scales real HUD offsets to the preview, e.g. offsetX 40 on a 427-wide GUI gives
        // round(40*118/427) = 11 px.
        bx += Math.round(HudLayout.offsetX() * (float) PREVIEW_W / virtualW);
        by += Math.round(HudLayout.offsetY() * (float) PREVIEW_H / virtualH);
        // Keeps the mock block at least 1 px inside the outline.
        bx = clamp(bx, px + 1, px + PREVIEW_W - BLOCK_W - 1);
        by = clamp(by, py + 1, py + PREVIEW_H - BLOCK_H - 1);
        // Two small squares and two bars stand in for HUD lines.
        graphics.fill(bx, by + 1, bx + 2, by + 3, TITLE_COLOR);
        graphics.fill(bx + 4, by, bx + BLOCK_W, by + 2, VALUE_COLOR);
        graphics.fill(bx, by + 5, bx + 2, by + 7, TITLE_COLOR);
        graphics.fill(bx + 4, by + 4, bx + BLOCK_W - 3, by + 6, 0xFFB0B0B0);
    }

    /**
     * Puts the cursor at the start and the highlight end past the last character, selecting the
     * whole text.
     */
    static void selectAll(EditBox box) {
        box.setCursorPosition(0);
        box.setHighlightPos(Integer.MAX_VALUE);
    }

    /**
     * Accepts empty text or 1 to 3 digits with an optional dot and up to two decimals, so partial
     * input like "12." passes; "150" passes here and is rejected by parseOrInvalid.
     */
    static boolean validPercent(String value) {
        return value.isEmpty() || value.matches("\\d{1,3}(\\.\\d{0,2})?");
    }

    /**
     * Returns percent units, or -1 for anything invalid: a trailing dot is dropped ("12." gives
     * 12), empty text fails parseDouble, and values over 100 are rejected.
     */
    static double parseOrInvalid(String value) {
        String text = value == null ? "" : value.trim();
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        if (!validPercent(text)) {
            return -1.0;
        }
        try {
            double parsed = Double.parseDouble(text);
            if (parsed > 100.0) {
                return -1.0;
            }
            return Math.max(0.0, parsed);
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    /**
     * Fraction to percent text: within 0.001 of a whole number prints as an integer (0.25 gives
     * "25"), otherwise two decimals (0.1234 gives "12.34").
     */
    static String formatPercent(double chance) {
        double value = chance * 100.0;
        return Math.abs(value - Math.rint(value)) < 0.001
                ? Integer.toString((int) Math.rint(value))
                : String.format(Locale.ROOT, "%.2f", value);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
