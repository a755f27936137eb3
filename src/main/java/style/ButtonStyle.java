/*
 * Each value is final and set once in the constructor, and the ints are taken with no range check,
 * so their units are whatever the caller supplies.
 */
package style;

/**
 * Colours, text size and bold flag of a button.
 */
public class ButtonStyle {
    private final int textColor;
    private final int color;
    private final int pressedColor;
    private final int textSize;
    private final boolean bold;

    public ButtonStyle(int textColor, int color, int pressedColor, int textSize, boolean bold) {
        this.textColor = textColor;
        this.color = color;
        this.pressedColor = pressedColor;
        this.textSize = textSize;
        this.bold = bold;
    }
}
