package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.KeyMapping;

import org.jetbrains.annotations.NotNull;

/**
 * The base interface of all headers that HttpClient and servlets use.
 */
public interface HttpHeader extends KeyMapping<String> {
    /**
     * The name of the header.
     *
     * @return the header name
     */
    @NotNull
    String getName();

    /**
     * The type of the header.
     *
     * @return the header type
     */
    @NotNull
    HttpHeaderType getType();
}
