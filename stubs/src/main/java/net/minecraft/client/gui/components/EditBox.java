// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection, filter,
// max length, responder and hint.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos, highlightPos, displayPos;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setHint(Component hint) { this.hint = hint; }

    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        commit(next, next.length());
    }

    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowedChar(c)) clean.append(c);
        int room = maxLength - value.length() + (end - start);
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = value.substring(0, start) + add + value.substring(end);
        if (filter.test(next)) commit(next, start + add.length());
    }

    private void deleteChars(int num) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + num));
        int start = Math.min(target, cursorPos), end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = value.substring(0, start) + value.substring(end);
        if (filter.test(next)) commit(next, start);
    }

    /** Takes the new text with the cursor (and no selection) at cursor, and tells the responder. */
    private void commit(String next, int cursor) {
        value = next;
        moveCursorTo(cursor, false);
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    private static boolean allowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        int inner = Math.max(1, innerWidth() / Font.CHAR_WIDTH);
        if (cursorPos < displayPos) displayPos = cursorPos;
        else if (cursorPos - displayPos > inner) displayPos = cursorPos - inner;
        displayPos = Math.max(0, Math.min(displayPos, value.length()));
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    private void moveCursorTo(int pos, boolean extend) {
        setCursorPosition(pos);
        if (!extend) setHighlightPos(cursorPos);
    }

    private int innerWidth() { return width - 8; }

    /**
     * Minecraft's box also needs to be editable before it takes input, but this stub has no
     * editable flag, so any visible, focused box accepts keys and characters.
     */
    private boolean canConsumeInput() { return visible && isFocused(); }

    /**
     * Only Ctrl+A, Backspace, Delete, the arrows, Home and End are handled. Minecraft's box also
     * copies, cuts and pastes with Ctrl+C, Ctrl+X and Ctrl+V, and moves or deletes by word with
     * Ctrl held. This stub does none of that.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        boolean shift = (mods & InputConstants.MOD_SHIFT) != 0;
        switch (key) {
            case InputConstants.KEY_A -> {
                if ((mods & InputConstants.MOD_CONTROL) == 0) return false;
                setCursorPosition(value.length());
                setHighlightPos(0);
            }
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case InputConstants.KEY_HOME -> moveCursorTo(0, shift);
            case InputConstants.KEY_END -> moveCursorTo(value.length(), shift);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput() || !allowedChar(c)) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int col = (int) Math.floor((mouseX - getX() - 4) / Font.CHAR_WIDTH + 0.5);
        moveCursorTo(displayPos + Math.max(0, col), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // Text is measured as Font.CHAR_WIDTH per character, while Minecraft measures each glyph
        // with the font. Scrolling, selection and click positions here therefore match only for
        // equal-width glyphs. The cursor is also drawn steadily here instead of blinking.
        int tx = x + 4, ty = y + (height - 8) / 2;
        String shown = value.substring(displayPos);
        int maxChars = Math.max(0, innerWidth() / Font.CHAR_WIDTH);
        if (shown.length() > maxChars) shown = shown.substring(0, maxChars);
        if (highlightPos != cursorPos) {
            int a = Math.max(Math.min(cursorPos, highlightPos) - displayPos, 0);
            int b = Math.min(Math.max(cursorPos, highlightPos) - displayPos, shown.length());
            if (b > a) g.fill(tx + a * Font.CHAR_WIDTH, ty - 1, tx + b * Font.CHAR_WIDTH, ty + 10, 0xFF0000FF);
        }
        g.drawString(font, shown, tx, ty, 0xE0E0E0, true);
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, tx, ty, 0xFF808080, true);
        if (isFocused()) {
            int cx = tx + (cursorPos - displayPos) * Font.CHAR_WIDTH;
            g.fill(cx, ty - 1, cx + 1, ty + 10, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + ": " + value));
    }
}
