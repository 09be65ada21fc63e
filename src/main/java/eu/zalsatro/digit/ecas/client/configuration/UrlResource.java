package eu.zalsatro.digit.ecas.client.configuration;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Encapsulation of a located resource: its URL together with an open input stream.
 *
 */
public final class UrlResource {

    private final URL url;

    private final InputStream inputStream;

    /**
     * Creates a <code>UrlResource</code>.
     * 
     * @param url
     *            the URL reference, must not be <code>null</code>.
     * @param inputStream
     *            the input stream, must not be <code>null</code>.
     */
    public UrlResource(final URL url, final InputStream inputStream) {
        // Both arguments are checked at construction, so getUrl and getInputStream never return
        // null.
        if (null == url) {
            throw new IllegalArgumentException("url cannot be null");
        }
        if (null == inputStream) {
            throw new IllegalArgumentException("inputStream cannot be null");
        }
        this.url = url;
        this.inputStream = inputStream;
    }

    /**
     * Gets the file reference to the resource if it is on the filesystem. Will return
     * <code>null</code> if the resource was not available from a file hence
     * <code>getInputStream()</code> must be used.
     * 
     * @return the file reference or <code>null</code> when no file-based resource
     *         is available.
     */
    public File getFile() {
        // The URL path is used as is, without URL-decoding. An escaped character such as %20, or a
        // path inside an archive, gives a name that does not exist on disk, so null is returned.
        final String pathName = url.getFile();
        if (null != pathName) {
            final File file = new File(pathName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Gets the input stream for the resource.
     * @return the input stream
     */
    public InputStream getInputStream() {
        // The same stream is returned on every call and nothing here closes it; whoever reads it
        // must close it.
        return inputStream;
    }

    public URL getUrl() {
        return url;
    }
}
