package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.WalletService;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Wallet readout on the HUD.
 *
 * <p>Shows <b>cash</b> (physical coins carried) and <b>bank</b> (the passbook
 * balance) on separate lines.
 *
 * <p>Drawn only when enabled in config and the player has a bank passbook. See
 * {@link ModConfigs#walletHud()}.
 */
public class WalletHud {

    private static final int LINE_SPACING = 10;
    private static final int EDGE_PAD = 4;

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden when the config is off, when there is no player, or while the GUI is hidden.
        if (!ModConfigs.walletHud() || mc.player == null || mc.options.hideGui) {
            return;
        }
        // No passbook, no readout.
        if (!WalletService.hasPassbook(mc.player)) {
            return;
        }
        int cash = WalletService.physicalCoins(mc.player);
        int bank = WalletService.bankCoins(mc.player);
        draw(event.getGuiGraphics(), mc,
                mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(),
                Component.translatable("collectibles.hud.cash", cash),
                Component.translatable("collectibles.hud.bank", bank).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * The block of text on screen for these two lines, as {@code {x, y, w, h}},
     * from the configured anchor/offset and clamped fully on screen.
     * {@link #draw} renders exactly here.
     */
    static int[] textRect(Font font, int sw, int sh, Component cash, Component bank) {
        int anchor = HudLayout.anchor();
        // anchor is a 3 by 3 grid index. For example, 5 gives column 2 (right) and row 1 (middle).
        // Any other column or row value falls to the right or bottom branch.
        int col = anchor % 3;
        int row = anchor / 3;
        int ox = HudLayout.offsetX();
        int oy = HudLayout.offsetY();
        int w = Math.max(font.width(cash), font.width(bank));
        // Covers both lines, since the second line starts LINE_SPACING below the first.
        int h = LINE_SPACING + font.lineHeight;

        int x = switch (col) {
            case 0 -> EDGE_PAD;
            case 1 -> (sw - w) / 2;
            default -> sw - w - EDGE_PAD;
        };
        int y = switch (row) {
            case 0 -> EDGE_PAD;
            case 1 -> (sh - h) / 2;
            default -> sh - h - EDGE_PAD;
        };
        x += ox;
        y += oy;
        // The offset is applied before clamping, so it can never push the block off screen. If the
        // text is wider than the screen, min goes negative and max pins it at 0.
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));
        return new int[] {x, y, w, h};
    }

    /**
     * Must be given the same components that were measured, or the drawn text won't match
     * textRect.
     */
    void draw(GuiGraphics graphics, Minecraft mc, int sw, int sh, Component cash, Component bank) {
        int[] r = textRect(mc.font, sw, sh, cash, bank);
        // Bank is drawn on the top line and cash below it, the reverse of the argument order.
        graphics.drawString(mc.font, bank, r[0], r[1], 0xFFFFFF);
        graphics.drawString(mc.font, cash, r[0], r[1] + LINE_SPACING, 0xFFFFFF);
    }
}
