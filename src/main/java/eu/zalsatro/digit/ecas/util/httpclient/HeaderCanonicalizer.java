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
        final String trimmed = name.trim();
        if (trimmed.length() == 0) {
            throw new IllegalArgumentException("header name cannot be empty");
        }

        final char[] chars = trimmed.toLowerCase(Locale.ENGLISH).toCharArray();
        for (int i = 0 ; i < chars.length ; i++) {
            // Upper-cases the first letter and each letter after a dash: " content-md5 " becomes
            // "Content-Md5".
            if ((i == 0) || (chars[i - 1] == '-')) {
                final char c = chars[i];
                chars[i] = Character.toUpperCase(c);
            }
        }   
        return String.valueOf(chars);
    }
}
