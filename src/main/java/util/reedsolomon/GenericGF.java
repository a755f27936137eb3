/*
 * Precomputes the powers of the generator and their logarithms once, so that multiply, inverse and
 * log become table lookups rather than repeated modular arithmetic. GenericGFPoly calls these
 * methods for each coefficient operation. The tables are filled in the constructor before the
 * shared zero and one polynomials are built.
 */
package util.reedsolomon;

/**
 * Arithmetic modulo a prime, with exp/log tables over a primitive element: the field of PDF417's
 * error correction codewords (DEFAULT: modulus 929, primitive element 3).
 */
final class GenericGF {

    static final GenericGF DEFAULT = new GenericGF(929, 3);

    private final int modulus;
    private final int[] expTable;
    private final int[] logTable;
    private final GenericGFPoly zero;
    private final GenericGFPoly one;

    private GenericGF(int modulus, int generator) {
        this.modulus = modulus;
        expTable = new int[modulus];
        logTable = new int[modulus];
        int x = 1;
        // expTable[i] holds generator^i mod modulus, so with 3 and 929 it starts 1, 3, 9, 27.
        // Because 3 is primitive, each nonzero value appears once for i from 0 to 927.
        for (int i = 0; i < modulus; i++) {
            expTable[i] = x;
            x = (x * generator) % modulus;
        }
        // The loop stops before modulus - 1 because expTable[928] wraps back to 1 and would
        // overwrite logTable[1] = 0. logTable[0] is never set, and log guards it.
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GenericGFPoly(this, new int[]{0});
        one = new GenericGFPoly(this, new int[]{1});
    }

    int getSize() {
        return modulus;
    }

    GenericGFPoly getZero() {
        return zero;
    }

    GenericGFPoly getOne() {
        return one;
    }

    GenericGFPoly buildMonomial(int degree, int coefficient) {
        if (coefficient == 0) {
            return zero;
        }
        // Coefficients run from the highest power down, so only index 0 holds the coefficient and
        // the zeros after it stand for the lower powers.
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GenericGFPoly(this, coefficients);
    }

    int add(int a, int b) {
        return (a + b) % modulus;
    }

    int subtract(int a, int b) {
        // Adding modulus first keeps the dividend nonnegative for a and b in 0..modulus-1, since
        // Java's % keeps the dividend's sign. For example, 2 - 5 gives (929 + 2 - 5) % 929 = 926.
        return (modulus + a - b) % modulus;
    }

    int exp(int a) {
        return expTable[a];
    }

    int log(int a) {
        if (a == 0) {
            throw new ArithmeticException("log(0)");
        }
        return logTable[a];
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException("inverse(0)");
        }
        // The inverse is g^(modulus - 1 - log a). For a = 3, log is 1 and the index is 927, and 3
        // * 3^927 = 3^928 = 1.
        return expTable[modulus - logTable[a] - 1];
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add modulo the group order, modulus - 1. For example, 3 * 9 gives exp[(1 + 2)
        // % 928] = exp[3] = 27.
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }
}
