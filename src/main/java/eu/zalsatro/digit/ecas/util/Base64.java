package eu.zalsatro.digit.ecas.util;

/**
 * Base64 encoding (RFC 4648) on char arrays. Decoding skips line breaks.
 */
public final class Base64 {

    public static char[] encode(final byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes).toCharArray();
    }

    public static byte[] decode(final char[] chars) {
        return java.util.Base64.getMimeDecoder().decode(new String(chars));
    }

    private Base64() {}
}
