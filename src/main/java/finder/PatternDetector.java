/*
 * Searches a binarized image for bar patterns whose run widths fit two fixed module sequences, and
 * records each find as eight corner points. detect passes the black matrix to findPatterns, which
 * calls locatePatterns from successive starting rows. locatePatterns runs scanEdges once per
 * sequence, and scanEdges tests single rows with scanRun, whose runs patternVariance judges. When
 * nothing is found, the search is repeated on a copy rotated by 180 degrees.
 */
package finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class PatternDetector {
  /**
   * Writes source[i] to destination[scatter[i]].
   */
  private static void scatter(ResultPoint[] destination, ResultPoint[] source, int[] scatter) {
    for (int i = 0; i < scatter.length; i++) {
      destination[scatter[i]] = source[i];
    }
  }

  /**
   * scanEdges returns top-left, top-right, bottom-left and bottom-right, so the first pattern
   * fills slots 0, 4, 1, 5 and the second fills 6, 2, 7, 3.
   */
  private static final int[] rowSlots = {0, 4, 1, 5};
  private static final int[] columnSlots = {6, 2, 7, 3};

  /**
   * Run widths in modules, with the first run black; 17 modules in all here and 18 for the second
   * sequence.
   */
  private static final int[] rowScanSlots = {8, 1, 1, 1, 1, 1, 1, 3};

  private static final int[] columnScanSlots = {7, 1, 1, 3, 1, 1, 1, 2, 1};

  public static DetectionResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple)
      throws NotFoundException {
    BitMatrix matrix = image.getBlackMatrix();

    List<ResultPoint[]> patterns = findPatterns(multiple, matrix);
    if (patterns.isEmpty()) {
      // Rotating a copy leaves the bitmap's matrix untouched; the result then holds the rotated
      // copy, so its points are in that copy's coordinates.
      matrix = matrix.clone();
      matrix.rotate180();
      patterns = findPatterns(multiple, matrix);
    }

    return new DetectionResult(matrix, patterns);
  }

  /**
   * After a hit, one failed pass moves top at least 5 rows below the lowest bottom corner found
   * and resets skip. A second failure in a row ends the loop, and so does the first hit when
   * multiple is false.
   */
  private static List<ResultPoint[]> findPatterns(boolean multiple, BitMatrix matrix) {
    List<ResultPoint[]> result = new ArrayList<>();
    boolean shift = false;
    int skip = 0;
    int top = 0;

    while (top < matrix.getHeight()) {
      ResultPoint[] foundPatterns = locatePatterns(matrix, top, skip);
      if (foundPatterns[0] != null || foundPatterns[3] != null) {
        shift = true;
        result.add(foundPatterns);
        if (multiple) {
          // A filled slot 0 implies slot 4 and a filled slot 3 implies slot 2, so one of the two
          // points exists here; the next pass starts at its row and column.
          if (foundPatterns[2] != null) {
            top = (int) foundPatterns[2].getY();
            skip = (int) foundPatterns[2].getX();
          } else {
            top = (int) foundPatterns[4].getY();
            skip = (int) foundPatterns[4].getX();
          }
          continue;
        }
        break;
      }
      if (!shift) {
        break;
      }
      shift = false;
      for (ResultPoint[] patternHalf : result) {
        if (patternHalf[1] != null) {
          top = (int) Math.max(top, patternHalf[1].getY());
        }
        if (patternHalf[3] != null) {
          top = Math.max(top, (int) patternHalf[3].getY());
        }
      }
      top += 5;
      skip = 0;
    }
    return result;
  }

  /**
   * Returns the start column of a run sequence in row at that matches sizes, first run black, and
   * the column just past it. If the row ends inside the last run it returns limit - 1 as the end,
   * and null when nothing matches.
   */
  private static int[] scanRun(BitMatrix matrix, int from, int at, int limit, boolean onOff, int[] sizes, int[] counters) {
    Arrays.fill(counters, 0, counters.length, 0);

    int fromCp = from;
    // Backs up over at most 3 black pixels, so a left edge slightly before from is kept.
    for (int i = 0; i < 3; i++) {
      if (!matrix.get(fromCp, at) || fromCp <= 0) break;
      fromCp -= 1;
    }

    int j = fromCp;
    int lastGood = 0;
    boolean isColor = onOff;

    for (int i = j; i < limit; i++) {
      boolean pixel = matrix.get(i, at);
      if (pixel != isColor) {
        counters[lastGood]++;
      } else {
        // When all runs are filled and do not match, the first two runs are dropped and the rest
        // slide left; this keeps the colors in order and keeps j at the start of counters[0].
        if (lastGood == sizes.length - 1) {
          if (patternVariance(counters, sizes, 0.8f) < 0.42f) {
            return new int[] { j, i };
          }
          j += counters[0] + counters[1];
          int groupLength = lastGood; 
          System.arraycopy(counters, 2, counters, 0, groupLength - 1);
          counters[groupLength - 1] = 0;
          counters[groupLength] = 0;
          lastGood--;
        } else {
          lastGood++;
        }

        counters[lastGood] = 1;
        isColor = !isColor;
      }
    }

    if (lastGood == sizes.length - 1 && patternVariance(counters, sizes, 0.8f) < 0.42f) {
      return new int[] { j, limit - 1 };
    } else {
      return null;
    }
  }

  /**
   * Probes every 5th row from startRow and climbs from the first hit to the topmost matching row.
   * It then follows the pattern down while both edges stay within 5 pixels of the last matching
   * row.
   */
  private static ResultPoint[] scanEdges(
      BitMatrix image, int maxRows, int width,
      int startRow, int leftStart, int[] pattern) {
    ResultPoint[] result = new ResultPoint[4];
    int[] counters = new int[pattern.length];
    boolean found = false;

    int startFrom = startRow;
    while (startFrom < maxRows) {
      int[] bounces = scanRun(image, leftStart, startFrom, width, false, pattern, counters);
      if (bounces != null) {
        int rowp = startFrom;

        while (rowp > 0) {
          rowp -= 1;
          int[] earlyBounces = scanRun(image, leftStart, rowp, width, false, pattern, counters);

          if (earlyBounces != null) {
            bounces = earlyBounces;
          } else {
            rowp += 1;
            break;
          }
        }

        result[0] = new ResultPoint(bounces[0], rowp);
        result[1] = new ResultPoint(bounces[1], rowp);
        startFrom = rowp;
        found = true;

        break;
      }
      startFrom += 5;
    }

    int activeRun = startFrom + 1;
    if (found) {
      int noPatternLen = 0;
      int[] prevBounces = new int[] {(int) result[0].getX(), (int) result[1].getX()};

      for (; activeRun < maxRows; activeRun++) {
        int[] bounces = scanRun(image, prevBounces[0], activeRun, width, false, pattern, counters);

        if (bounces != null &&
            Math.abs(prevBounces[0] - bounces[0]) < 5 &&
            Math.abs(prevBounces[1] - bounces[1]) < 5) {
          noPatternLen = 0;
          prevBounces = bounces;
        } else {

          if (noPatternLen > 25) {
            // no more adjacent patterns
            break;
          }
          noPatternLen++;
        }
      }
      // Steps back to the last matching row: a break at row 140 with noPatternLen 26 gives 113.
      activeRun = activeRun - noPatternLen - 1;

      result[2] = new ResultPoint(prevBounces[0], activeRun);
      result[3] = new ResultPoint(prevBounces[1], activeRun);
    }

    // Patterns spanning fewer than 10 rows, and failed searches, come back all null.
    if (activeRun - startFrom < 10) Arrays.fill(result, null);
    return result;
  }

  private static ResultPoint[] locatePatterns(BitMatrix image, int originRow, int topYRelToOrigin) {
    int maxRows = image.getHeight();
    int width = image.getWidth();
    ResultPoint[] patterns = new ResultPoint[8];

    ResultPoint[] rowed = scanEdges(
        image, maxRows, width,
        originRow, topYRelToOrigin,
        rowScanSlots);
    scatter(patterns, rowed, rowSlots);

    if (patterns[4] != null) {
      // The second scan starts at the first pattern's top row and right edge.
      topYRelToOrigin = (int) patterns[4].getX();
      originRow = (int) patterns[4].getY();
    }
    ResultPoint[] columned = scanEdges(
        image, maxRows, width,
        originRow, topYRelToOrigin,
        columnScanSlots);
    scatter(patterns, columned, columnSlots);
    return patterns;
  }

  /**
   * Scales the expected widths to the measured total and returns the deviation per pixel. It
   * returns infinity when the total is below one pixel per module, or when any run strays by more
   * than maxIndividualVariance units. Example: {17,2,2,2,2,2,2,5} against rowScanSlots gives unit
   * 2 and deviation 2, so the result is 2/34 ≈ 0.06.
   */
  private static float patternVariance(int[] counters, int[] expectedSizes, float maxIndividualVariance) {
    int numCounters = counters.length;
    int total = 0;
    int totalUnitSize = 0;

    for (int i = 0; i < numCounters; i++) {
      total += counters[i];
      totalUnitSize += expectedSizes[i];
    }
    if (total < totalUnitSize) return Float.POSITIVE_INFINITY;

    float uniqueInternalSize = (float) total / totalUnitSize;
    float maxIndividualVar = maxIndividualVariance * uniqueInternalSize;

    float totalVariance = 0.0f;
    for (int x = 0; x < numCounters; x++) {
      int counter = counters[x];
      float scaledUnitSize = expectedSizes[x] * uniqueInternalSize;

      float variance = counter > scaledUnitSize ?
          counter - scaledUnitSize :
          scaledUnitSize - counter;

      if (variance > maxIndividualVar) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance += variance;
    }
    return totalVariance / total;
  }

}
