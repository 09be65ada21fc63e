package eu.zalsatro.digit.ecas.util.commons.lang;

import java.util.Locale;

/**
 * Factory of common {@link Canonicalizer}s.
 */
public final class Canonicalizers {

    private static final Canonicalizer<String> TRIM_LOWER_CASE = new Canonicalizer<String>() {
        public String canonicalize(final String value) {
            return null == value ? null : value.trim().toLowerCase(Locale.ENGLISH);
        }
    };

    private Canonicalizers() {
    }

    /**
     * @return the canonicalizer returning each value unchanged.
     */
    public static <T> Canonicalizer<T> idem() {
        return IdemCanonicalizer.idemCanonicalizer();
    }

    /**
     * @return the canonicalizer trimming and lower-casing strings (null stays null).
     */
    public static Canonicalizer<String> trimLowerCase() {
        return TRIM_LOWER_CASE;
    }
}
