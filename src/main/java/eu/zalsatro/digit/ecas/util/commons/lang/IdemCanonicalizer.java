/*
 * Enum singleton Canonicalizer that returns each value unchanged, null included; the generic
 * factory only retypes INSTANCE for any T.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Idempotent canonicalizer singleton.
 * Canonicalizes a value by itself.
 */
public enum IdemCanonicalizer implements Canonicalizer<Object> {
    INSTANCE;

    @SuppressWarnings( { "unchecked" } )
    public static <T> Canonicalizer<T> idemCanonicalizer() {
        return (Canonicalizer<T>)INSTANCE;
    }

    public Object canonicalize( Object value ) {
        return value;
    }
}
