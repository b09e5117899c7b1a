/*
 * Stateless drawing helpers shared by screens: a framed panel, slot cells, the coin icon, catalog
 * list rows, a wallet line, and width-limited text. Every fitted-text method goes through drawFit,
 * which first scales text down to MIN_SCALE and only then truncates it with head plus an ellipsis.
 * row uses head directly to cut item names so that they end before the stock and price columns.
 * Only constants are shared; nothing is cached between calls.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.PotionStock;
import cn.ixvemex.collectibles.WalletService;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 各界面共享的绘制小件：面板、物品格、列表行、余额行，以及按可用宽度缩放/截断的文本绘制。
 */
public final class ScreenKit {
    /**
     * Also the step PriceBookScreen uses for list scrolling and hit testing; row fills only 18 px
     * of it, leaving a 2 px gap.
     */
    public static final int ROW_H = 20;
    public static final int SLOT = 18;
    public static final ResourceLocation COIN_TEX =
            ResourceLocation.fromNamespaceAndPath("collectibles", "textures/item/gold_coin.png");

    // 配色
    private static final int GOLD = 0xFFFFD76A;     // 标题/面板饰点
    private static final int GOLD_DIM = 0xFFE2B23C; // 次要金字：标签/价格
    private static final int GRAY = 0xFFB0B0B0;     // 淡灰

    private ScreenKit() {}

    /** 目录 key（小写），统一走 PotionStock.catalogKey。 */
    public static String catalogKey(ItemStack stack) {
        return PotionStock.catalogKey(stack).toLowerCase(Locale.ROOT);
    }

    /** 面板：外阴影 + 底色 + 描边 + 四角饰点。 */
    public static void panel(GuiGraphics g, int l, int t, int w, int h) {
        // The shadow reaches 2 px beyond each edge of the panel.
        g.fill(l - 2, t - 2, l + w + 2, t + h + 2, 0x60000000); // 外阴影
        g.fill(l, t, l + w, t + h, 0xF21D150C);                 // 底色
        g.fill(l, t, l + w, t + 1, 0xFFD9B36B);                 // 顶边
        g.fill(l, t + 1, l + w, t + 2, 0xFF8A6A34);             // 暗纹
        g.fill(l, t + h - 2, l + w, t + h, 0xFF4E3A1B);         // 底边
        g.fill(l, t, l + 2, t + h, 0xFF8A6A34);                 // 侧边
        g.fill(l + w - 2, t, l + w, t + h, 0xFF4E3A1B);
        corner(g, l + 2, t + 2, 1, 1);
        corner(g, l + w - 3, t + 2, -1, 1);
        corner(g, l + 2, t + h - 3, 1, -1);
        corner(g, l + w - 3, t + h - 3, -1, -1);
    }

    private static void corner(GuiGraphics g, int x, int y, int sx, int sy) {
        // sx and sy pick the direction of each 4-pixel arm, e.g. sx = -1 at x covers x-3 through
        // x.
        g.fill(Math.min(x, x + sx * 3), y, Math.max(x, x + sx * 3) + 1, y + 1, GOLD);
        g.fill(x, Math.min(y, y + sy * 3), x + 1, Math.max(y, y + sy * 3) + 1, GOLD);
    }

    /** 物品格：半透明黑底，顶/左暗边，底/右亮边。 */
    public static void slot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + SLOT, y + SLOT, 0x70000000);            // 凹陷
        g.fill(x, y, x + SLOT, y + 1, 0x50000000);
        g.fill(x, y, x + 1, y + SLOT, 0x50000000);
        g.fill(x, y + SLOT - 1, x + SLOT, y + SLOT, 0x28FFFFFF);
        g.fill(x + SLOT - 1, y, x + SLOT, y + SLOT, 0x28FFFFFF);
    }

    /** 9×9 金币图标。 */
    public static void coinIcon(GuiGraphics g, int x, int y) {
        g.blit(COIN_TEX, x, y, 0, 0.0F, 0.0F, 9, 9, 64, 64);
    }

    /** StyledButton 工厂，点击时执行 onClick。 */
    public static StyledButton button(Component msg, int x, int y, int w, int h, Runnable onClick) {
        // Wraps a plain Runnable so callers need not take the button argument.
        return new StyledButton(msg, x, y, w, h, b -> onClick.run());
    }

    /** 列表行：选中高亮 + 物品 + 名称 + 可选库存文字 + 价格与金币图标。dim 时名称灰显。 */
    public static void row(GuiGraphics g, Font font, int x, int y, int w, ItemStack stack, int price,
                           boolean sel, boolean dim, String extra) {
        row(g, font, x, y, w, stack, price, sel, dim, extra, false);
    }

    /** 同上；stockCustom 时库存文字用 GOLD_DIM 着色，否则用 GRAY。 */
    public static void row(GuiGraphics g, Font font, int x, int y, int w, ItemStack stack, int price,
                           boolean sel, boolean dim, String extra, boolean stockCustom) {
        // Stripe parity comes from the absolute y divided by ROW_H, not the row index, so the
        // stripe colors follow screen position as the list scrolls.
        int bg = sel ? 0x60FFD76A : ((y / ROW_H & 1) == 0 ? 0x28FFFFFF : 0x14FFFFFF);
        g.fill(x, y, x + w, y + ROW_H - 2, bg);
        g.renderItem(stack, x + 3, y + 2);
        String pv = Integer.toString(price);
        // Leaves SLOT px at the right edge for the coin icon drawn at x + w - 16.
        int priceX = x + w - SLOT - font.width(pv);
        // 库存文字放在价格左侧，名称按剩余宽度截断
        int stockX = extra == null ? priceX : x + w - 126 - font.width(extra);
        int titleRight = extra == null ? priceX - 8 : stockX - 8;
        // The name starts after the 16 px item icon and keeps at least 20 px even when the columns
        // leave less.
        g.drawString(font, head(stack.getHoverName().getString(), Math.max(20, titleRight - (x + 26)), font),
                x + 26, y + 6, dim ? 0xA0A0A0 : 0xFFFFFF, true);
        if (extra != null) g.drawString(font, extra, stockX, y + 6, stockCustom ? GOLD_DIM : GRAY, true);
        // 价格与金币图标右对齐贴行尾
        g.drawString(font, pv, priceX, y + 6, GOLD_DIM, true);
        coinIcon(g, x + w - 16, y + 6);
    }

    /** 余额行：实体金币、存款与总额。 */
    public static void walletLine(GuiGraphics g, Font font, int x, int y, Minecraft mc) {
        // Integer.MAX_VALUE means no width limit, so the text is never scaled.
        walletLine(g, font, x, y, mc, Integer.MAX_VALUE);
    }

    /** 同上，限宽版本：图标占 11px，其余按剩余宽度交给 drawStringFit。 */
    public static void walletLine(GuiGraphics g, Font font, int x, int y, Minecraft mc, int availW) {
        if (mc == null || mc.player == null) return;
        Player p = mc.player;
        // The total shown is the sum of physical and bank coins.
        int physical = WalletService.physicalCoins(p), bank = WalletService.bankCoins(p);
        coinIcon(g, x, y + 1);
        drawStringFit(g, font,
                I18n.get("collectibles.gui.wallet", physical, bank, physical + bank),
                x + 11, y, Math.max(12, availW - 11), GOLD_DIM);
    }

    // 文本绘制：超宽时按比例缩小（不低于 MIN_SCALE），仍放不下才截断并补省略号。

    /** 缩放下限。 */
    private static final float MIN_SCALE = 0.42F;

    /** 截断标记。 */
    private static final String FIT_ELLIPSIS = "…"; // U+2026

    /** 内核：先缩放，缩到下限仍溢出才截断；文字在 bandH 带内纵向居中。 */
    private static void drawFit(GuiGraphics g, Font font, Component text, boolean centered,
                                int cx, int y, int bandH, int availW, int color) {
        // E.g. w = 200 and availW = 100 give s = 0.5, which fits exactly; w = 300 gives s = 0.42,
        // and 126 > 100.5 forces truncation.
        int w = font.width(text);
        float s = 1F;
        Component draw = text;
        if (availW > 0 && w > availW) {
            s = Math.max(MIN_SCALE, availW / (float) w);
            if (w * s > availW + 0.5F) { // 缩到下限仍放不下：截断补省略号
                // Budget is measured in unscaled pixels: at 0.42, availW 100 allows floor(238.09)
                // = 238 px minus the ellipsis width.
                int budget = Math.max(0, (int) Math.floor(availW / (double) s) - font.width(FIT_ELLIPSIS));
                draw = Component.literal(head(text.getString(), budget, font) + FIT_ELLIPSIS)
                        .withStyle(text.getStyle());
                w = font.width(draw);
            }
        }
        // Also taken when availW is 0 or less, which means no width limit.
        if (s >= 0.999F) { // 无需缩放
            int tx = cx;
            // Text is 9 px tall, so a 9 px band puts it exactly at y.
            int ty = y + Math.max(0, (bandH - 9) / 2);
            if (centered) g.drawCenteredString(font, draw, tx, ty, color);
            else g.drawString(font, draw, tx, ty, color, true);
            return;
        }
        int sw = Math.round(w * s); // 缩放后实宽，居中按它算
        int tx = centered ? cx - sw / 2 : cx;
        // Vertical centering uses the scaled glyph height 9 * s.
        int ty = y + Math.round((bandH - 9 * s) / 2F);
        PoseStack pose = g.pose();
        // push and pop keep the translate and scale from affecting later drawing.
        pose.pushPose();
        pose.translate(tx, ty, 0);
        pose.scale(s, s, 1F);
        g.drawString(font, draw, 0, 0, color, true);
        pose.popPose();
    }

    /** 依次绘制给定控件。 */
    public static void renderWidgets(Iterable<? extends Renderable> widgets,
            GuiGraphics g, int mouseX, int mouseY, float pt) {
        for (Renderable w : widgets) w.render(g, mouseX, mouseY, pt);
    }

    /** 居中文本（x = 中心），自动缩放/截断到宽 availW。 */
    public static void drawCenteredFit(GuiGraphics g, Font font, Component text, int centerX, int y, int bandH, int availW, int color) {
        drawFit(g, font, text, true, centerX, y, bandH, availW, color);
    }

    public static void drawCenteredFit(GuiGraphics g, Font font, String text, int centerX, int y, int bandH, int availW, int color) {
        drawFit(g, font, Component.literal(text), true, centerX, y, bandH, availW, color);
    }

    /** 左对齐文本，自动缩放/截断到宽 availW。 */
    public static void drawStringFit(GuiGraphics g, Font font, Component text, int x, int y, int availW, int color) {
        drawFit(g, font, text, false, x, y, 9, availW, color);
    }

    public static void drawStringFit(GuiGraphics g, Font font, String text, int x, int y, int availW, int color) {
        drawFit(g, font, Component.literal(text), false, x, y, 9, availW, color);
    }

    /** 取宽度不超过 maxWidthPx 的最长前缀。 */
    public static String head(String s, int maxWidthPx, Font font) {
        // Scans down from the full length one character at a time; it returns an empty string if
        // even one character is too wide.
        if (font.width(s) <= maxWidthPx) return s;
        int cut = s.length();
        while (cut > 0 && font.width(s.substring(0, cut)) > maxWidthPx) cut--;
        return s.substring(0, Math.max(0, cut));
    }
}
