package app.bitstream;

/** Two decoded digits and the position after them; a digit of 10 is the end of a field (FNC1). */
final class DecodedNumeric {
    /**
     * Digits run 0 to 9, so 10 is free to mark FNC1 in either slot.
     */
    private static final int FNC1 = 10;

    private final int next;
    private final int firstDigit;
    private final int secondDigit;

    DecodedNumeric(int next, int firstDigit, int secondDigit) {
        this.next = next;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNext() {
        return next;
    }

    /**
     * Returns a digit value, not a character: 7 means the digit '7'.
     */
    int getFirstChar() {
        return firstDigit;
    }

    int getSecondChar() {
        return secondDigit;
    }

    boolean isFirstTerminal() {
        return firstDigit == FNC1;
    }

    boolean isSecondTerminal() {
        return secondDigit == FNC1;
    }
}
