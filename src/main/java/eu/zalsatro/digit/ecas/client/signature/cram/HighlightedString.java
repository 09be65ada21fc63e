package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a string without HTML markup (for example angle brackets) and with formatting (coloring) such as:
 *
 * <pre>
 * Hello *World!*    -> In red: World!
 * Hello #World!#    -> In green: World!
 * Hello *World* and #People# -> In red: World and in green: People.
 * Hello #World# and *People* -> In green: World and in red: People.
 * Hello #World# and #People# -> In green: World and People.
 * Hello #World and # #People% -> IllegalArgumentException(starting # not ended)
 * Hello *World# and 9People# -> IllegalArgumentException(mixed # end after * start)
 * Hello *World* \/@!()[7] \\ I':; -> allowed because punctuation characters are accepted
 * </pre>
 */
@Immutable
@ThreadSafe
public final class HighlightedString {
    /**
     * Checks blankness, length and allowed characters; balanced highlighting is checked separately
     * by checkFormat.
     */
    static final class MarkupValidator {
        /**
         * Counted in UTF-16 chars, so a character outside the BMP uses two of the 150.
         */
        private static final int MAX_LENGTH = 150;
        /**
         * Needs a non-letter on both sides, so "description" passes while " javascript:" is
         * rejected.
         */
        private static final Pattern SCRIPT_PATTERN = Pattern.compile("[^a-zA-Z](?:java)?script[^a-zA-Z]", Pattern.CASE_INSENSITIVE);
        /** All possible unicode letters and marks, plus some symbols, punctuation, spaces, etc. */
        private static final Pattern VALIDITY_PATTERN = Pattern.compile(
                "[\\+\\-\\*#\\p{L}\\p{M}\\s\\p{Z}\\p{Sc}\\p{N}\\p{P}]+");

        static void checkValid(final String reference, final String referenceName) throws IllegalArgumentException {
            // A blank value fails here, before the length and pattern tests run.
            CommonUtils.checkNotBlank(reference, referenceName);

            if (!isValidLength(reference)) {
                throw new IllegalArgumentException("\"" + referenceName + "\" is too long: length=" + reference.length() +
                        " greater than maximum length allowed: " + MAX_LENGTH);
            }

            if (!isValidPattern(reference)) {
                // The rejected value is echoed only after EcasUtil.filterHtml.
                throw new IllegalArgumentException("\"" + referenceName + "\" contains illegal characters: \"" +
                        EcasUtil.filterHtml(reference) + "\"");
            }
        }

        /**
         * Non-throwing counterpart of checkValid with the same rules; null or whitespace-only
         * gives false.
         */
        static boolean isValid(final String value) {
            if (null == value || value.trim().length() == 0) {
                return false;
            }

            if (!isValidLength(value)) {
                return false;
            }

            return isValidPattern(value);
        }

        static boolean isValidLength(final String value) {
            final int length = value.length();
            return length <= MAX_LENGTH;
        }

        private static boolean isValidPattern(final String value) {
            // matches() must cover the whole string, while find() rejects a script word anywhere
            // in it.
            return VALIDITY_PATTERN.matcher(value).matches() && !SCRIPT_PATTERN.matcher(value).find();
        }

        private MarkupValidator() {
        }
    }

    private static final char GREEN = '#';
    private static final Pattern GREEN_REPLACER = Pattern.compile(String.valueOf(GREEN), Pattern.LITERAL);
    private static final char RED = '*';
    private static final Pattern RED_REPLACER = Pattern.compile(String.valueOf(RED), Pattern.LITERAL);

    /**
     * The formatted value String.
     */
    @NotNull
    private final String value;
    /**
     * The same value String but without formatting, computed lazily.
     */
    @Nullable
    private transient String valueUnformatted;

    /**
     * Single pass; markers never nest: '#' is refused while red is open and '*' while green is
     * open. "a *b* #c#" passes, "*a#b#*" fails at the first '#'. An empty pair such as "##" is
     * accepted.
     */
    private static void checkFormat(final String reference, final String referenceName) {
        boolean inRed = false;
        boolean inGreen = false;
        final int length = reference.length();
        for (int i = 0; i < length; i++) {
            final char ch = reference.charAt(i);
            switch (ch) {
                case GREEN:
                    if (inRed) {
                        throw new IllegalArgumentException("\"" + referenceName + "\" has an invalid highlighting: \"" +
                                reference + "\" - mixed '" + GREEN + "' end after '" + RED + "' start");
                    }
                    if (inGreen) {
                        inGreen = false;
                    } else {
                        inGreen = true;
                    }
                    break;
                case RED:
                    if (inRed) {
                        inRed = false;
                    } else if (inGreen) {
                        throw new IllegalArgumentException("\"" + referenceName + "\" has an invalid highlighting: \"" +
                                reference + "\" - mixed '" + RED + "' end after '" + GREEN + "' start");
                    } else {
                        inRed = true;
                    }
                    break;
            }
        }
        // Reached only with an unmatched opener; an open red is reported before an open green.
        if (inRed) {
            throw new IllegalArgumentException("\"" + referenceName + "\" has an invalid highlighting: \"" +
                    reference + "\" - starting '" + RED + "' character is not ended");
        }
        if (inGreen) {
            throw new IllegalArgumentException("\"" + referenceName + "\" has an invalid highlighting: \"" +
                    reference + "\" - starting '" + GREEN + "' character is not ended");
        }
    }

    /**
     * @param highlightedString
     *            the value to unformat, MUST NOT be escaped (i.e. < MUST be < and NOT the escaped form &lt;)
     * @return a String without any formatting character
     */
    private static String removeFormatting(final String highlightedString) {
        // LITERAL is needed because '*' is a regex quantifier; an empty replacement has no '$' or
        // '\' to escape.
        final String noHighlight = GREEN_REPLACER.matcher(highlightedString).replaceAll("");
        return RED_REPLACER.matcher(noHighlight).replaceAll("");
    }

    /**
     *
     * @param value
     *            the formatted value String
     */
    public HighlightedString(@NotNull final String value) {
        this(value, "value");
    }

    /**
     *
     * @param value
     *            the formatted value String
     * @param referenceName
     *            used for error messaging
     */
    public HighlightedString(@NotNull final String value, @NotNull final String referenceName) {
        // referenceName is checked first because every later error message includes it.
        CommonUtils.checkNotBlank(referenceName, "referenceName");
        CommonUtils.checkNotBlank(value, referenceName);
        MarkupValidator.checkValid(value, referenceName);
        // Runs after checkValid, so the scan only sees allowed characters within 150 chars.
        checkFormat(value, referenceName);

        this.value = value;
    }

    /**
     * @return the formatted value String
     */
    @NotNull
    public String getValue() {
        return value;
    }

    /**
     * @return the same value String, but without formatting
     */
    @NotNull
    public String getValueUnformatted() {
        // Unsynchronized lazy cache; concurrent first calls may each compute it, but the result is
        // the same string.
        if (null == valueUnformatted) {
            valueUnformatted = removeFormatting(value);
        }
        return valueUnformatted;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final HighlightedString that = (HighlightedString) o;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        // Based on the formatted text, so "*a*" and "#a#" are unequal and hash differently.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the text with its '#' and '*' markers; CramDataName and CramDataValue print this
        // form.
        return value;
    }
}
