/*
 * Turns a run of BitArray positions into text by moving a cursor through numeric pairs, alpha
 * characters and ISO characters, and switching between these on the latch patterns found after
 * each block. decodeAll calls decodeFrom repeatedly and maps each piece through ValueMapper into
 * the caller's builder. It carries any extra character from one piece to the front of the next.
 * decodeFrom seeds the shared result buffer and the cursor position. decodeStep then runs
 * whichever block the cursor selects until a block finishes or stops moving. The isStill* checks
 * admit exactly the values that the matching decoders handle.
 */
package app.bitstream;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Decodes positions of bits into text, switching between numeric, alpha and ISO blocks as latch
 * patterns appear. Every read is bounded by bits.getSize().
 */
final class BitStreamDecoder {
    private final BitArray bits;

    /**
     * Shared by every block method. Its position is the read head, and its latch calls change
     * which branch decodeStep takes next. decodeFrom sets only its position, so this class does
     * not undo a latch made during one decodeFrom call before the next call.
     */
    private final ParseCursor cursor = new ParseCursor();
    /**
     * Reused buffer. decodeFrom clears and seeds it, the blocks append to it, and each
     * DecodedString takes a toString copy, so later reuse does not change returned text.
     */
    private final StringBuilder result = new StringBuilder();

    BitStreamDecoder(BitArray bits) {
        this.bits = bits;
    }

    /**
     * Reads count positions as an unsigned number, with the first position most significant.
     * Example: true, false, true at start gives 1<<2 | 1<<0 = 5. Callers here pass counts of 4 to
     * 8.
     */
    static int extractBits(BitArray bits, int start, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            if (bits.get(start + i)) {
                value |= 1 << (count - i - 1);
            }
        }
        return value;
    }

    /**
     * Appends to the caller's sb rather than to a new builder, so any text already in sb is kept
     * in the returned string.
     */
    String decodeAll(StringBuilder sb, int start) throws NotFoundException, FormatException {
        int nextStart = start;
        String lastString = null;

        while (true) {
            // lastString is the extra character left by the previous piece, and decodeFrom places
            // it at the front of this piece's text.
            DecodedString decodedString = decodeFrom(nextStart, lastString);

            // ValueMapper may return null; the piece then adds nothing to sb, but its extra and
            // end position still drive the loop.
            String mappedValue = ValueMapper.map(decodedString.getText());
            if (mappedValue != null) {
                sb.append(mappedValue);
            }

            lastString = decodedString.hasExtra() ? String.valueOf(decodedString.getExtra()) : null;
            // Ends only when a piece ends where it started. The last piece has already been mapped
            // and appended above by then.
            if (nextStart == decodedString.getNext()) {
                return sb.toString();
            }
            nextStart = decodedString.getNext();
        }
    }

    DecodedString decodeFrom(int start, String previous) throws FormatException {
        result.setLength(0); // Reset buffer
        if (previous != null) {
            result.append(previous);
        } // Start with previous

        // The block run next depends on the cursor's isAlphaMode and isIsoMode answers, which this
        // method does not change.
        cursor.setPosition(start);
        DecodedString decodedString = decodeStep();

        // When decodeStep returns null, or a piece with no extra, the text and position come from
        // the buffer and cursor instead.
        if (decodedString != null && decodedString.hasExtra()) {
            return new DecodedString(cursor.position(), result.toString(), decodedString.getExtra());
        }
        return new DecodedString(cursor.position(), result.toString());
    }

    /**
     * Runs one block per pass. A latch at the end of a block changes which branch the next pass
     * takes.
     */
    private DecodedString decodeStep() throws FormatException {
        while (true) {
            int start = cursor.position();
            StepResult step;

            if (cursor.isAlphaMode()) {
                step = decodeAlphaBlock();
            } else if (cursor.isIsoMode()) {
                step = decodeIsoBlock();
            } else {
                step = decodeNumericBlock();
            }

            // Stop once a block is done or no longer moves the cursor
            if ((start == cursor.position()) || step.isDone()) {
                return step.getString();
            }
        }
    }

    /**
     * Reads alpha characters while they fit and is done only on an end character. Afterwards,
     * three false positions call latchNumeric and the five-position pattern calls latchIso.
     */
    private StepResult decodeAlphaBlock() {
        while (isStillAlpha(cursor.position())) {
            DecodedChar decoded = decodeAlphaChar(cursor.position());
            cursor.setPosition(decoded.getNext());
            // The end character's positions are consumed, but its value is not appended.
            if (decoded.isEnd()) {
                return new StepResult(new DecodedString(cursor.position(), result.toString()), true);
            }

            result.append(decoded.getValue());
        }

        // The two tests cannot both match, because the latch pattern needs a true at offset 2
        // where this trailer needs a false.
        if (hasZeroTrailer(cursor.position())) {
            cursor.advance(3);
            cursor.latchNumeric();
        } else if (isAlphaLatch(cursor.position())) {
            // The five-position pattern may be cut short by bits.getSize(), so the cursor is clamped
            // there instead of stepping past it.
            if (cursor.position() + 5 < bits.getSize()) {
                cursor.advance(5);
            } else {
                cursor.setPosition(bits.getSize());
            }

            cursor.latchIso();
        }
        // This is not done even after a latch, so decodeStep loops and starts the newly selected
        // block. If nothing was read and no latch matched, the unchanged position stops
        // decodeStep.
        return new StepResult(false);
    }

    /**
     * Same shape as decodeAlphaBlock, except that the five-position pattern calls latchAlpha.
     */
    private StepResult decodeIsoBlock() throws FormatException {
        while (isStillIso(cursor.position())) {
            DecodedChar decoded = decodeIsoChar(cursor.position());
            cursor.setPosition(decoded.getNext());
            if (decoded.isEnd()) {
                DecodedString resultString = new DecodedString(cursor.position(), result.toString());
                return new StepResult(resultString, true);
            }

            result.append(decoded.getValue());
        }

        if (hasZeroTrailer(cursor.position())) {
            cursor.advance(3);
            cursor.latchNumeric();
        } else if (isAlphaLatch(cursor.position())) {
            if (cursor.position() + 5 < bits.getSize()) {
                cursor.advance(5);
            } else {
                cursor.setPosition(bits.getSize());
            }

            cursor.latchAlpha();
        }
        return new StepResult(false);
    }

    /**
     * Reads two codes per group. A terminal first code sends a non-terminal second code out as
     * extra. A terminal second code keeps the first digit. Four false positions call latchAlpha
     * and are skipped.
     */
    private StepResult decodeNumericBlock() throws FormatException {
        while (isStillNumeric(cursor.position())) {
            DecodedNumeric decoded = readNumericPair(cursor.position());
            cursor.setPosition(decoded.getNext());

            // The extra leaves in the DecodedString, and decodeAll then passes it as the previous
            // text of the next decodeFrom.
            if (decoded.isFirstTerminal()) {
                DecodedString resultString = decoded.isSecondTerminal()
                        ? new DecodedString(cursor.position(), result.toString())
                        : new DecodedString(cursor.position(), result.toString(), decoded.getSecondChar());

                return new StepResult(resultString, true);
            }

            result.append(decoded.getFirstChar());
            if (decoded.isSecondTerminal()) {
                DecodedString resultString = new DecodedString(cursor.position(), result.toString());
                return new StepResult(resultString, true);
            }

            result.append(decoded.getSecondChar());
        }

        // With fewer than four positions left, isPaddingZeros can still match on the remaining
        // false ones.
        if (isPaddingZeros(cursor.position())) {
            cursor.latchAlpha();
            cursor.advance(4);
        }
        return new StepResult(false);
    }

    /**
     * A 5-bit value of 7 gives '2'. A 6-bit value of 35 gives 'D'. isStillAlpha admits only 5-bit
     * 5..15 or 6-bit 16..62, and 6-bit 16..31 already hit a 5-bit branch, so a call it gated never
     * reaches the throw.
     */
    private DecodedChar decodeAlphaChar(int start) {
        int value;

        value = readBits(start, 5);
        if (value == 15) {
            return new DecodedChar(start + 5, '$');
        }
        if (value >= 5 && value < 15) {
            return new DecodedChar(start + 5, (char) ('0' + value - 5));
        }

        value = readBits(start, 6);
        if (value >= 32 && value < 58) {
            return new DecodedChar(start + 6, (char) ('A' + value - 32));
        }

        char c;
        switch (value) {
            case 58:
                c = '*';
                break;
            case 59:
                c = ',';
                break;
            case 60:
                c = '-';
                break;
            case 61:
                c = '.';
                break;
            case 62:
                c = '/';
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + value);
        }
        return new DecodedChar(start + 6, c);
    }

    /**
     * 5-bit values map as in alpha mode. 7-bit 64..89 plus 1 give 'A'..'Z' (64 gives 'A'), and
     * 90..115 plus 7 give 'a'..'z' (90 gives 'a'). 8-bit 232..252 map to punctuation or space. Any
     * other value throws FormatException.
     */
    private DecodedChar decodeIsoChar(int start) throws FormatException {
        int oneB = readBits(start, 5);
        if (oneB == 15) {
            return new DecodedChar(start + 5, '$');
        }

        if (oneB >= 5 && oneB < 15) {
            return new DecodedChar(start + 5, (char) ('0' + oneB - 5));
        }

        int twoBB = readBits(start, 7);
        if (twoBB >= 64 && twoBB < 90) {
            return new DecodedChar(start + 7, (char) (twoBB + 1));
        }
        if (twoBB >= 90 && twoBB < 116) {
            return new DecodedChar(start + 7, (char) (twoBB + 7));
        }

        // isStillIso admits only 8-bit 232..252, exactly the cases below, so a gated call does not
        // reach FormatException.
        int threeBB = readBits(start, 8);
        char c;
        switch (threeBB) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '\"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecodedChar(start + 8, c);
    }

    /**
     * With 7 positions left, the value minus 8 splits into two base-11 codes: 45 gives 37, so
     * codes 3 and 4. Nearer bits.getSize(), 4 positions are read: 0 gives 10 and 10, n gives n - 1 and
     * 10, and the cursor jumps to bits.getSize().
     */
    private DecodedNumeric readNumericPair(int start) throws FormatException {
        if (start + 7 > bits.getSize()) {
            int val = readBits(start, 4);
            if (val == 0) {
                return new DecodedNumeric(bits.getSize(), 10, 10);
            }
            return new DecodedNumeric(bits.getSize(), val - 1, 10);
        }

        // isStillNumeric allows a 7-position read only when one of the first four positions is
        // true, so the value is at least 8 and val at least 0. The largest, 127, gives 119, which
        // is codes 10 and 9.
        int val = readBits(start, 7) - 8;
        int firstCode = val / 11;
        int secondCode = val % 11;

        return new DecodedNumeric(start + 7, firstCode, secondCode);
    }

    int readBits(int start, int count) {
        return extractBits(bits, start, count);
    }

    /**
     * True only when three more positions exist and all are false. Unlike isAlphaLatch and
     * isPaddingZeros, it does not accept a shorter run at the end.
     */
    private boolean hasZeroTrailer(int start) {
        int n = 3;
        int max = start + n;
        if (max > bits.getSize()) {
            return false;
        }
        for (int i = start; i < max; i++) {
            if (bits.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks up to five positions: offset 2 must be true and the others false. Positions past
     * bits.getSize() are skipped, so one or two trailing false positions also match.
     */
    private boolean isAlphaLatch(int start) {
        int maxCheck = 5;
        int lastBitPosition = 2;
        if (start + 1 > bits.getSize()) {
            return false;
        }

        for (int i = 0; i < maxCheck; i++) {
            if (i + start >= bits.getSize()) {
                break;
            }
            if (i == lastBitPosition) {
                if (!bits.get(start + lastBitPosition)) {
                    return false;
                }
            } else if (bits.get(i + start)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Positions past bits.getSize() are skipped, so a single false last position matches. A start
     * at or past the end gives false.
     */
    private boolean isPaddingZeros(int start) {
        int maxCheck = 4;
        if (start + 1 > bits.getSize()) {
            return false;
        }
        for (int i = 0; i < maxCheck; i++) {
            if (i + start >= bits.getSize()) {
                break;
            }
            if (bits.get(i + start)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A 5-bit miss with exactly five positions left gives false, since the 6-bit read would not
     * fit.
     */
    private boolean isStillAlpha(int p) {
        if (p + 5 > bits.getSize()) {
            return false;
        }

        int v = readBits(p, 5);
        if (v >= 5 && v < 16) {
            return true; // digit or '$'
        }

        if (p + 6 > bits.getSize()) {
            return false;
        }

        v = readBits(p, 6);
        return v >= 16 && v < 63;
    }

    /**
     * Mirrors decodeIsoChar's ranges at widths 5, 7 and 8. Each wider check first needs that many
     * positions left.
     */
    private boolean isStillIso(int p) {
        if (p + 5 > bits.getSize()) {
            return false;
        }

        int v = readBits(p, 5);
        if (v >= 5 && v < 16) {
            return true;
        }

        if (p + 7 > bits.getSize()) {
            return false;
        }

        v = readBits(p, 7);
        if (v >= 64 && v < 116) {
            return true;
        }

        if (p + 8 > bits.getSize()) {
            return false;
        }

        v = readBits(p, 8);
        return v >= 232 && v < 253;
    }

    /**
     * With fewer than seven positions left, only the count matters: four or more allows
     * readNumericPair's short path. Otherwise a pair starts unless the first four positions are
     * all false; for example, false, false, false, true still continues.
     */
    private boolean isStillNumeric(int pos) {
        int maxCheck = 3;
        if (pos + 7 > bits.getSize()) {
            return pos + 4 <= bits.getSize();
        }

        for (int i = pos; i < pos + maxCheck; i++) {
            if (bits.get(i)) {
                return true;
            }
        }
        return bits.get(pos + maxCheck);
    }
}
