/*
 * Normalizes header names to a capitalized, dash-separated form for use as lookup keys, rejecting
 * null or blank names.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.Canonicalizer;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public enum HeaderCanonicalizer implements Canonicalizer<String> {
    INSTANCE;

    @NotNull
    public String canonicalize(@NotNull final String name) throws IllegalArgumentException {
        if (null == name) {
            throw new IllegalArgumentException("header name cannot be null");
        }
        // Only trimmed here; lowering happens next, on the trimmed text.
        final String lowerTrimmed = name.trim();
        if (lowerTrimmed.length() == 0) {
            throw new IllegalArgumentException("header name cannot be empty");
        }

        final char[] chars = lowerTrimmed.toLowerCase(Locale.ENGLISH).toCharArray();
        boolean modified = false;
        for (int i = 0 ; i < chars.length ; i++) {
            // Upper-cases the first letter and each letter after a dash: " content-md5 " becomes
            // "Content-Md5".
            if ((i == 0) || (chars[i - 1] == '-')) {
                final char c = chars[i];
                chars[i] = Character.toUpperCase(c);
                // Records whether upper-casing changed any character at those positions.
                modified |= (c != chars[i]);
            }
        }   
        // The rebuilt text is returned whether or not any character changed case.
        return modified ?
            String.valueOf(chars) :
            String.valueOf(chars);
    }
}
