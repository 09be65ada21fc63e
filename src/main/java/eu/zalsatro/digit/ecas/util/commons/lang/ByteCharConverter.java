/*
 * Converts between bytes and chars through a java.nio Charset looked up by name, in both array and
 * buffer form. The array methods wrap their input, call the matching buffer method and copy out
 * what it produced.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Utility for converting byte data to char data and vice-versa.
 */
public final class ByteCharConverter {
    public static char[] byteArrayToCharArray(byte[] byteArray, String encoding) throws IOException {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        final CharBuffer decoded = byteBufferToCharBuffer(byteBuffer, encoding);
        // The decoded buffer's capacity can exceed its content, so the array is sized by
        // remaining(); two UTF-8 bytes that form one accented letter give a one-char array.
        final char[] chars = new char[decoded.remaining()];
        decoded.get(chars, 0, chars.length);
        return chars;
    }

    public static CharBuffer byteBufferToCharBuffer(ByteBuffer byteBuffer, String encoding) throws IOException {
        // An unknown or illegal name fails here with an unchecked charset exception, not an
        // IOException; Charset.decode replaces malformed input rather than rejecting it.
        final Charset charset = Charset.forName(encoding);
        return charset.decode(byteBuffer);
    }

    public static byte[] charArrayToByteArray(char[] charArray, String encoding) throws IOException {
        final CharBuffer charBuffer = CharBuffer.wrap(charArray);
        final ByteBuffer encoded = charBufferToByteBuffer(charBuffer, encoding);
        final byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes, 0, bytes.length);
        return bytes;
    }

    public static ByteBuffer charBufferToByteBuffer(CharBuffer charBuffer, String encoding) throws IOException {
        final Charset charset = Charset.forName(encoding);
        return charset.encode(charBuffer);
    }

    // Non-instantiable
    private ByteCharConverter() {}

}
