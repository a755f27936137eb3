package finder;

import java.util.List;

import l7.o_2;

public final class DetectionResult {

  private final p7.b_2 bitMatrix;

  private final List<o_2[]> patterns;

  public DetectionResult(p7.b_2 bitMatrix, List<o_2[]> patterns) {
    this.bitMatrix = bitMatrix;
    this.patterns = patterns;
  }

  public p7.b_2 getBitMatrix() {
    return bitMatrix;
  }

  public List<o_2[]> getPatterns() {
    return patterns;
  }

}
