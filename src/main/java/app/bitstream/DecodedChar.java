package app.bitstream;

/** One decoded character and the position after it; '$' is the end of a field (FNC1). */
final class DecodedChar {
    private final int next;
    private final char value;

    DecodedChar(int next, char value) {
        this.next = next;
        this.value = value;
    }

    int getNext() {
        return next;
    }

    char getValue() {
        return value;
    }

    /**
     * Any '$' counts as the end, so this value never stands for a literal dollar sign.
     */
    boolean isEnd() {
        return value == '$';
    }
}
