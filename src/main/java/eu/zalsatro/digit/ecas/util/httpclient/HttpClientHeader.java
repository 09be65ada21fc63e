package eu.zalsatro.digit.ecas.util.httpclient;

/**
 * The base interface of headers that are used in the HttpClient classes.
 */
public interface HttpClientHeader extends HttpHeader {
}
