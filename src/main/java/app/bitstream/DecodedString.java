package app.bitstream;

/** Text decoded up to position next, with an optional extra digit that belongs to the next field. */
final class DecodedString {
    private final int next;
    private final String text;
    /**
     * This is 0 when hasExtra is false, and 0 is also a real digit, so check hasExtra first.
     */
    private final int extra;
    private final boolean hasExtra;

    DecodedString(int next, String text) {
        this.next = next;
        this.text = text;
        this.extra = 0;
        this.hasExtra = false;
    }

    /**
     * Used when decoding stops on a digit that belongs to the next field.
     */
    DecodedString(int next, String text, int extra) {
        this.next = next;
        this.text = text;
        this.extra = extra;
        this.hasExtra = true;
    }

    int getNext() {
        return next;
    }

    String getText() {
        return text;
    }

    boolean hasExtra() {
        return hasExtra;
    }

    int getExtra() {
        return extra;
    }
}
