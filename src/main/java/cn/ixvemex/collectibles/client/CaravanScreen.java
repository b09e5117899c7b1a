/*
 * Shows the trading screen for the caravan block at one fixed position, using a single 9x4 grid
 * for both buying and selling. rebuild turns the cached catalog into the rows for buy mode,
 * filtered by search, by shelf stockability and, when daily-random is on, by that day's offers.
 * Each frame, render first checks whether the daily offers changed, then works out the hovered
 * cell with cellAt, draws the buy grid or the inventory mirror, the page line, the log, the
 * widgets and finally the tooltip. Clicks go through the same cellAt, stackAtCell and entryAtCell
 * helpers and are sent to the server as trade packets that carry pos. The fields mode, page, batch
 * and search are shared by rendering and input, and they survive init being run again.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.CaravanService;
import cn.ixvemex.collectibles.Catalog;
import cn.ixvemex.collectibles.ItemValues;
import cn.ixvemex.collectibles.PotionStock;
import cn.ixvemex.collectibles.SurvivalStock;
import cn.ixvemex.collectibles.WalletService;
import cn.ixvemex.collectibles.network.ModNetwork;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 万宝楼主界面：买卖共用一个 9x4 格口栅格。
 *
 * <p>悬停格判定统一走 {@link #cellAt}，悬停框/点击/物品提示全部命中同一格：
 * <ul>
 *   <li>买入模式（{@link #PER_PAGE} 格/页）：左键一次买当前批量档（{@link #BATCHES}）、右键一次买 1 个；
 *       角标 = 货架余量（少于批量时偏红），偏灰 = 存货为 0，左上橙点 = 钱不够一次购买；每日随机模式只展示当日货单。</li>
 *   <li>卖出模式：镜像玩家背包的 9x4 查看图（下排 9 格 = 快捷栏 0~8，上排 27 格 = 主背包 9~35）；
 *       左键卖 1 个、右键卖整堆、shift+左键卖出同类项，不可卖的物品左上橙点。</li>
 * </ul>
 * 切换页签/搜索 → 重建；每日随机货单变化时重建；交易结果追加到滚动日志（FIFO 上限 8 行）。
 */
public class CaravanScreen extends Screen {

    /**
     * Panel size in GUI pixels; every widget and grid offset is measured from left and top, which
     * init derives from these two values.
     */
    private static final int W = 198, H = 240;
    /** 买入模式每页格口数 = 9x4 栅格大小 */
    private static final int PER_PAGE = 36;
    /** 买入批量档位，左键点即生效 */
    private static final int[] BATCHES = {1, 16, 64, 256};

    /** 格口遮罩的 Z 值，高于栅格物品。 */
    private static final float MASK_Z = 240f;
    /** 角标/叠加标记的 Z 值，高于格口遮罩（240），保证徽章/物品数量始终可见 */
    private static final float BADGE_Z = 260f;

    /** 日志：新日志立即顶上，约 6 秒后不再显示 */
    private static final long LOG_TTL_MS = 6000L;
    /**
     * time is wall-clock milliseconds from pushLog, and drawLog uses it both to skip entries older
     * than LOG_TTL_MS and to compute their fade.
     */
    private record LogEntry(Component text, long time) {}

    /**
     * Block position that goes into every trade and bulk-sell packet.
     */
    private final BlockPos pos;
    /** 0 = 买入，1 = 卖出 */
    private int mode = 0;
    /** 当前批量档位的实际数量：大叠买入 */
    private int batch = 1;
    /**
     * Zero-based page index, kept within 0 to pages()-1 by rebuild and turnPage.
     */
    private int page = 0;
    /**
     * Kept in a field so that when init runs again, the new search box is refilled through
     * setValue and the rows stay filtered.
     */
    private String search = "";

    /** 当前过滤后的货单行 */
    private List<Catalog.Entry> rows = List.of();
    /**
     * Oldest entries sit at the head; pushLog caps the deque at 8, while drawLog only reads a copy
     * of it.
     */
    private final Deque<LogEntry> log = new ArrayDeque<>();

    private StyledButton buyTab, sellTab;
    /** 卖出模式的「全卖」，发送 C2SBulkSell */
    private StyledButton sellAllButton;
    /**
     * Both wallet buttons send C2SWalletOp and differ only in its flag: deposit sends false and
     * withdraw sends true.
     */
    private StyledButton depositButton, withdrawButton;
    private StyledButton prevPage, nextPage;
    private final StyledButton[] batchButtons = new StyledButton[BATCHES.length];
    private EditBox searchBox;

    /**
     * Top-left corner of the centred panel, recomputed on every init.
     */
    private int left, top;
    /** 9x4 速览栅格左上角（买卖共用） */
    private int gridX, gridY;

    /** 当前悬停格口的线性 index（0~35），与点击命中同一格 */
    private int hoverCell = -1;
    /** 上次看到的每日随机开关与货单数量，变化时重建货单 */
    private int lastDailySize = -1;
    /**
     * Paired with lastDailySize, whose starting value of -1 differs from any real count, so the
     * first frame always rebuilds.
     */
    private boolean lastDailyRandom;

    /**
     * Only stores the position; widgets and the grid origin come later, in init.
     */
    public CaravanScreen(BlockPos pos) {
        super(Component.translatable("collectibles.caravan.title"));
        this.pos = pos;
    }

    /** 追加一条交易日志（FIFO 上限 8 行） */
    public void pushLog(Component text) {
        // The timestamp is taken at push time, so an entry's age is counted from when the result
        // arrived.
        log.addLast(new LogEntry(text.copy(), System.currentTimeMillis()));
        // Drops from the head; for example, a ninth push removes the very first entry.
        while (log.size() > 8) {
            log.removeFirst();
        }
    }

    /**
     * init runs again when the window is resized, so every widget is created anew while mode,
     * batch, page and search keep their values.
     */
    @Override
    protected void init() {
        // Centres the panel; for a 480x270 scaled window, left = (480-198)/2 = 141 and top =
        // (270-240)/2 = 15.
        left = (width - W) / 2;
        top = (height - H) / 2;
        gridX = left + 18; // 9x4 速览栅格（居中于 198 宽界面）
        gridY = top + 78;  // 钱包/标签/搜索之下，日志之上

        // 页签与批量档共居顶栏
        buyTab = addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.tab_buy"),
                left + 8, top + 20, 34, 16, () -> setMode(0)));
        sellTab = addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.tab_sell"),
                left + 44, top + 20, 34, 16, () -> setMode(1)));
        // The batch buttons are right-aligned: bx = left + 190 - (4-i)*26, so i = 0 lands at
        // left+86 and i = 3 at left+164, and the last one ends at left+188.
        for (int i = 0; i < BATCHES.length; i++) {
            final int n = BATCHES[i];
            int bx = left + W - 8 - (BATCHES.length - i) * 26;
            // Each lambda captures its own n, so a click only sets batch; the gold highlight
            // follows on the next frame through syncHighlights in render.
            batchButtons[i] = addRenderableWidget(ScreenKit.button(Component.literal(Integer.toString(n)),
                    bx, top + 20, 24, 16, () -> batch = n));
        }

        searchBox = new EditBox(font, left + 8, top + 58, 182, 16,
                Component.translatable("collectibles.gui.search"));
        searchBox.setHint(Component.translatable("collectibles.gui.search"));
        searchBox.setValue(search);
        // Every edit sends the list back to page 0 and rebuilds, so results are never shown from a
        // stale later page.
        searchBox.setResponder(s -> { search = s; page = 0; rebuild(); });
        // Registered as a widget so super.mouseClicked can give it focus before the grid handles
        // the click.
        addRenderableWidget(searchBox);

        // 翻页（仅买入模式可用）
        prevPage = addRenderableWidget(ScreenKit.button(Component.literal("◀"),
                left + 8, top + H - 88, 20, 12, () -> turnPage(-1)));
        nextPage = addRenderableWidget(ScreenKit.button(Component.literal("▶"),
                left + W - 28, top + H - 88, 20, 12, () -> turnPage(1)));

        // 底部操作栏：卖出模式的全卖 + 存入/取出/关闭
        sellAllButton = addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.sell_all"),
                left + 8, top + H - 22, 40, 16, () -> ClientHooks.send(new ModNetwork.C2SBulkSell(pos))));
        depositButton = addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.deposit"),
                left + 52, top + H - 22, 44, 16, () -> ClientHooks.send(new ModNetwork.C2SWalletOp(false))));
        withdrawButton = addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.withdraw"),
                left + 100, top + H - 22, 48, 16, () -> ClientHooks.send(new ModNetwork.C2SWalletOp(true))));
        addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.close"),
                left + W - 42, top + H - 22, 34, 16, this::onClose));

        // Visibility is set before the rows are built, so the controls match a mode kept from
        // before a resize.
        refreshVisibility();
        rebuild();
    }

    /**
     * Switching tabs rebuilds because only buy mode applies the stockable and daily filters, and
     * it clears the hover so no stale cell is used until the next render.
     */
    private void setMode(int m) {
        mode = m;
        page = 0;
        hoverCell = -1;
        refreshVisibility();
        rebuild();
    }

    /** 按当前模式切换各控件可用/显隐 */
    private void refreshVisibility() {
        // The null checks cover widgets that have not been created yet, since batchButtons is
        // allocated with empty entries before init fills it.
        for (StyledButton b : batchButtons) {
            if (b != null) b.active = (mode == 0);
        }
        // The search box is only hidden in sell mode; search keeps its text, so the buy rows are
        // still filtered when the player switches back.
        if (searchBox != null) searchBox.visible = (mode == 0);
        if (prevPage != null) prevPage.active = (mode == 0);
        if (nextPage != null) nextPage.active = (mode == 0);
        if (sellAllButton != null) sellAllButton.active = (mode == 1);
        syncHighlights();
    }

    /**
     * 按「当前模式/档位」重设金色高亮：页签二选一、批量档只高亮当前档。
     * <p>只改高亮、不碰 {@code active}；{@code active} 由 {@link #refreshVisibility()} 管。
     */
    private void syncHighlights() {
        // Runs every frame from render, which is why the batch and tab callbacks do not set
        // highlights themselves.
        if (buyTab != null) buyTab.setHighlight(mode == 0);
        if (sellTab != null) sellTab.setHighlight(mode == 1);
        for (int i = 0; i < batchButtons.length; i++) {
            if (batchButtons[i] != null) batchButtons[i].setHighlight(mode == 0 && BATCHES[i] == batch);
        }
    }

    /** 每日随机开关或货单数量变化时重建（每帧渲染前检查） */
    private void refreshIfDailyChanged() {
        // Polled once per frame and compared with the values last seen, so the rows follow server
        // updates while the screen stays open.
        boolean random = ClientStock.dailyRandom();
        int size = ClientStock.dailyCount();
        if (random != lastDailyRandom || size != lastDailySize) {
            lastDailyRandom = random;
            lastDailySize = size;
            rebuild();
        }
    }

    /** 重建货单：目录按搜索过滤 → 买入模式只收货架 stockable 的 → 每日随机模式只收当日货单 */
    private void rebuild() {
        // The first call builds the catalog through CatalogCache; later calls reuse the same list.
        List<Catalog.Entry> all = CatalogCache.entries();
        List<Catalog.Entry> filtered = Catalog.filter(all, search);
        List<Catalog.Entry> base;
        if (mode == 0) {
            List<Catalog.Entry> stockable = new ArrayList<>();
            for (Catalog.Entry e : filtered) {
                // Stockability is judged from the preview stack's item.
                if (SurvivalStock.stockable(e.preview().getItem())) stockable.add(e);
            }
            base = stockable;
        } else {
            base = filtered;
        }
        // The daily filter runs after the stockable filter and only in buy mode.
        if (mode == 0 && ClientStock.dailyRandom()) {
            List<Catalog.Entry> daily = new ArrayList<>();
            for (Catalog.Entry e : base) {
                if (ClientStock.inDailyOffers(e.key())) daily.add(e);
            }
            rows = daily;
        } else {
            rows = base;
        }
        // Keeps page valid when the rows shrink; for example, on page 3 with 40 rows there are 2
        // pages, so page becomes 1, and with no rows it becomes 0.
        page = Math.max(0, Math.min(page, pages() - 1));
    }

    private int pages() {
        // Ceiling division with at least one page: 0 rows give 1 page, 36 give 1 and 37 give 2.
        return Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
    }

    private void turnPage(int d) {
        // A step past either end stays at the first or last page.
        page = Math.max(0, Math.min(pages() - 1, page + d));
    }

    /** 单个买入价 = {@link Catalog#buyUnitPrice} 按目录估值换算。 */
    private int buyPrice(Catalog.Entry e) {
        return Catalog.buyUnitPrice(e.value());
    }

    /** 格口 index → 背包槽号：下排 9 格 = 快捷栏 0~8，上排 27 格 = 主背包 9~35 */
    private int slotOfCell(int cell) {
        // Cell to slot: cell 0 maps to slot 9, cell 26 to 9+18+8 = 35, cell 27 (bottom row) to 0
        // and cell 35 to 8, so the bottom row shows the hotbar.
        int col = cell % 9;
        int row = cell / 9;
        return row < 3 ? (9 + row * 9 + col) : col;
    }

    // ---------------------------------------------------------------------
    //  渲染
    // ---------------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Runs before any drawing so the grid and page line use the rows for the current daily
        // offers.
        refreshIfDailyChanged();
        renderBackground(g, mouseX, mouseY, partialTick);
        ScreenKit.panel(g, left, top, W, H);
        ScreenKit.drawCenteredFit(g, font, title, left + W / 2, top + 6, 9, 182, 0xFFFFD76A);
        ScreenKit.walletLine(g, font, left + 8, top + 44, minecraft, W - 14);

        // 9x4 速览栅格（买卖共用）：悬停格与点击命中同一逻辑格（cellAt）
        hoverCell = cellAt(mouseX, mouseY);
        if (mode == 0) {
            drawBuyGrid(g, mouseX, mouseY);
        } else {
            drawSellGrid(g);
        }

        drawPageRow(g);
        drawLog(g);
        // Widgets are drawn after the grid and log so they sit on top, and the tooltip comes last
        // so it covers everything.
        syncHighlights();
        ScreenKit.renderWidgets(renderables, g, mouseX, mouseY, partialTick);
        // 悬停格的 tooltip：物品名 + 买/卖价 + 状态
        if (hoverCell >= 0) drawCellTooltip(g, mouseX, mouseY);
    }

    /** 买入模式：9x4 栅格，每格一条可购买货单，角标 = 货架余量，偏灰 = 0 存货，左上橙点 = 钱不够一次购买 */
    private void drawBuyGrid(GuiGraphics g, int mouseX, int mouseY) {
        // Catalog index of this page's first cell; page 1 starts at 36.
        int base = page * PER_PAGE;
        // With no player, noMoney stays false and no money dot is drawn.
        Player me = minecraft == null ? null : minecraft.player;
        for (int i = 0; i < PER_PAGE; i++) {
            int x = gridX + (i % 9) * ScreenKit.SLOT;
            int y = gridY + (i / 9) * ScreenKit.SLOT;
            ScreenKit.slot(g, x, y);
            int idx = base + i;
            // Past the last row, only the empty slot frame is drawn.
            if (idx >= rows.size()) continue; // 空格不画物品、不画角标
            Catalog.Entry e = rows.get(idx);
            ItemStack stack = e.preview();
            g.renderItem(stack, x, y);
            g.renderItemDecorations(font, stack, x, y);
            int remaining = ClientStock.stockOf(e.key());
            // The price is multiplied in long: a unit of 10,000,000 times 256 is 2,560,000,000,
            // which would overflow an int.
            boolean noMoney = me != null && WalletService.totalWealth(me) < (long) buyPrice(e) * batch;
            // 遮罩抬到 MASK_Z 才覆盖格口内容
            var pose = g.pose();
            pose.pushPose();
            // The overlay is lifted to MASK_Z so it covers the item that was just rendered.
            pose.translate(0f, 0f, MASK_Z);
            if (remaining <= 0) {
                // A translucent dark wash marks items that are out of stock; the 3x3 red dot below
                // marks items the player cannot afford.
                g.fill(x, y, x + ScreenKit.SLOT, y + ScreenKit.SLOT, 0x66000000);
            }
            if (noMoney) {
                g.fill(x, y, x + 3, y + 3, 0xE0FF4F4F);
            }
            pose.popPose();
            // 角标 = 货架余量：余量 < 单次批量时偏红，否则偏黄；偏灰遮罩只看 remaining<=0。
            smallText(g, Integer.toString(remaining), x, y,
                    remaining < batch ? 0xFFFF5A5A : 0xFFE2B23C);
        }
    }

    /** 卖出模式：镜像玩家背包的 9x4 查看图（下排快捷栏 0~8，上排主背包 9~35），不可卖物品左上橙点。 */
    private void drawSellGrid(GuiGraphics g) {
        // With no player, nothing is drawn, not even the empty slot frames.
        if (minecraft == null || minecraft.player == null) return;
        // slotOfCell maps the 36 cells to indices 0 to 35 of this list.
        List<ItemStack> items = minecraft.player.getInventory().items;
        for (int i = 0; i < PER_PAGE; i++) {
            int x = gridX + (i % 9) * ScreenKit.SLOT;
            int y = gridY + (i / 9) * ScreenKit.SLOT;
            ScreenKit.slot(g, x, y);
            ItemStack s = items.get(slotOfCell(i));
            if (s.isEmpty()) continue;
            g.renderItem(s, x, y);
            g.renderItemDecorations(font, s, x, y);
            // The same sellability test is used by the tooltip and the click handler, so the dot,
            // the tooltip text and click handling agree.
            boolean canSell = ItemValues.value(s) > 0 && !CaravanService.isProtected(s);
            if (!canSell) {
                // 同买入模式：不可卖物品左上橙点
                var pose = g.pose();
                pose.pushPose();
                // The dot is lifted to BADGE_Z so it stays above the item's own rendering.
                pose.translate(0f, 0f, BADGE_Z);
                g.fill(x, y, x + 3, y + 3, 0xE0FF4F4F);
                pose.popPose();
            }
        }
    }

    /**
     * 物品右下的小号数字角标：
     * <ul>
     *   <li>宽度 ≤16px：不缩放直绘，贴右下内壁（inset 1px）；</li>
     *   <li>超 16px：scale 0.5 缩小，锚右下角内壁向格内画。</li>
     * </ul>
     */
    private void smallText(GuiGraphics g, String s, int slotX, int slotY, int color) {
        // Null or empty text draws nothing.
        if (s == null || s.isEmpty()) return;
        int tw = font.width(s);
        var pose = g.pose();
        pose.pushPose();
        pose.translate(0f, 0f, BADGE_Z);
        // Text up to 16 px wide is drawn at full size; wider text is halved.
        if (tw <= 16) {
            // 不缩放直绘，贴右下（留 1px 内壁）
            g.drawString(font, s, slotX + ScreenKit.SLOT - 1 - tw, slotY + 9, color, true);
        } else {
            // scale 0.5，锚右下角内壁（1px），向格内画
            pose.scale(0.5f, 0.5f, 1f);
            // Under a 0.5 scale, coordinates are doubled: with tw 24, scaledW is 12, so the text
            // starts at screen x slotX+SLOT-13 and ends 1 px inside the right edge.
            int scaledW = (int) (tw * 0.5f);
            g.drawString(font, s, (slotX + ScreenKit.SLOT - 1 - scaledW) * 2, (slotY + 14) * 2, color, true);
        }
        pose.popPose();
    }

    /** 鼠标坐标 → 格口 index（0~35）；不在栅格内或越过当前页结尾返回 -1。 */
    private int cellAt(double mx, double my) {
        // Points left of or above the grid are rejected first, because the int cast truncates
        // toward zero and would turn -0.5 into column 0.
        if (mx < gridX || my < gridY) return -1;
        int col = (int) ((mx - gridX) / ScreenKit.SLOT);
        int row = (int) ((my - gridY) / ScreenKit.SLOT);
        if (col < 0 || col >= 9 || row < 0 || row >= 4) return -1;
        // In buy mode, cells past the last row are not hit, so hover and click ignore them; in
        // sell mode, all 36 cells are hits, including empty ones.
        if (mode == 0 && page * PER_PAGE + row * 9 + col >= rows.size()) return -1;
        return row * 9 + col;
    }

    /** 该格的展示物品（买入 = 货单预览 / 卖出 = 背包堆叠）；空格/无效返回 null。悬停 tooltip 与点击校验共用。 */
    private ItemStack stackAtCell(int cell) {
        if (cell < 0) return null;
        if (mode == 0) {
            int idx = page * PER_PAGE + cell;
            return idx < rows.size() ? rows.get(idx).preview() : null;
        }
        if (minecraft == null || minecraft.player == null) return null;
        // An empty stack comes back as null, which makes the tooltip and the click skip the cell.
        ItemStack s = minecraft.player.getInventory().items.get(slotOfCell(cell));
        return s.isEmpty() ? null : s;
    }

    /** 格口映射到货单 Entry（仅买入模式有效）；用于悬停 tooltip 的价格信息。 */
    private Catalog.Entry entryAtCell(int cell) {
        // Sell mode has no catalog entries, so it always gets null here.
        if (cell < 0 || mode != 0) return null;
        int idx = page * PER_PAGE + cell;
        return idx < rows.size() ? rows.get(idx) : null;
    }

    /**
     * 悬停格的 tooltip：首行物品名，其后为营运数值：
     * <ul>
     *   <li>买入 = 一次买 {@link #batch} 个的总价、本次买入个数、货架余量 + 距恢复时间、钱不够提示、操作说明；</li>
     *   <li>卖出 = 整堆总价、堆叠个数、操作说明；不可卖物品只提示受保护。</li>
     * </ul>
     */
    private void drawCellTooltip(GuiGraphics g, int mouseX, int mouseY) {
        ItemStack s = stackAtCell(hoverCell);
        if (s == null) return;
        List<Component> lines = new ArrayList<>();
        lines.add(s.getHoverName().copy().withStyle(ChatFormatting.WHITE));
        if (mode == 0) {
            Catalog.Entry e = entryAtCell(hoverCell);
            // If no entry exists, the method returns before drawing, so not even the name line
            // appears.
            if (e == null) return;
            // 一次买 batch 个的总价（long 防溢出）
            int unit = buyPrice(e);
            // Multiplied in long as in the grid; for example, a unit of 50 with batch 64 gives
            // 3200.
            long batchTotal = (long) unit * batch;
            int stock = ClientStock.stockOf(e.key());
            int max = ClientStock.maxOf(e.key());
            // Ticks are divided by 20 to get seconds, so 1300 ticks become 65 s and show "1m5s";
            // fewer than 20 ticks round down to 0 and show the full-stock text.
            long restockSec = ClientStock.restockInTicks(e.key()) / 20L;
            String refill = restockSec > 0
                    ? Component.translatable("collectibles.gui.restock_in", formatSeconds(restockSec)).getString()
                    : Component.translatable("collectibles.gui.stock_full").getString();
            lines.add(Component.translatable("collectibles.gui.buy_price", batchTotal).withStyle(ChatFormatting.GOLD));
            lines.add(Component.translatable("collectibles.gui.buy_count", batch).withStyle(ChatFormatting.WHITE));
            lines.add(Component.translatable("collectibles.gui.stock", stock, max, refill).withStyle(ChatFormatting.YELLOW));
            Minecraft mc = minecraft;
            // The same wealth test as the grid's red dot, so the warning line and the dot appear
            // together.
            if (mc != null && mc.player != null && WalletService.totalWealth(mc.player) < batchTotal) {
                lines.add(Component.translatable("collectibles.gui.tip_cant").withStyle(ChatFormatting.RED));
            }
            lines.add(Component.translatable("collectibles.gui.buy_hint").withStyle(ChatFormatting.GRAY));
        } else {
            boolean canSell = ItemValues.value(s) > 0 && !CaravanService.isProtected(s);
            if (canSell) {
                // 整堆的总价
                int unit = Math.max(0, ItemValues.value(s));
                // Price of the whole stack; for example, a unit of 12 times 64 items gives 768.
                long stackTotal = (long) unit * s.getCount();
                lines.add(Component.translatable("collectibles.gui.sell_price", stackTotal).withStyle(ChatFormatting.GOLD));
                lines.add(Component.translatable("collectibles.gui.sell_count", s.getCount()).withStyle(ChatFormatting.WHITE));
                lines.add(Component.translatable("collectibles.gui.sell_hint").withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.translatable("collectibles.gui.protected").withStyle(ChatFormatting.RED));
            }
        }
        g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    private void drawPageRow(GuiGraphics g) {
        MutableComponent pageText;
        if (mode == 0) {
            // The daily variant adds the size of today's offer list as a third argument.
            pageText = ClientStock.dailyRandom()
                    ? Component.translatable("collectibles.gui.page_daily", page + 1, pages(), ClientStock.dailyCount())
                    : Component.translatable("collectibles.gui.page", page + 1, pages());
        } else {
            pageText = Component.translatable("collectibles.gui.sell_grid");
        }
        // In sell mode the line shows a fixed label in grey instead of page numbers.
        ScreenKit.drawCenteredFit(g, font, pageText, left + W / 2, top + 153, 9, 138,
                mode == 0 ? 0xFFE2B23C : 0xFFB0B0B0);
    }

    /** 交易日志：最近 3 条，新日志在底部，6 秒后不再显示；超宽文字用 head 裁剪。 */
    private void drawLog(GuiGraphics g) {
        // The log box holds three 11 px lines starting at top+168, just below the page row.
        int lineH = 11;
        int maxLines = 3;
        int ly = top + H - 72;
        // 轻底衬，确保日志不糊进背景
        g.fill(left + 6, ly - 2, left + W - 6, ly + maxLines * lineH + 2, 0x73000000); // 45% black
        long now = System.currentTimeMillis();
        // 丢弃已过期条目（从最旧端清）
        List<LogEntry> snapshot = new ArrayList<>(log);
        // pushLog appends, so the oldest entries come first and trimming stops at the first live
        // one.
        while (!snapshot.isEmpty() && now - snapshot.get(0).time() > LOG_TTL_MS) {
            snapshot.remove(0);
        }
        // Only the newest lines are drawn; for example, with 5 live entries, shown is 3 and
        // indices 2, 3 and 4 are drawn, newest at the bottom.
        int shown = Math.min(maxLines, snapshot.size());
        for (int i = 0; i < shown; i++) {
            // 取最近 N 条（保留时间顺序，新条目渲染在底部）
            LogEntry e = snapshot.get(snapshot.size() - shown + i);
            // Age as a fraction of the lifetime: at 3000 ms it is 0.5, giving alpha 127; at 5000
            // ms the fade would be 0.17 but is floored to 0.25, giving alpha 63.
            float age = (float) (now - e.time()) / LOG_TTL_MS; // 0~1
            float fade = Math.max(0.25f, 1f - age); // 淡出过程仍保留最低可读度
            int alpha = (int) (fade * 255);
            // Puts the alpha in the top byte of ARGB white.
            int col = (alpha << 24) | 0xFFFFFF;
            // Text is trimmed to the 182 px between the box margins.
            String fit = ScreenKit.head(e.text().getString(), W - 16, font);
            g.drawString(font, fit, left + 8, ly + i * lineH, col, true);
        }
    }

    // ---------------------------------------------------------------------
    //  输入
    // ---------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // 按钮/搜索框/页签/档位优先
        if (super.mouseClicked(mx, my, button)) {
            // Widgets, the search box and the tabs consume their clicks before the grid sees them.
            return true;
        }
        // Only left and right clicks trade.
        if (button != 0 && button != 1) return false;
        int cell = cellAt(mx, my);
        // Clicks outside the grid return false so they are not consumed.
        if (cell < 0) return false;
        if (mode == 0) {
            // 买入：左键一次大叠，右键一次 1 个
            Catalog.Entry e = entryAtCell(cell);
            // Consumed without sending anything.
            if (e == null) return true; // 越过当前页结尾，吞掉避免穿透
            // Right click buys 1; left click buys the current batch, for example 64.
            int qty = (button == 1) ? 1 : batch;
            ClientHooks.send(new ModNetwork.C2SCaravanTrade(pos,
                    Catalog.baseIdOf(e.key()), Catalog.variantOf(e.key()), true, qty, 0, false));
            return true;
        } else {
            // 卖出：左键卖 1 个，右键卖整堆，shift+左键卖出同类项；空格与不可卖（0 价/受保护）吞掉不发包。
            ItemStack clicked = stackAtCell(cell);
            if (clicked == null) return true;
            boolean canSell = ItemValues.value(clicked) > 0 && !CaravanService.isProtected(clicked);
            if (!canSell) return true;
            // The key comes from the clicked stack itself, not from a catalog row.
            String key = PotionStock.catalogKey(clicked);
            int slot = slotOfCell(cell);
            // Shift with left click sends quantity 0, slot 0 and the last flag set to true.
            if (hasShiftDown() && button == 0) {
                // shift+左键：按被点物品的 key 卖出同类项（不带槽号）
                ClientHooks.send(new ModNetwork.C2SCaravanTrade(pos,
                        Catalog.baseIdOf(key), Catalog.variantOf(key), false, 0, 0, true));
            } else {
                // Right click sends the whole stack's count and left click sends 1, along with the
                // inventory slot that was clicked.
                int qty = (button == 1) ? clicked.getCount() : 1;
                ClientHooks.send(new ModNetwork.C2SCaravanTrade(pos,
                        Catalog.baseIdOf(key), Catalog.variantOf(key), false, qty, slot, false));
            }
            return true;
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // 买入模式滚轮翻页；卖出模式无需翻页
        if (mode == 0) {
            // Scrolling down (negative sy) moves to the next page.
            turnPage(sy < 0 ? 1 : -1);
            return true;
        }
        // In sell mode, scrolling goes to the default handling.
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        // 方向左/右翻页（搜索框聚焦时让给其消费）
        if (mode == 0 && (searchBox == null || !searchBox.isFocused())) {
            if (key == InputConstants.KEY_RIGHT) {
                turnPage(1);
                return true;
            }
            if (key == InputConstants.KEY_LEFT) {
                turnPage(-1);
                return true;
            }
        }
        // A focused search box gets every key except Escape, so letters cannot trigger screen
        // shortcuts, while Escape still reaches super, which closes the screen.
        if (searchBox != null && searchBox.isFocused() && key != InputConstants.KEY_ESCAPE) {
            return searchBox.keyPressed(key, scan, mod);
        }
        return super.keyPressed(key, scan, mod);
    }

    @Override
    public boolean charTyped(char c, int mod) {
        if (searchBox != null && searchBox.isFocused()) {
            // Typed characters go to the search box only while it has focus.
            return searchBox.charTyped(c, mod);
        }
        return super.charTyped(c, mod);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /** 把秒数格式化为简明时长（45s / 3m / 1m30s / 1h20m）。 */
    public static String formatSeconds(long secs) {
        // Examples: 4800 gives "1h20m", 3600 gives "1h0m", 90 gives "1m30s", 120 gives "2m" and 45
        // gives "45s".
        if (secs >= 3600) {
            long h = secs / 3600;
            long m = (secs % 3600) / 60;
            return h + "h" + m + "m";
        }
        if (secs >= 60) {
            long m = secs / 60;
            long s = secs % 60;
            return m + "m" + (s > 0 ? s + "s" : "");
        }
        return secs + "s";
    }
}
