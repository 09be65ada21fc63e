/*
 * Bridges HttpHeader constants to the servlet API: each method resolves the header to its name
 * with getName and calls the matching HttpServletRequest or HttpServletResponse method. Request
 * values are read with a getter chosen from the header's HttpHeaderType. The response getters
 * reach the Servlet 3.0 methods through reflection, so the class loads in older containers and
 * fails only when those methods are called. The class holds no state.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Helper for dealing with Servlet Headers.
 */
final class ServletHeaders {

    static void add(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader, final int value) {
        response.addIntHeader(httpHeader.getName(), value);
    }

    static void add(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader,
            @NotNull final String value) {
        response.addHeader(httpHeader.getName(), value);
    }

    static void addDate(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader,
            final long date) {
        response.addDateHeader(httpHeader.getName(), date);
    }

    static boolean exists(@NotNull final HttpServletRequest request, @NotNull final HttpHeader httpHeader) {
        return null != get(request, httpHeader);
    }

    static boolean exists(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader) {
        return response.containsHeader(httpHeader.getName());
    }

    /**
     * Picks the servlet getter from the header type. DATE and INT results come back boxed as Long
     * and Integer, which the servlet API sets to -1 when the header is absent. STRING yields null
     * in that case.
     */
    static Object get(@NotNull final HttpServletRequest request, @NotNull final HttpHeader httpHeader) {
        Object value;
        switch (httpHeader.getType()) {
            case DATE:
                value = getDate(request, httpHeader);
                break;
            case INT:
                value = getInt(request, httpHeader);
                break;
            case STRING:
                value = getString(request, httpHeader);
                break;
            default:
                // Reached for any HttpHeaderType other than the three handled, so a new type needs
                // its own case here.
                throw new AssertionError("Unknown type: " + httpHeader.getType());
        }
        return value;
    }

    static Collection<String> getCollection(@NotNull final HttpServletResponse response,
            @NotNull final HttpHeader httpHeader) {
        try {
            // Looked up reflectively on every call because getHeaders(String) exists on
            // HttpServletResponse only from Servlet 3.0, and a direct call would not compile
            // against an older servlet API.
            final Method getHeadersMethod = HttpServletResponse.class.getMethod("getHeaders", String.class);
            @SuppressWarnings("unchecked") final Collection<String> headerValues =
                    (Collection<String>) getHeadersMethod.invoke(response, httpHeader.getName());
            return headerValues;
        } catch (final NoSuchMethodException nsme) {
            throw new UnsupportedOperationException("javax.servlet.http.HttpServletResponse.getHeaders(String)" +
                    " is only supported in Servlet-3.0-compliant containers", nsme);
        } catch (final IllegalAccessException iae) {
            // getMethod returns only public methods, so access cannot be refused here.
            throw new AssertionError(iae);
        } catch (final InvocationTargetException ite) {
            // Unwraps the exception thrown by the container's own getHeaders and rethrows it
            // unchecked.
            throw new IllegalStateException(ite.getTargetException());
        }
    }

    /**
     * Per the servlet API, this returns -1 when the header is absent and throws
     * IllegalArgumentException when the value cannot be read as a date.
     */
    static long getDate(@NotNull final HttpServletRequest request, @NotNull final HttpHeader httpHeader)
            throws IllegalArgumentException {
        return request.getDateHeader(httpHeader.getName());
    }

    static Enumeration<String> getEnumeration(@NotNull final HttpServletRequest request,
            @NotNull final HttpHeader httpHeader) {
        return request.getHeaders(httpHeader.getName());
    }

    /**
     * For example, a value of 60 returns 60, an absent header returns -1, and a non-numeric value
     * throws NumberFormatException.
     */
    static int getInt(@NotNull final HttpServletRequest request, @NotNull final HttpHeader httpHeader)
            throws NumberFormatException {
        return request.getIntHeader(httpHeader.getName());
    }

    static String getString(@NotNull final HttpServletRequest request, @NotNull final HttpHeader httpHeader) {
        return request.getHeader(httpHeader.getName());
    }

    static String getString(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader) {
        try {
            // Uses the same reflective pattern as getCollection, here for the single-value
            // getHeader method added in Servlet 3.0.
            final Method getHeaderMethod = HttpServletResponse.class.getMethod("getHeader", String.class);
            return (String) getHeaderMethod.invoke(response, httpHeader.getName());
        } catch (final NoSuchMethodException nsme) {
            throw new UnsupportedOperationException("javax.servlet.http.HttpServletResponse.getHeader(String)" +
                    " is only supported in Servlet-3.0-compliant containers", nsme);
        } catch (final IllegalAccessException iae) {
            throw new AssertionError(iae);
        } catch (final InvocationTargetException ite) {
            throw new IllegalStateException(ite.getTargetException());
        }
    }

    static void set(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader, final int value) {
        response.setIntHeader(httpHeader.getName(), value);
    }

    static void set(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader,
            @NotNull final String value) {
        response.setHeader(httpHeader.getName(), value);
    }

    static void setDate(@NotNull final HttpServletResponse response, @NotNull final HttpHeader httpHeader,
            final long date) {
        response.setDateHeader(httpHeader.getName(), date);
    }

    /**
     * Private so that this holder of static helpers cannot be instantiated.
     */
    private ServletHeaders() {
    }
}
