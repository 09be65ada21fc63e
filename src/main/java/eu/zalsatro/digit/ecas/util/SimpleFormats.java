/*
 * Supplies shared StringFormat instances for upper-casing, lower-casing, trimming, or passing a
 * string through unchanged. Each is held in a public constant and keeps no state, so one instance
 * serves every caller.
 */
package eu.zalsatro.digit.ecas.util;

import java.util.Locale;

/**
 * Provides some common StringFormat implementations.
 */
public final class SimpleFormats
{
    /**
     * Formatter that convert to Upper Case
     */
    private static class ToUpperFormat implements StringFormat
    {
        public String format(final String value)
        {
            // A fixed English locale keeps the result independent of the default locale, which
            // would otherwise change case mappings such as the Turkish dotless i.
            return value.toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Formatter that convert to Lower Case
     */
    private static class ToLowerFormat implements StringFormat
    {
        public String format(final String value)
        {
            return value.toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Formatter that returns the value unchanged
     */
    private static class IdemFormat implements StringFormat
    {
        public String format(final String value)
        {
            // Returns its input, null included, while the other formats throw NullPointerException
            // on null.
            return value;
        }
    }

    /**
     * Trim formatter
     */
    private static class TrimFormat implements StringFormat
    {
        public String format(final String value)
        {
            // trim removes leading and trailing characters up to U+0020, covering spaces, tabs and
            // line breaks.
            return value.trim();
        }
    }


    /**
     * Fetch a StringFormat instance that upper-case Strings.
     */
    public static final StringFormat TO_UPPER_FORMAT = new ToUpperFormat();

    /**
     * Fetch a StringFormat instance that lower-case Strings.
     */
    public static final StringFormat TO_LOWER_FORMAT = new ToLowerFormat();

    /**
     * Fetch a StringFormat instance that does nothing
     */
    public static final StringFormat IDEM_FORMAT = new IdemFormat();

    /**
     * Fetch a StringFormat instance that trim Strings
     */
    public static final StringFormat TRIM = new TrimFormat();

    /**
     * Private constructor for static utility class
     */
    private SimpleFormats()
    {
    }
}
