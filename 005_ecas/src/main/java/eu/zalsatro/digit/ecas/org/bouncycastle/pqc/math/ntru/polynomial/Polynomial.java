/*
 * Declares multiplication by integer or big-integer polynomials, one variant also taking a
 * modulus, and conversion to integer polynomial form.
 */
package eu.zalsatro.digit.ecas.org.bouncycastle.pqc.math.ntru.polynomial;

public interface Polynomial
{
    IntegerPolynomial mult(IntegerPolynomial poly2);

    IntegerPolynomial mult(IntegerPolynomial poly2, int modulus);

    BigIntPolynomial mult(BigIntPolynomial poly2);

    IntegerPolynomial toIntegerPolynomial();
}
