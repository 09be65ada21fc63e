package eu.zalsatro.digit.ecas.util.commons.io;

import java.io.ByteArrayOutputStream;

/**
 * In-memory output stream whose bytes are read back with {@link #toByteArray()} or {@link #toString(String)}.
 */
public final class FastByteArrayOutputStream extends ByteArrayOutputStream {

    public FastByteArrayOutputStream() {
        super();
    }

    public FastByteArrayOutputStream(final int size) {
        super(size);
    }
}
