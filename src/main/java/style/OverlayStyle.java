package style;

/**
 * Background and foreground colour of an overlay.
 */
public class OverlayStyle {
    private final int backgroundColor;
    private final int foregroundColor;

    /**
     * Both colours are final and have no setters.
     */
    public OverlayStyle(int backgroundColor, int foregroundColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }
}
