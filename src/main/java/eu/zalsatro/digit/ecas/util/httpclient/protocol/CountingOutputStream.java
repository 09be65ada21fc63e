package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.io.OutputStream;

/**
 * Discards the bytes written to it and counts them, e.g. to compute a request Content-Length.
 */
public final class CountingOutputStream extends OutputStream {

    private long contentLength;

    public void write(final int b) {
        contentLength++;
    }

    public void write(final byte[] b, final int off, final int len) {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        contentLength += len;
    }

    /**
     * @return the number of bytes written so far.
     */
    public long getContentLength() {
        return contentLength;
    }
}
