// Stand-in for Minecraft's EditBox: a single-line text field that edits its value at a cursor and calls its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EditBox extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/text_field");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/text_field_highlighted");

    public static final int BACKSPACE = 259;
    public static final int DELETE = 261;
    public static final int RIGHT = 262;
    public static final int LEFT = 263;
    public static final int HOME = 268;
    public static final int END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void onValueChange(String newValue) {
        if (this.responder != null) {
            this.responder.accept(newValue);
        }
    }

    /** Sets the text (cut to the max length), moves the cursor to the end and calls the responder. */
    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursorPos = this.value.length();
        onValueChange(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.cursorPos = Math.min(this.cursorPos, maxLength);
            onValueChange(this.value);
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(pos, this.value.length()));
    }

    public void moveCursorToStart(boolean select) {
        setCursorPosition(0);
    }

    public void moveCursorToEnd(boolean select) {
        setCursorPosition(this.value.length());
    }

    /** Inserts text at the cursor, dropping characters that are not allowed and anything past the max length. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                allowed.append(c);
            }
        }
        int room = this.maxLength - this.value.length();
        if (room <= 0 || allowed.length() == 0) {
            return;
        }
        String insert = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        this.value = this.value.substring(0, this.cursorPos) + insert + this.value.substring(this.cursorPos);
        this.cursorPos += insert.length();
        onValueChange(this.value);
    }

    /** Deletes count characters from the cursor: negative deletes before it, positive after it. */
    public void deleteChars(int count) {
        if (this.value.isEmpty() || count == 0) {
            return;
        }
        int start = Math.max(0, Math.min(this.cursorPos, this.cursorPos + count));
        int end = Math.min(this.value.length(), Math.max(this.cursorPos, this.cursorPos + count));
        if (start == end) {
            return;
        }
        this.value = this.value.substring(0, start) + this.value.substring(end);
        this.cursorPos = start;
        onValueChange(this.value);
    }

    private static boolean isAllowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public boolean canConsumeInput() {
        return this.visible && isFocused() && this.isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChar(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case BACKSPACE -> deleteChars(-1);
            case DELETE -> deleteChars(1);
            case RIGHT -> setCursorPosition(this.cursorPos + 1);
            case LEFT -> setCursorPosition(this.cursorPos - 1);
            case HOME -> moveCursorToStart(false);
            case END -> moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A left click inside moves the cursor to the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int textX = this.bordered ? getX() + 4 : getX();
        int index = (int) Math.floor((mouseX - textX) / Font.CHAR_WIDTH + 0.5);
        setCursorPosition(index);
    }

    @Override
    public void setFocused(boolean focused) {
        if (this.canLoseFocus || focused) {
            super.setFocused(focused);
        }
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Records the frame (when bordered) and the text, or the hint when empty and unfocused. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }
        if (this.bordered) {
            graphics.blitSprite(isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), getWidth(), getHeight());
        }
        int textX = this.bordered ? getX() + 4 : getX();
        int textY = this.bordered ? getY() + (getHeight() - 8) / 2 : getY();
        if (!this.value.isEmpty()) {
            graphics.drawString(this.font, this.value, textX, textY, this.isEditable ? this.textColor : this.textColorUneditable);
        } else if (this.hint != null && !isFocused()) {
            graphics.drawString(this.font, this.hint, textX, textY, this.textColor);
        }
    }
}
