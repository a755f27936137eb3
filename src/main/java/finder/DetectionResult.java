/*
 * Holds a matrix together with the corner-point arrays found in it; the constructor stores both as
 * given, and the getters return them without copying.
 */
package finder;

import java.util.List;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.ResultPoint;

public final class DetectionResult {

  private final BitMatrix bitMatrix;

  private final List<ResultPoint[]> patterns;

  public DetectionResult(BitMatrix bitMatrix, List<ResultPoint[]> patterns) {
    this.bitMatrix = bitMatrix;
    this.patterns = patterns;
  }

  public BitMatrix getBitMatrix() {
    return bitMatrix;
  }

  public List<ResultPoint[]> getPatterns() {
    return patterns;
  }

}
