package eu.zalsatro.digit.ecas.util.httpclient;

import org.jetbrains.annotations.NotNull;

/**
 * An HTTP header that corresponds to an {@link HttpClientHeader}.
 */
public interface HttpServletHeader
        extends HttpHeader {
    
    /**
     * @return the {@link HttpClientHeader} this header corresponds to,
     * not null
     */
    @NotNull
    HttpClientHeader getHttpClientHeader();
}
