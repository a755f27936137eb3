package style;

/**
 * Colours and size of a text element: main colour, text colour, pressed/background colour and
 * text size in sp.
 */
public class TextStyle {
    private final int color;
    private final int textColor;
    private final int backgroundColor;
    private final int textSize;

    /**
     * All four arguments are int, so swapping their order still compiles.
     */
    public TextStyle(int color, int textColor, int backgroundColor, int textSize) {
        this.color = color;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
    }

    /**
     * Only the main colour has a getter.
     */
    public int getColor() {
        return color;
    }
}
