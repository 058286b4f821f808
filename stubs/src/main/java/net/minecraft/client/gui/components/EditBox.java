// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, written from the mod's callers.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box with a cursor. Typed text must pass the filter and is cut to the maximum
 * length. Keys: Backspace, Delete, Left, Right, Home, End. Only a focused, visible box takes input.
 */
public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Predicate<String> filter = Objects::nonNull;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Sets the text if the filter accepts it, cut to the maximum length; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    /** Inserts text at the cursor, keeping within the maximum length, if the result passes the filter. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowedChar(c)) clean.append(c);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += add.length();
    }

    private static boolean allowedChar(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                // Enter and every other key are left to the screen.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowedChar(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - 4;
        cursor = font.plainSubstrByWidth(value, Math.max(0, offset)).length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        int inner = width - 8;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), inner), x + 4, textY, 0xFF707070, false);
        }
        // Shows the part of the text that ends at the cursor when it does not all fit.
        int start = 0;
        while (font.width(value.substring(start, cursor)) > inner) start++;
        String shown = font.plainSubstrByWidth(value.substring(start), inner);
        if (!shown.isEmpty()) graphics.drawString(font, shown, x + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (isFocused()) {
            int cx = x + 4 + font.width(value.substring(start, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
