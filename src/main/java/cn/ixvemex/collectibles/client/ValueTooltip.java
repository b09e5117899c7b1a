package cn.ixvemex.collectibles.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

/**
 * Tooltip component that renders {@code Value: N} as text followed by the
 * gold-coin sprite.
 */
public final class ValueTooltip implements ClientTooltipComponent {

    /**
     * Drawn as a 64 by 64 texture, of which only the top-left 10 by 10 pixels are shown.
     */
    private static final ResourceLocation COIN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("collectibles", "textures/item/gold_coin.png");

    private final int value;

    public ValueTooltip(int value) {
        this.value = value;
    }

    private String text() {
        return I18n.get("collectibles.tooltip.value", this.value);
    }

    @Override
    public int getHeight() {
        // 12 px fits the 10 px coin drawn at y + 1 with a pixel to spare.
        return 12;
    }

    /**
     * The extra 14 is a 2 px gap, the 10 px coin and 2 px of margin. It must match the coin offset
     * used in renderImage.
     */
    @Override
    public int getWidth(Font font) {
        // Reserve space for the value text plus the drawn coin sprite.
        return font.width(text()) + 14;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        String text = text();
        // Shifted down 2 px so the text sits level with the coin drawn at y + 1.
        graphics.drawString(font, text, x, y + 2, ChatFormatting.GOLD.getColor(), true);
        // Coin sprite drawn at 10px right after the text.
        graphics.blit(COIN_TEXTURE, x + font.width(text) + 2, y + 1,
                0, 0.0F, 0.0F, 10, 10, 64, 64);
    }
}
