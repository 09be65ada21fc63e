package eu.zalsatro.digit.ecas.util.httpclient;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Listener notified before and after a connection to a URI.
 */
public interface UrlConnectionListener {
    void afterConnect(@NotNull URI url);

    /**
     * Despite the parameter name, the argument is a URI, and it is never null.
     */
    void beforeConnect(@NotNull URI url);
}
