package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.Catalog;
import cn.ixvemex.collectibles.ItemValues;
import cn.ixvemex.collectibles.network.ModNetwork;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Admin item-price editor: browse the catalog and set price, stock and restock overrides. */
public class PriceEditorScreen extends Screen {

  /**
   * All widget positions are offsets from the centred left/top corner.
   */
  private static final int W = 380, H = 260;
  // Purely-numeric inputs (price / restock interval / stock count) accept only digits — no
  // letters, symbols, or minus sign — up to 8 digits.
  private static final Predicate<String> DIGITS_ONLY =
      s -> s.matches("\\d{0,8}");

  private int left, top, listX, listY, listW, listH, scroll;
  private String search = "";
  private List<ItemStack> rows = List.of();
  // Selection is tracked by *item key*, not list index, so it survives the list changing.
  // The index is re-derived after each change.
  private int selected = -1;
  private String selectedKey = null;
  private EditBox searchBox, valueBox, stockBox, restockBox;
  private StyledButton dailyButton;
  // Reset button column geometry, remembered so the note under it can be centred to match.
  private int resetColX, resetColW;

  public PriceEditorScreen() {
    super(Component.translatable("collectibles.editor.title"));
  }

  @Override
  protected void init() {
    left = (this.width - W) / 2;
    top = (this.height - H) / 2;
    listX = left + 8;
    listY = top + 46;
    listW = W - 16;
    listH = 120;

    searchBox = new EditBox(this.font, left + 8, top + 22, 120, 18,
        Component.translatable("collectibles.gui.search"));
    searchBox.setHint(Component.translatable("collectibles.gui.search"));
    searchBox.setValue(search);
    // Any search edit resets scroll and re-resolves the selection against the new rows.
    searchBox.setResponder(s -> { search = s; scroll = 0; rows = Catalog.filter(CatalogCache.entries(), search).stream().map(Catalog.Entry::preview).toList();
        reanchorSelection(); });
    addRenderableWidget(searchBox);

    // Three equal columns.
    int colW = 112;
    // 124px steps with 112px columns leave 12px gaps; the right column ends at left + 370, 10px
    // inside W.
    int c0 = left + 10, c1 = c0 + 124, c2 = c1 + 124;
    resetColX = c1;
    resetColW = colW;
    // Column 0 (left) · Column 1 (middle) · Column 2 (right).
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.apply_all"),
        c0, top + 214, colW, 20, () -> apply(false)));
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.reset"),
        c1, top + 214, colW, 20, () -> apply(true)));
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.gui.close"),
        c2, top + 214, colW, 20, this::onClose));

    // Daily random offers toggle.
    dailyButton = addRenderableWidget(new StyledButton(
        Component.translatable("collectibles.editor.daily_off"), c0, top + 238, colW, 20,
        b -> ClientHooks.send(
            new ModNetwork.C2SSetDailyOffers(!ClientStock.dailyRandom()))));
    // Opens the lock config screen.
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.lockcfg.title_short"),
        c2, top + 238, colW, 20, () -> ClientHooks.send(new ModNetwork.C2SOpenLockConfig())));

    // Editor fields run across the columns: price → stock → restock interval.
    valueBox = new EditBox(this.font, c0, top + 192, colW, 18, Component.translatable("collectibles.editor.price"));
    valueBox.setFilter(DIGITS_ONLY);
    addRenderableWidget(valueBox);
    stockBox = new EditBox(this.font, c1, top + 192, colW, 18, Component.translatable("collectibles.editor.stock"));
    stockBox.setFilter(DIGITS_ONLY);
    addRenderableWidget(stockBox);
    restockBox = new EditBox(this.font, c2, top + 192, colW, 18, Component.translatable("collectibles.editor.restock"));
    restockBox.setFilter(DIGITS_ONLY);
    addRenderableWidget(restockBox);

    // Opens the drop config screen.
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.drops.title_short"),
        left + 136, top + 22, 72, 18,
        () -> ClientHooks.send(new ModNetwork.C2SOpenDropConfig())));
    // Locate the item you're already holding and select it in the list.
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.locate"),
        left + 216, top + 22, 76, 18, this::locateHeld));
    // Clearing the box fires the search responder, which rebuilds rows.
    addRenderableWidget(ScreenKit.button(Component.translatable("collectibles.editor.all"),
        left + 300, top + 22, 56, 18, () -> { searchBox.setValue(""); scroll = 0; }));

    // The selection key is kept across re-init, so the selection is restored here.
    rows = Catalog.filter(CatalogCache.entries(), search).stream().map(Catalog.Entry::preview).toList();
    reanchorSelection();
  }

  /** Selects the row matching the item currently in the player's main hand (clearing the search
   *  first so it always shows). Messages if that item isn't in the catalog. */
  private void locateHeld() {
    // It can run before init or without a player, and then does nothing.
    if (minecraft == null || minecraft.player == null || searchBox == null) return;
    ItemStack held = minecraft.player.getMainHandItem();
    // An empty hand has nothing to locate.
    if (held.isEmpty()) return;
    String key = ScreenKit.catalogKey(held);
    searchBox.setValue("");                      // widget update fires the responder → full list
    rows = Catalog.filter(CatalogCache.entries(), "").stream().map(Catalog.Entry::preview).toList();
    reanchorSelection();
    for (int i = 0; i < rows.size(); i++) {
      if (ScreenKit.catalogKey(rows.get(i)).equals(key)) {
        select(i);
        // At least one row counts as visible even if listH were under one row height.
        int visible = Math.max(1, listH / ScreenKit.ROW_H);
        // Puts the row at the top unless near the end: 30 rows, 6 visible, i = 28 scrolls to 24.
        scroll = Math.max(0, Math.min(i, Math.max(0, rows.size() - visible)));
        return;
      }
    }
    minecraft.player.displayClientMessage(
        Component.translatable("collectibles.editor.locate_none", held.getHoverName())
            .withStyle(ChatFormatting.RED), true);
  }

  private void select(int index) {
    if (index < 0 || index >= rows.size()) return;
    selected = index;
    ItemStack stack = rows.get(index);
    selectedKey = ScreenKit.catalogKey(stack);
    // Price, stock and restock fields are loaded from the same key.
    final String stockKey = selectedKey;
    // Negative values show as 0.
    valueBox.setValue(Integer.toString(Math.max(0, ItemValues.value(stack))));
    stockBox.setValue(Integer.toString(ClientStock.maxOf(stockKey)));
    restockBox.setValue(Integer.toString(ClientStock.data(stockKey) != null
        ? ClientStock.data(stockKey).restockSeconds : ClientStock.defaultRestockSeconds()));
  }

  /** Re-resolves {@link #selected} from {@link #selectedKey} after the filtered list changes. */
  private void reanchorSelection() {
    // With nothing chosen, no row is selected.
    if (selectedKey == null) { selected = -1; return; }
    for (int i = 0; i < rows.size(); i++) {
      if (ScreenKit.catalogKey(rows.get(i)).equals(selectedKey)) { selected = i; return; }
    }
    selected = -1;   // the selected item is not in the current list (e.g. search changed)
  }

  private void apply(boolean reset) {
    // Requests are only sent for a row that is selected in the current list.
    if (selected < 0 || selected >= rows.size() || selectedKey == null) {
      if (minecraft != null && minecraft.player != null)
        minecraft.player.displayClientMessage(Component.translatable("collectibles.editor.nosel")
            .withStyle(ChatFormatting.RED), true);
      return;
    }
    String key = selectedKey;
    // Reset sends both price and stock with the reset flag, ignoring the boxes.
    if (reset) {
      ClientHooks.send(new ModNetwork.C2SSetPrice(key, 0, true));
      ClientHooks.send(new ModNetwork.C2SSetStock(key, 0, 0, true));
      return;
    }
    // Apply only the fields the admin actually filled in. Price / stock / restock are independent,
    // so an empty box skips that request. A filled-but-invalid value is skipped; it never blocks
    // the other fields from applying.
    String price = valueBox.getValue().trim();
    String stock = stockBox.getValue().trim();
    String restock = restockBox.getValue().trim();
    if (!price.isEmpty()) {
      int value = parseInt(price, -1);
      // The -1 fallback marks unparsable text, so it never sends a price.
      if (value >= 0) ClientHooks.send(new ModNetwork.C2SSetPrice(key, value, false));
    }
    // Stock limit and restock interval always travel as a pair.
    if (!stock.isEmpty() && !restock.isEmpty()) {
      int max = parseInt(stock, -1);
      int seconds = parseInt(restock, -1);
      // Both numbers must be at least 1; 0 is rejected here though the filter accepts it.
      if (max >= 1 && seconds >= 1)
        ClientHooks.send(new ModNetwork.C2SSetStock(key, max, seconds, false));
    }
  }

  /**
   * Returns the fallback instead of throwing on text that is not a number.
   */
  private static int parseInt(String text, int fallback) {
    try { return Integer.parseInt(text); } catch (NumberFormatException e) { return fallback; }
  }

  /** Syncs the daily-random toggle's label + highlight with the live {@link ClientStock} value. */
  private void syncDailyToggle() {
    // Render can run before init creates the button.
    if (dailyButton == null) return;
    boolean on = ClientStock.dailyRandom();
    dailyButton.setMessage(Component.translatable(on ? "collectibles.editor.daily_on"
        : "collectibles.editor.daily_off"));
    dailyButton.setHighlight(on);
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
    syncDailyToggle();   // keep the toggle in sync with the server value
    this.renderBackground(g, mouseX, mouseY, pt);
    ScreenKit.panel(g, left, top, W, H);
    ScreenKit.drawCenteredFit(g, this.font, this.title, left + W / 2, top + 6, 9, W - 16, 0xFFFFD76A);
    // Daily-offers hint, centred under the Reset column.
    ScreenKit.drawCenteredFit(g, this.font,
        Component.translatable(ClientStock.dailyRandom()
            ? "collectibles.editor.daily_hint_on" : "collectibles.editor.daily_hint_off"),
        resetColX + resetColW / 2, top + 243, 9, resetColW, 0xFFB8A268);
    String count = Component.translatable("collectibles.editor.count", rows.size()).getString();
    // Right-aligned 8px inside the panel edge.
    int countX = left + W - 8 - this.font.width(count);   // flush to the panel's right
    g.drawString(this.font, count, countX, top + 172, 0xFFE2B23C);
    ScreenKit.drawStringFit(g, this.font, Component.translatable("collectibles.editor.price_label"),
        left + 10, top + 182, 120, 0xFFE2B23C);   // left column → pairs with the Price field
    ScreenKit.drawStringFit(g, this.font, Component.translatable("collectibles.editor.stock_label"),
        left + 134, top + 182, 120, 0xFFE2B23C);  // middle column → pairs with the Stock field
    ScreenKit.drawStringFit(g, this.font, Component.translatable("collectibles.editor.restock_label"),
        left + 258, top + 182, 110, 0xFFE2B23C); // right column → pairs with the Restock field

    // Clips rows to the list box; rows overlapping its edges draw only partially.
    g.enableScissor(listX, listY, listX + listW, listY + listH);
    for (int i = 0; i < rows.size(); i++) {
      int y = listY + (i - scroll) * ScreenKit.ROW_H;
      // Skips rows wholly outside the 20px-per-row window.
      if (y + ScreenKit.ROW_H < listY || y > listY + listH) continue;
      ItemStack st = rows.get(i);
      String rowKey = ScreenKit.catalogKey(st);
      int v = Math.max(0, ItemValues.value(st));
      String stockText = ClientStock.stockOf(rowKey) + "/" + ClientStock.maxOf(rowKey);
      ScreenKit.row(g, this.font, listX, y, listW, st, v, i == selected, false, stockText,
          ClientStock.isCustom(rowKey));
      if (ItemValues.overrideOf(rowKey) != null) {
        // Asterisk marks a price override, placed left of the value text by its measured width.
        g.drawString(this.font, "*", listX + listW - this.font.width(Integer.toString(v)) - 44, y + 6, 0xFFFF5555);
      }
    }
    // Ends the list clipping before the selected-name line and widgets are drawn.
    g.disableScissor();

    if (selected >= 0 && selected < rows.size()) {
      // Selected name sits left of the count, fit to the width the count leaves.
      int room = W - 16 - this.font.width(count) - 12;
      ScreenKit.drawStringFit(g, this.font,
          Component.translatable("collectibles.editor.selected", rows.get(selected).getHoverName().getString()),
          left + 8, top + 172, Math.max(24, room), 0xFFE2B23C);
    }
    ScreenKit.renderWidgets(renderables, g, mouseX, mouseY, pt); // 1.21 Screen.render would redraw the background over the panel
  }

  @Override
  public boolean mouseClicked(double mx, double my, int button) {
    // Widgets get the click first, so buttons and boxes over the list area take priority.
    if (super.mouseClicked(mx, my, button)) return true;
    if (mx >= listX && mx <= listX + listW && my >= listY && my <= listY + listH) {
      // The offset plus scrolled pixels, over 20px rows: 45px down with scroll 3 gives (45 + 60) /
      // 20 = row 5.
      int idx = (int) ((my - listY + scroll * (double) ScreenKit.ROW_H) / ScreenKit.ROW_H);
      if (idx >= 0 && idx < rows.size()) { select(idx); return true; }
    }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double deltaX, double delta) {
    // With listH 120, 6 rows fit, so 10 rows allow a scroll of at most 4.
    int maxScroll = Math.max(0, rows.size() - (listH / ScreenKit.ROW_H));
    // Positive delta scrolls up. The cast truncates fractional wheel deltas.
    scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta));
    return true;
  }
}
