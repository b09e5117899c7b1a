/*
 * A client screen for editing the price, stock cap and restock interval of catalog entries. init
 * lays out the widgets and builds rows by filtering CatalogCache entries with the search text. The
 * search responder, locateHeld and the clear-search button keep rows, scroll and selected
 * consistent with each other. Clicking a list row calls select, which fills the three digit boxes
 * from ItemValues and ClientStock. The apply and reset buttons then send C2SSetPrice and
 * C2SSetStock packets for rows[selected], while render redraws everything each frame from the
 * client caches.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.Catalog;
import cn.ixvemex.collectibles.ItemValues;
import cn.ixvemex.collectibles.PotionStock;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * 价格编辑器。
 * 目录列表（搜索 + 滚轮）每行显示当前价格与库存；下方编辑选中项的
 * 价格 / 库存 / 重补间隔，点「应用」提交到服务端。
 */
public class PriceBookScreen extends Screen {
    private static final int W = 380;
    private static final int H = 260;
    private static final int COL_W = 112;
    /**
     * Accepts zero to eight ASCII digits, so a box can be emptied and its largest value, 99999999,
     * still fits in an int; parseInt therefore only fails on an empty string.
     */
    private static final Predicate<String> DIGITS_ONLY = s -> s.matches("\\d{0,8}");

    /**
     * Panel origin computed in init; every other coordinate is derived from it.
     */
    private int left, top;
    private int listX, listY, listW, listH, resetColX, resetColW;
    /**
     * scroll is the index of the first visible row; selected indexes the current rows list, with
     * -1 meaning nothing is selected.
     */
    private int scroll, selected = -1;
    /**
     * Kept outside the widget so a new run of init can copy the text back into a fresh search box.
     */
    private String search = "";
    private List<Catalog.Entry> rows = List.of();
    private EditBox searchBox, valueBox, stockBox, restockBox;
    private StyledButton dailyButton;

    public PriceBookScreen() {
        super(Component.translatable("collectibles.editor.title"));
    }

    @Override
    protected void init() {
        // Centers the fixed 380×260 panel, e.g. a 854-wide screen gives left = (854 - 380) / 2 =
        // 237.
        left = (width - W) / 2;
        top = (height - H) / 2;
        listX = left + 8;
        listY = top + 46;
        listW = W - 16;
        // With ROW_H of 20 this leaves room for 6 full rows.
        listH = 120;

        searchBox = new EditBox(font, left + 8, top + 22, 120, 18, Component.translatable("collectibles.gui.search"));
        searchBox.setHint(Component.translatable("collectibles.gui.search"));
        // The text is restored before the responder is attached, so restoring it does not reset
        // scroll and selected.
        searchBox.setValue(search);
        searchBox.setResponder(q -> {
            search = q;
            scroll = 0;
            // Every edit resets scroll to the top and rebuilds rows from the cached catalog.
            // selected is an index into rows, so it is cleared with them.
            rows = Catalog.filter(CatalogCache.entries(), search);
            selected = -1;
        });
        addRenderableWidget(searchBox);

        // 三列等宽，列距 12
        int c0 = left + 10;
        // Columns start at left+10, left+134 and left+258, the same x positions render uses for
        // the three form labels.
        int c1 = c0 + COL_W + 12;
        int c2 = c1 + COL_W + 12;
        // The middle column is remembered so render can center the daily hint in the empty slot
        // between the two bottom-row buttons.
        resetColX = c1;
        resetColW = COL_W;
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.apply_all"),
                c0, top + 214, COL_W, 20, () -> apply(false)));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.reset"),
                c1, top + 214, COL_W, 20, () -> apply(true)));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.close"),
                c2, top + 214, COL_W, 20, this::onClose));
        // 每日随机开关：文案与高亮在 render 中按服务端状态同步（见 syncDailyToggle）
        dailyButton = addRenderableWidget(new StyledButton(Component.translatable("collectibles.editor.daily_off"),
                c0, top + 238, COL_W, 20,
                btn -> ClientHooks.send(new ModNetwork.C2SSetDailyOffers(!ClientStock.dailyRandom()))));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.lockcfg.title_short"),
                c2, top + 238, COL_W, 20, () -> ClientHooks.send(new ModNetwork.C2SOpenLockConfig())));

        valueBox = new EditBox(font, c0, top + 192, COL_W, 18, Component.translatable("collectibles.editor.price"));
        // The filter rejects any edit that would leave a non-digit or more than eight digits in
        // the box.
        valueBox.setFilter(DIGITS_ONLY);
        addRenderableWidget(valueBox);
        stockBox = new EditBox(font, c1, top + 192, COL_W, 18, Component.translatable("collectibles.editor.stock"));
        stockBox.setFilter(DIGITS_ONLY);
        addRenderableWidget(stockBox);
        restockBox = new EditBox(font, c2, top + 192, COL_W, 18, Component.translatable("collectibles.editor.restock"));
        restockBox.setFilter(DIGITS_ONLY);
        addRenderableWidget(restockBox);
        // 掉落配置入口：请求服务端打开
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.title_short"),
                left + 136, top + 22, 72, 18,
                () -> ClientHooks.send(new ModNetwork.C2SOpenDropConfig())));
        // 定位：按手持物品跳到它在目录里的行并选中
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.locate"),
                left + 216, top + 22, 76, 18, this::locateHeld));
        // 展开：清空搜索并滚回顶部
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.all"),
                left + 300, top + 22, 56, 18, () -> {
                    // Clearing the box fires the responder, which rebuilds rows for the full
                    // catalog and clears the selection.
                    searchBox.setValue("");
                    scroll = 0;
                }));
        // Initial rows come from whatever search text survived from an earlier init.
        rows = Catalog.filter(CatalogCache.entries(), search);
    }

    /** 定位手持：选中主手物品的目录行并滚动使其可见。手空或目录中无该物品时提示。 */
    private void locateHeld() {
        // searchBox is null until init has run.
        if (minecraft == null || minecraft.player == null || searchBox == null) return;
        ItemStack held = minecraft.player.getMainHandItem();
        if (held.isEmpty()) {
            minecraft.player.displayClientMessage(
                    Component.translatable("collectibles.cmd.noitem").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        // Lowercased so that the equals check below can match the catalog keys.
        String key = PotionStock.catalogKey(held).toLowerCase(Locale.ROOT);
        // This fires the responder too, which already refilters with an empty query and clears
        // selected.
        searchBox.setValue(""); // 清空搜索，在完整目录中查找
        rows = Catalog.filter(CatalogCache.entries(), "");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).key().equals(key)) {
                select(i); // 同步表单与选中高亮
                // 120 / 20 gives 6 visible rows; the floor of 1 guards against a list shorter than
                // one row.
                int visible = Math.max(1, listH / ScreenKit.ROW_H);
                // Puts the found row at the top unless that would scroll past the end, e.g. 50
                // rows and i = 48 give scroll = min(48, 44) = 44, showing the row fifth.
                scroll = Math.max(0, Math.min(i, Math.max(0, rows.size() - visible)));
                return;
            }
        }
        // Reached only when no row has the held item's key.
        minecraft.player.displayClientMessage(
                Component.translatable("collectibles.editor.locate_none", held.getHoverName().getString())
                        .withStyle(ChatFormatting.RED), true);
    }

    private void select(int idx) {
        // Out-of-range indexes are ignored and the form stays as it was.
        if (idx < 0 || idx >= rows.size()) return;
        selected = idx;
        Catalog.Entry e = rows.get(idx);
        // Negative values from ItemValues are shown as 0.
        valueBox.setValue(Integer.toString(Math.max(0, ItemValues.value(e.preview()))));
        stockBox.setValue(Integer.toString(ClientStock.maxOf(e.key())));
        ClientStock.StockData d = ClientStock.data(e.key());
        // Uses the server default interval when no per-key stock data is cached.
        restockBox.setValue(Integer.toString(
                d != null ? d.restockSeconds : ClientStock.defaultRestockSeconds()));
    }

    private void apply(boolean reset) {
        // Both apply modes need a selection; without one only a message is shown.
        if (selected < 0 || selected >= rows.size()) {
            if (minecraft != null && minecraft.player != null)
                minecraft.player.displayClientMessage(
                        Component.translatable("collectibles.editor.nosel").withStyle(ChatFormatting.RED), true);
            return;
        }
        String key = rows.get(selected).key();
        if (reset) {
            // A reset sends zeros with the reset flag set for both price and stock.
            ClientHooks.send(new ModNetwork.C2SSetPrice(key, 0, true));
            ClientHooks.send(new ModNetwork.C2SSetStock(key, 0, 0, true));
            return;
        }
        String pv = valueBox.getValue().trim();
        String sv = stockBox.getValue().trim();
        String rv = restockBox.getValue().trim();
        // A price of 0 is sent; an empty or unparsable box skips the price packet.
        if (!pv.isEmpty() && parseInt(pv, -1) >= 0)
            ClientHooks.send(new ModNetwork.C2SSetPrice(key, parseInt(pv, -1), false));
        // Stock needs both boxes filled with values of at least 1, e.g. stock "5" with restock "0"
        // sends nothing for stock.
        if (!sv.isEmpty() && !rv.isEmpty()) {
            int maxv = parseInt(sv, -1), rs = parseInt(rv, -1);
            if (maxv >= 1 && rs >= 1) ClientHooks.send(new ModNetwork.C2SSetStock(key, maxv, rs, false));
        }
    }

    /**
     * Returns dflt instead of throwing, so callers compare against -1.
     */
    private static int parseInt(String s, int dflt) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
    }

    /** 按客户端缓存的服务端标志同步每日随机开关按钮的文案与高亮。 */
    private void syncDailyToggle() {
        if (dailyButton == null) return;
        boolean on = ClientStock.dailyRandom();
        dailyButton.setMessage(Component.translatable(
                on ? "collectibles.editor.daily_on" : "collectibles.editor.daily_off"));
        dailyButton.setHighlight(on);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Runs first so the button label matches the cached flag in this same frame.
        syncDailyToggle();
        renderBackground(g, mouseX, mouseY, partialTicks);
        ScreenKit.panel(g, left, top, W, H);
        ScreenKit.drawCenteredFit(g, font, title, left + W / 2, top + 6, 9, W - 16, 0xFFFFD76A);

        MutableComponent tip = Component.translatable(ClientStock.dailyRandom()
                ? "collectibles.editor.daily_hint_on" : "collectibles.editor.daily_hint_off");
        ScreenKit.drawCenteredFit(g, font, tip, resetColX + resetColW / 2, top + 243, 9, resetColW, 0xFFB8A268);

        // 右对齐的条目计数
        String cnt = Component.translatable("collectibles.editor.count", rows.size()).getString();
        // Right-aligned: the text ends 8 px inside the panel's right edge.
        g.drawString(font, cnt, left + W - 8 - font.width(cnt), top + 172, 0xFFE2B23C, true);

        // 表单标签，超宽时缩放
        ScreenKit.drawStringFit(g, font, Component.translatable("collectibles.editor.price_label"),
                left + 10, top + 182, 120, 0xFFE2B23C);
        ScreenKit.drawStringFit(g, font, Component.translatable("collectibles.editor.stock_label"),
                left + 134, top + 182, 120, 0xFFE2B23C);
        ScreenKit.drawStringFit(g, font, Component.translatable("collectibles.editor.restock_label"),
                left + 258, top + 182, 110, 0xFFE2B23C);

        // The scissor clips rows that are only partly inside the list area.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < rows.size(); i++) {
            // Row y is measured from the scroll position, so row scroll sits at listY.
            int y = listY + (i - scroll) * ScreenKit.ROW_H;
            // Rows wholly above or below the list are skipped; partial ones are drawn and clipped.
            if (y + ScreenKit.ROW_H < listY || y > listY + listH) continue;
            Catalog.Entry e = rows.get(i);
            ItemStack st = e.preview();
            String key = e.key();
            int price = Math.max(0, ItemValues.value(st));
            // 库存/上限
            String info = ClientStock.stockOf(key) + "/" + ClientStock.maxOf(key);
            ScreenKit.row(g, font, listX, y, listW, st, price, i == selected, false, info, ClientStock.isCustom(key));
            // 有覆盖价格时在价格左侧标 *
            if (ItemValues.overrideOf(key) != null)
                g.drawString(font, "*", listX + listW - font.width(Integer.toString(price)) - 44, y + 6,
                        0xFFFF5555, true);
        }
        g.disableScissor();

        // 选中后在计数左侧显示物品名，宽度避开计数文字
        if (selected >= 0 && selected < rows.size()) {
            // Width left after the count and a 12 px gap, never below 24 px.
            int room = W - 16 - font.width(cnt) - 12;
            ScreenKit.drawStringFit(g, font,
                    Component.translatable("collectibles.editor.selected", rows.get(selected).preview().getHoverName().getString()),
                    left + 8, top + 172, Math.max(24, room), 0xFFE2B23C);
        }

        // Drawn after the list so the widgets sit on top of it.
        ScreenKit.renderWidgets(renderables, g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; the list only sees clicks they did not consume.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // Row index is the pixel offset divided by ROW_H plus scroll, e.g. mouseY = listY + 45
            // with scroll 3 gives (45 + 60) / 20 = 5.
            int idx = (int) ((mouseY - listY + scroll * (double) ScreenKit.ROW_H) / ScreenKit.ROW_H);
            if (idx >= 0 && idx < rows.size()) {
                select(idx);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Largest scroll that still fills the list, e.g. 10 rows gives 10 - 6 = 4.
        int maxScroll = Math.max(0, rows.size() - listH / ScreenKit.ROW_H);
        // Positive deltaY (wheel up) lowers scroll; the result is clamped, and then the cast drops
        // any fraction.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - deltaY));
        // Returns true for every wheel event, wherever the pointer is.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
