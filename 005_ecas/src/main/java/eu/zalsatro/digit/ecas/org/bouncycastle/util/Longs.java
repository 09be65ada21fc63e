/*
 * Returns the given long boxed as a Long through Java autoboxing.
 */
package eu.zalsatro.digit.ecas.org.bouncycastle.util;

public class Longs
{
    public static Long valueOf(long value)
    {
        return value;
    }
}
