/*
 * Holds shared BigInteger zero and one and a BigDecimal one, package-private so only code in this
 * package reads them.
 */
package eu.zalsatro.digit.ecas.org.bouncycastle.pqc.math.ntru.polynomial;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Constants
{
    static final BigInteger BIGINT_ZERO = BigInteger.valueOf(0L);
    static final BigInteger BIGINT_ONE = BigInteger.valueOf(1L);
    static final BigDecimal BIGDEC_ONE = BigDecimal.valueOf(1L);
}
