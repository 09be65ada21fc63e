/*
 * Percent-encodes and decodes over the bytes of a chosen charset, so one character outside ASCII
 * can become several escapes. For example, "é" in UTF-8 is two bytes and encodes as "%C3%A9".
 * Decoding turns each valid escape back into one byte and reads the bytes with the same charset.
 */
package eu.zalsatro.digit.ecas.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding of RFC 3986: every byte of the encoded value but the unreserved characters
 * (ALPHA, DIGIT, '-', '.', '_', '~') becomes "%XX". Unlike form encoding, '+' is no space.
 */
public final class RFC3986PercentCodec {

    public static final RFC3986PercentCodec UTF8_PERCENT_CODEC = new RFC3986PercentCodec("UTF-8");

    private final String charset;

    public RFC3986PercentCodec(final String charset) {
        this.charset = charset;
    }

    public String encode(final String value) throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException here.
        final byte[] bytes = value.getBytes(charset);
        final StringBuilder result = new StringBuilder(bytes.length);
        for (final byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, so bytes above 127 get two hex
            // digits instead of a negative value.
            final char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) != -1) {
                result.append(c);
            } else {
                // The shift and mask give the high and low hex digits, uppercased, so a space
                // (0x20) becomes "%20".
                result.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return result.toString();
    }

    /** A '%' not followed by two hexadecimal digits is kept as it is. */
    public String decode(final String value) throws UnsupportedEncodingException {
        final byte[] bytes = value.getBytes(charset);
        final ByteArrayOutputStream result = new ByteArrayOutputStream(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // A '%' counts as an escape only when two more bytes follow and both are hex digits,
            // so "%G1" or a trailing "%4" is copied unchanged.
            final int high = i + 2 < bytes.length && bytes[i] == '%' ? Character.digit(bytes[i + 1], 16) : -1;
            final int low = high == -1 ? -1 : Character.digit(bytes[i + 2], 16);
            if (low == -1) {
                result.write(bytes[i]);
            } else {
                result.write(high << 4 | low);
                // This skips the two digits just consumed.
                i += 2;
            }
        }
        return result.toString(charset);
    }
}
