package eu.zalsatro.digit.ecas.util.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A stream handler for the <CODE>dependencies:</CODE> protocol.
 */
public final class Handler extends URLStreamHandler {
    public static final String PROTOCOL = "dependencies";
    public static final String PROTOCOL_PREFIX = PROTOCOL + "://";

    /**
     * Length of the full prefix including the slashes, 15 characters, cut from the front of the
     * URL text to get the resource name.
     */
    private static final int PROTOCOL_LENGTH = PROTOCOL_PREFIX.length();
    private static final Logger LOG =
        LoggerFactory.getInstance().getLogger(Handler.class);

    /**
     * default constructor
     */
    public Handler() {
        this(false);
    }

    /**
     * The silent flag only suppresses the constructor's debug message; the shared instance is
     * built with it set.
     */
    private Handler(final boolean silent) {
        if (!silent && LOG.isDebugEnabled()) {
            LOG.debug(getClass().getName() + " : constructor called");
        }
    }

    public static Handler getDefaultInstance() {
        return Instance.INSTANCE;
    }

    protected URLConnection openConnection(final URL u) throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("openConnection(" + u + ") called");
        }

        final String resource = u.toString().substring(PROTOCOL_LENGTH);
        final URLConnection result = new URLConnection(u) {


            // Nothing to open; the stream is obtained on demand in getInputStream.
            public void connect() {
            }

            /**
             * Returns an InputStream from the <CODE>dependencies:</CODE> url
             */
            public InputStream getInputStream() throws IOException {
                // Each call asks DependencyClassLoader.getStreamForResource for the resource, so
                // any IOException comes from there.
                return DependencyClassLoader.getInstance().
                                            getStreamForResource(resource);
            }
        };
        if (LOG.isDebugEnabled()) {
            LOG.debug("openConnection("
                             + u
                             + ")"
                             + " returns: "
                             + result);
        }
        return result;
    }

    /**
     * Holder class: INSTANCE is built on the first call to getDefaultInstance, because Java
     * initializes a nested class only when it is first used, and does so once across threads.
     */
    private static class Instance {
        static final Handler INSTANCE = new Handler(true);
    }
}
