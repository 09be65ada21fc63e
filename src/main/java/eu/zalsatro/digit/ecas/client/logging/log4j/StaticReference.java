package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * The static reference that we store.
 */
public final class StaticReference {
    /**
     * Public and named as STATIC_REFERENCE_FIELD_NAME, because the helper finds it with getField.
     */
    public static Object staticReference = null;

    /**
     * Cannot be initialized.
     */
    private StaticReference() {
    }
}
