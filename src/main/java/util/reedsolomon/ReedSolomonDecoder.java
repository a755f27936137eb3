package util.reedsolomon;

import com.google.zxing.ChecksumException;

/**
 * Corrects symbol errors in a Reed–Solomon codeword in place over GenericGF.DEFAULT. decode
 * computes syndromes and runs the Euclidean algorithm on them to get the error locator and
 * evaluator polynomials. It then finds the locator's roots to place the errors, computes each
 * error's value with Forney's formula and subtracts it. Any step that finds more errors than the
 * check symbols can fix throws ChecksumException.
 */
public final class ReedSolomonDecoder {

  private final GenericGF field = GenericGF.DEFAULT;

  /**
   * Searches every nonzero field element for roots; each root i yields error locator inverse(i).
   * Fewer roots than the locator's degree means the errors cannot all be placed, so the codeword
   * is rejected.
   */
  private int[] findErrorLocations(GenericGFPoly errLoc) throws ChecksumException {
    int numErrors = errLoc.getDegree();
    int[] result = new int[numErrors];
    int e = 0;
    // Every non-zero field element that is a root of the locator marks one error
    for (int i = 1; i < field.getSize() && e < numErrors; i++) {
      if (errLoc.evaluateAt(i) == 0) {
        result[e] = field.inverse(i);
        e++;
      }
    }
    if (e != numErrors) {
      throw ChecksumException.getChecksumInstance();
    }
    return result;
  }

  /**
   * Forney's formula gives each value as -omega(X⁻¹) / sigma'(X⁻¹), where X is the error locator.
   * Coefficients are stored highest degree first, so the x^i term times i lands at index degree -
   * i as the derivative's x^(i-1) term; for a cubic, the x³ coefficient times 3 goes to index 0.
   */
  private int[] computeErrorValues(GenericGFPoly errLoc,
                                   GenericGFPoly errEval,
                                   int[] loc) {
    int s = loc.length;
    int[] errLocFormalDerivativeCoeff = new int[errLoc.getDegree()];

    // Formal derivative of the error locator polynomial
    for (int i = 1; i <= errLoc.getDegree(); i++) {
      errLocFormalDerivativeCoeff[errLoc.getDegree() - i] = field.multiply(i, errLoc.getCoefficient(i));
    }
    GenericGFPoly errLocFormalDerivative =
        new GenericGFPoly(field, errLocFormalDerivativeCoeff);

    int[] result = new int[s];
    for (int i = 0; i < s; i++) {
      int xiInverse = field.inverse(loc[i]);
      int numerator = field.subtract(0, errEval.evaluateAt(xiInverse));
      int denominator = field.inverse(errLocFormalDerivative.evaluateAt(xiInverse));
      result[i] = field.multiply(numerator, denominator);
    }
    return result;
  }

  /**
   * Repeats division until the remainder's degree drops below R/2; with R = 10 it stops below
   * degree 5, allowing up to 5 errors. t tracks the multiplier of b, and both results are scaled
   * so sigma's constant term is 1.
   */
  private GenericGFPoly[] runEuclideanAlgorithm(GenericGFPoly a,
                                                GenericGFPoly b,
                                                int R)
      throws ChecksumException {

    if (a.getDegree() < b.getDegree()) {
      GenericGFPoly tmp = a;
      a = b;
      b = tmp;
    }

    GenericGFPoly rLast = a;
    GenericGFPoly r = b;
    GenericGFPoly tLast = field.getZero();
    GenericGFPoly t = field.getOne();

    while (r.getDegree() >= R / 2) {
      GenericGFPoly rLastLast = rLast;
      GenericGFPoly tLastLast = tLast;
      rLast = r;
      tLast = t;

      if (rLast.isZero()) {
        throw ChecksumException.getChecksumInstance();
      }

      r = rLastLast;
      GenericGFPoly q = field.getZero();
      int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
      int dltInverse = field.inverse(denominatorLeadingTerm);
      // Polynomial long division of r by rLast
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
        q = q.add(field.buildMonomial(degreeDiff, scale));
        r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }

      t = q.multiply(tLast).subtract(tLastLast).negative();
    }

    int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw ChecksumException.getChecksumInstance();
    }

    int inverse = field.inverse(sigmaTildeAtZero);
    GenericGFPoly sigma = t.multiplyByScalar(inverse);
    GenericGFPoly omega = r.multiplyByScalar(inverse);
    return new GenericGFPoly[]{sigma, omega};
  }

  public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
    GenericGFPoly poly = new GenericGFPoly(field, received);
    int[] syndromeCoefficients = new int[twoS];
    boolean noError = true;
    // Syndrome i is the codeword evaluated at exp(i), stored from i = twoS down to 1, so index 0
    // holds the highest one.
    for (int i = twoS; i > 0; i--) {
      int eval = poly.evaluateAt(field.exp(i));
      syndromeCoefficients[twoS - i] = eval;
      if (eval != 0) {
        noError = false;
      }
    }
    if (noError) {
      // All-zero syndromes mean a valid codeword, left untouched.
      return 0;
    }
    GenericGFPoly knownErrors = field.getOne();
    if (erasures != null) {
      for (int erasure : erasures) {
        int b = field.exp(received.length - 1 - erasure);
        knownErrors = knownErrors.multiply(
            new GenericGFPoly(field, new int[]{field.subtract(0, b), 1}));
      }
    }

    GenericGFPoly syndrome = new GenericGFPoly(field, syndromeCoefficients);
    GenericGFPoly[] sigmaOmega =
        runEuclideanAlgorithm(field.buildMonomial(twoS, 1), syndrome, twoS);
    GenericGFPoly sigma = sigmaOmega[0];
    GenericGFPoly omega = sigmaOmega[1];

    int[] errorLocations = findErrorLocations(sigma);
    int[] errorMagnitudes = computeErrorValues(sigma, omega, errorLocations);

    for (int i = 0; i < errorLocations.length; i++) {
      // Coefficient 0 is the highest power, so locator exp(k) points k places from the end: length
      // 26 and k = 3 give position 22. A k at or beyond the length lies outside the codeword and
      // is rejected.
      int position = received.length - 1 - field.log(errorLocations[i]);
      if (position < 0) {
        throw ChecksumException.getChecksumInstance();
      }
      received[position] = field.subtract(received[position], errorMagnitudes[i]);
    }
    return errorLocations.length;
  }
}
