package app.bitstream;

/** Where decoding stands in the bits and which block (numeric, alpha, ISO 646) it is latched to; it starts numeric. */
final class ParseCursor {
    private enum Mode { NUMERIC, ALPHA, ISO }

    /**
     * Counts bits from 0 and is never checked here against the bit length.
     */
    private int position;
    /**
     * A latch holds until another latch call; nothing else returns the mode to numeric.
     */
    private Mode mode = Mode.NUMERIC;

    int position() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void advance(int count) {
        position += count;
    }

    boolean isAlphaMode() {
        return mode == Mode.ALPHA;
    }

    boolean isIsoMode() {
        return mode == Mode.ISO;
    }

    void latchAlpha() {
        mode = Mode.ALPHA;
    }

    void latchIso() {
        mode = Mode.ISO;
    }

    void latchNumeric() {
        mode = Mode.NUMERIC;
    }
}
