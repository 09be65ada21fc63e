package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Default implementation of the {@link Canonicalizer} interface that does not perform any canonicalization and returns
 * the given objects unchanged.
 */
public enum IdemCanonicalizer implements Canonicalizer<Object> {
    /**
     * The single enum constant gives exactly one instance, which serialization also keeps.
     */
    INSTANCE;

    /**
     * Typed representation of the idem-canonicalizer.
     *
     * @param <T>
     *          the object type to canonicalize.
     *
     * @return the idem-canonicalizer instance.
     */
    public static <T> Canonicalizer<T> idemCanonicalizer() {
        // The unchecked cast holds for every T, because canonicalize only returns its argument, so
        // nothing of another type comes back.
        return (Canonicalizer<T>) INSTANCE;
    }

    /**
     * Returns the specified object without change.
     *
     * @param object
     *          the object to canonicalize.
     *
     * @return <code>object</code> unchanged.
     */
    @Override
    public Object canonicalize(final Object object) {
        // null passes through as null.
        return object;
    }
}
