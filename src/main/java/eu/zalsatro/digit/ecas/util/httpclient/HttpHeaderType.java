/*
 * Lists the three value types a header can carry: date, integer or string.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

/**
 * The allowable types of Headers.
 */
public enum HttpHeaderType {
    DATE,
    INT,
    STRING
}
