package eu.zalsatro.digit.ecas.org.bouncycastle.pqc.math.ntru.polynomial;

/**
 * A ternary polynomial is one in which all coefficients are either 1, -1 or 0.
 */
public interface TernaryPolynomial
    extends Polynomial
{
    /**
     * Restates the Polynomial multiply and adds no new requirement to it.
     */
    public IntegerPolynomial mult(IntegerPolynomial poly2);

    int[] getOnes();

    int[] getNegOnes();

    int size();

    void clear();
}
