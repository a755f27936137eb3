/*
 * Keeps each polynomial as a normalized coefficient array and builds every arithmetic result as a
 * new instance, passing each coefficient operation to the owning field. Normalization in the
 * constructor keeps the degree equal to the array length minus one and leaves a single 0 for the
 * zero polynomial. subtract is built on add and negative.
 */
package util.reedsolomon;

/**
 * A polynomial over a GenericGF, coefficients from the highest power down (leading zeros dropped).
 */
final class GenericGFPoly {

    private final GenericGF field;
    private final int[] coefficients;

    GenericGFPoly(GenericGF field, int[] coefficients) {
        this.field = field;
        int first = 0;
        // The loop stops at length - 1 so that an all-zero array keeps one element. For example,
        // {0, 0, 5} becomes {5} and {0, 0} becomes {0}.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    int getDegree() {
        return coefficients.length - 1;
    }

    boolean isZero() {
        // This relies on normalization: a leading coefficient is 0 only when the whole array is
        // the single 0.
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    int getCoefficient(int degree) {
        // For coefficients {2, 0, 7}, meaning 2x^2 + 7, degree 0 maps to index 2 and returns 7.
        return coefficients[coefficients.length - 1 - degree];
    }

    int evaluateAt(int a) {
        int result = 0;
        for (int coefficient : coefficients) {
            // Uses Horner's rule from the highest coefficient down. For 2x + 5 at 3, the result
            // goes 0, then 2, then 2 * 3 + 5 = 11.
            result = field.add(field.multiply(a, result), coefficient);
        }
        return result;
    }

    GenericGFPoly add(GenericGFPoly other) {
        int[] larger = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] smaller = larger == coefficients ? other.coefficients : coefficients;
        int[] sum = larger.clone();
        // The shorter array is right-aligned so that equal powers line up. Lengths 3 and 2 give
        // offset 1, and the first coefficient of the larger array is copied as it is.
        int offset = larger.length - smaller.length;
        for (int i = 0; i < smaller.length; i++) {
            sum[offset + i] = field.add(smaller[i], larger[offset + i]);
        }
        return new GenericGFPoly(field, sum);
    }

    GenericGFPoly subtract(GenericGFPoly other) {
        return add(other.negative());
    }

    GenericGFPoly multiply(GenericGFPoly other) {
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                // Term i times term j lands at index i + j counted from the top. field.add sums
                // the cross terms that share an index.
                product[i + j] = field.add(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new GenericGFPoly(field, product);
    }

    GenericGFPoly negative() {
        int[] negated = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            negated[i] = field.subtract(0, coefficients[i]);
        }
        return new GenericGFPoly(field, negated);
    }

    GenericGFPoly multiplyByScalar(int scalar) {
        int[] scaled = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            scaled[i] = field.multiply(coefficients[i], scalar);
        }
        return new GenericGFPoly(field, scaled);
    }

    GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
        // The degree extra slots at the end stay 0, which raises every term by x^degree. For
        // example, {1, 2} times 3x^2 gives {3, 6, 0, 0}.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GenericGFPoly(field, product);
    }
}
