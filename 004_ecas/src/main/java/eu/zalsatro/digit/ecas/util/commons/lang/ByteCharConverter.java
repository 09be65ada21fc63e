package eu.zalsatro.digit.ecas.util.commons.lang;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Stateless static helpers; the Charset is looked up by name on every call.
 */
public final class ByteCharConverter {

    /**
     * Decodes the bytes in the given {@link byte[]} buffer using the named charset and converts the resulting
     * {@link CharBuffer} into a {@link char[]}.
     *
     * @param byteArray the byte buffer to be decoded.
     * @param charsetName the name of a supported {@link java.nio.charset.Charset </code>charset<code>}.
     *
     * @return the decoded char array
     *
     * @throws IOException if an error occurs while decoding the bytes using the specified <code>charsetName</code>.
     * @throws java.nio.charset.IllegalCharsetNameException if the given charset name is illegal.
     * @throws java.nio.charset.UnsupportedCharsetException if no support for the named charset is available in this
     * instance of the Java virtual machine.
     */
    public static char[] byteArrayToCharArray(final byte[] byteArray, final String charsetName)
            throws IOException {
        // The wrap shares byteArray without copying, and decoding covers the whole array.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        final CharBuffer charBuffer = byteBufferToCharBuffer(byteBuffer, charsetName);
        // The char count can differ from the byte count, e.g. a two-byte UTF-8 sequence decodes to
        // one char.
        final char[] charsArray = new char[charBuffer.remaining()];
        charBuffer.get(charsArray, 0, charsArray.length);

        return charsArray;
    }

    /**
     * Decodes the bytes in the given {@link ByteBuffer} using the named charset.
     *
     * @param byteBuffer the byte buffer to be decoded.
     * @param charsetName the name of a supported {@link java.nio.charset.Charset </code>charset<code>}.
     *
     * @return the decoded char buffer
     *
     * @throws IOException if an error occurs while decoding the bytes using the specified <code>charsetName</code>.
     * @throws java.nio.charset.IllegalCharsetNameException if the given charset name is illegal.
     * @throws java.nio.charset.UnsupportedCharsetException if no support for the named charset is available in this
     * instance of the Java virtual machine.
     */
    public static CharBuffer byteBufferToCharBuffer(final ByteBuffer byteBuffer, final String charsetName)
            throws IOException {
        final Charset charset = Charset.forName(charsetName);

        // Charset.decode replaces malformed or unmappable input with the replacement character
        // instead of throwing. It moves byteBuffer's position to its limit.
        return charset.decode(byteBuffer);
    }

    /**
     * Encodes the given {@link char[]} using the named charset and converts the resulting
     * {@link ByteBuffer} into a {@link byte[]}.
     *
     * @param chars the sequence of chars to be encoded
     * @param charsetName the name of a supported {@link java.nio.charset.Charset </code>charset<code>}.
     *
     * @return the encoded chars as a byte sequence.
     *
     * @throws IOException if an error occurs while encoding the chars the specified <code>charsetName</code>.
     * @throws java.nio.charset.IllegalCharsetNameException if the given charset name is illegal.
     * @throws java.nio.charset.UnsupportedCharsetException if no support for the named charset is available in this
     * instance of the Java virtual machine.
     */
    public static byte[] charArrayToByteArray(final char[] chars, String charsetName)
            throws IOException {
        // The wrap shares chars without copying; the whole array is encoded.
        final CharBuffer charBuffer = CharBuffer.wrap(chars);
        final ByteBuffer byteBuffer = charBufferToByteBuffer(charBuffer, charsetName);
        // The encoded buffer's backing array may be larger than the output, so only remaining()
        // bytes are copied; taking the whole array would add trailing bytes.
        final byte[] byteArray = new byte[byteBuffer.remaining()];
        byteBuffer.get(byteArray, 0, byteArray.length);
        return byteArray;
    }

    /**
     * Encodes the given {@link CharBuffer} using the named charset.
     *
     * @param charBuffer the sequence of chars to be encoded
     * @param charsetName the name of a supported {@link java.nio.charset.Charset </code>charset<code>}.
     *
     * @return the encoded chars as a byte sequence.
     *
     * @throws IOException if an error occurs while encoding the chars the specified <code>charsetName</code>.
     * @throws java.nio.charset.IllegalCharsetNameException if the given charset name is illegal.
     * @throws java.nio.charset.UnsupportedCharsetException if no support for the named charset is available in this
     * instance of the Java virtual machine.
     */
    public static ByteBuffer charBufferToByteBuffer(final CharBuffer charBuffer, final String charsetName)
            throws IOException {
        // encode using the corresponding charset name and return the byte buffer
        final Charset charset = Charset.forName(charsetName);

        // Unmappable chars become the charset's replacement bytes. charBuffer's position ends at
        // its limit.
        return charset.encode(charBuffer);
    }

    private ByteCharConverter() {
    }
}
