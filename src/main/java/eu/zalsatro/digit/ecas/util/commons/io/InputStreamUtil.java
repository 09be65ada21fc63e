/*
 * Reads an input stream to its end into a byte array, then can decode it to a String using a named
 * charset, the platform default or UTF-8.
 */
package eu.zalsatro.digit.ecas.util.commons.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Various {@link java.io.InputStream InputStream} utilities.
 */
public final class InputStreamUtil {

    private static final String UTF_8 = "UTF-8";

    /**
     * Loops until read returns -1; bufferSize is both the chunk read per call and the initial
     * capacity. The stream is not closed here, so the caller still owns it.
     */
    public static byte[] readFully( InputStream inputStream, int bufferSize )
        throws IOException {
        final FastByteArrayOutputStream baos = new FastByteArrayOutputStream( bufferSize );
        {
            final byte[] buffer = new byte[bufferSize];
            int read;
            while ( ( read = inputStream.read( buffer ) ) >= 0 ) {
                baos.write( buffer, 0, read );
            }
        }
        return baos.toByteArray();
    }

    public static String readFullyAsString( InputStream inputStream, int bufferSize )
        throws IOException {
        // Decodes with the platform default charset, so the result can differ between machines.
        return new String( readFully( inputStream, bufferSize ) );
    }

    public static String readFullyAsString( InputStream inputStream, String charsetName, int bufferSize )
        throws IOException {
        return new String( readFully( inputStream, bufferSize ), charsetName );
    }

    public static String readFullyUTF8AsString( InputStream inputStream )
        throws IOException {
        return readFullyAsString( inputStream, UTF_8, 8192 );
    }

    private InputStreamUtil() {}

}
