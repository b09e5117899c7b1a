package cn.ixvemex.collectibles.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Themed button drawn with plain GuiGraphics fills: a vertical gradient body,
 * outline, an outer glow while highlighted, and corner studs.
 *
 * It draws its own label and uses {@code .active} for its disabled look.
 */
public class StyledButton extends AbstractButton {

    /** Horizontal inset kept clear of the label. */
    private static final int TEXT_PAD = 4;

    private final Consumer<StyledButton> onPress;
    private boolean highlight; // drawn lit, with an outer glow
    private boolean down; // held — drives the inset press

    public StyledButton(Component message, int x, int y, int width, int height, Consumer<StyledButton> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public StyledButton setHighlight(boolean on) {
        if (highlight != on) {
            highlight = on;
            if (on) {
                down = false; // a lit tile is always released, never pressed in
            }
        }
        return this;
    }

    public boolean isHighlighted() {
        return highlight;
    }

    @Override
    public void onPress() {
        if (onPress != null) {
            onPress.accept(this);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        down = true;
        // Set before the superclass handles the click, so the held state is already in place when
        // the press fires.
        super.onClick(mouseX, mouseY);
    }

    @Override
    public void onRelease(double mouseX, double mouseY) {
        down = false;
        super.onRelease(mouseX, mouseY);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean hot = isHoveredOrFocused() && this.active;
        // Lit when highlighted, or when hovered or focused on an active button that is not held,
        // so a held button loses its hover brightening.
        boolean lit = this.highlight || (hot && !this.down);

        // Cast shadow, then the gradient body, then the top highlight + rim.
        graphics.fill(x, y + h, x + w, y + h + 1, 0x50000000);
        graphics.fill(x + 1, y + h + 1, x + w - 1, y + h + 2, 0x28000000);

        int top = this.bodyTop(lit);
        int bottom = this.bodyBottom(lit);
        // Only active buttons show the press. A disabled button keeps its flat body even if down
        // is still set.
        if (this.down && this.active) {
            // Held in: drop the body a tone so it reads as pushed inward.
            top = darken(top, 34);
            bottom = darken(bottom, 34);
        }
        for (int i = 0; i < h; i++) {
            // t runs from 0 on the top row to 1 on the bottom row. For example, with h = 20, row
            // 19 gives t = 1. The h <= 1 guard avoids dividing by zero when h - 1 is 0.
            float t = h <= 1 ? 0f : (float) i / (h - 1);
            graphics.fill(x, y + i, x + w, y + i + 1, mix(top, bottom, t));
        }
        // Top sheen and bottom shade line.
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, this.active ? 0x40FFFFFF : 0x18FFFFFF);
        graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x38000000);

        // Disabled takes priority over highlight for the outline color.
        int edge = !this.active ? 0xFF5C5750 : (this.highlight ? 0xFFFFE9A6 : 0xFFC79A55);
        box(graphics, x, y, w, h, edge);
        if (this.highlight) { // outer glow
            box(graphics, x - 1, y - 1, w + 2, h + 2, 0x66FFD76A);
        }

        // Corner studs (active buttons only).
        if (w >= 28 && h >= 14 && this.active) {
            int stud = this.highlight ? 0xFFFFF3C8 : 0xFFE2B23C;
            graphics.fill(x + 2, y + 2, x + 3, y + 3, stud);
            graphics.fill(x + w - 3, y + 2, x + w - 2, y + 3, stud);
            graphics.fill(x + 2, y + h - 3, x + 3, y + h - 2, stud);
            graphics.fill(x + w - 3, y + h - 3, x + w - 2, y + h - 2, stud);
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.font == null) {
            return;
        }
        int textColor;
        if (!this.active) {
            textColor = 0xFF908B84;
        } else if (this.highlight) {
            textColor = 0xFFFFF6D8;
        } else {
            textColor = hot ? 0xFFFFEFB8 : 0xFFFFD76A;
        }
        // Applied last, so the held color overrides every other active label color.
        if (this.down && this.active) {
            textColor = 0xFFB98A34;
        }
        // Centered and fitted to the button width so long labels stay inside.
        ScreenKit.drawCenteredFit(graphics, mc.font, getMessage(),
                x + w / 2, y + (h - 9) / 2 + 1, 9, w - TEXT_PAD, textColor);
    }

    /**
     * Disabled wins over highlight, and highlight wins over lit. lit only matters for a plain
     * active button.
     */
    private int bodyTop(boolean lit) {
        if (!this.active) return 0xFF47423C;
        if (this.highlight) return 0xFF8A6528;
        return lit ? 0xFF7A5A2C : 0xFF5A401E;
    }

    private int bodyBottom(boolean lit) {
        if (!this.active) return 0xFF2E2A26;
        if (this.highlight) return 0xFF4A3210;
        return lit ? 0xFF50381A : 0xFF331F0C;
    }

    /**
     * Draws a one-pixel outline inside w by h. The side strips skip the corner rows so no pixel is
     * filled twice, which would darken the corners of a translucent color such as the glow.
     */
    private static void box(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Subtracts amount from each color channel, clamped at 0, and keeps alpha. For example,
     * 0xFF7A5A2C darkened by 34 (0x22) gives 0xFF58380A.
     */
    private static int darken(int argb, int amount) {
        int a = argb >>> 24;
        int r = Math.max(0, ((argb >> 16) & 0xFF) - amount);
        int gr = Math.max(0, ((argb >> 8) & 0xFF) - amount);
        int b = Math.max(0, (argb & 0xFF) - amount);
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    /**
     * Per-channel linear blend, alpha included, truncated toward zero. t = 0 gives a, and t = 1
     * gives b.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int gr = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        int al = (int) (((a >>> 24) & 0xFF) * (1 - t) + ((b >>> 24) & 0xFF) * t);
        return (al << 24) | (r << 16) | (gr << 8) | bl;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
