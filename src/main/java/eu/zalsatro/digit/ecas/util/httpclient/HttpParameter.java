package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.NameValuePair;

/**
 * A request parameter: a name and an optional value.
 */
public final class HttpParameter extends NameValuePair {

    private static final long serialVersionUID = 1L;

    public HttpParameter(final String name, final String value) {
        super(name, value);
    }
}
