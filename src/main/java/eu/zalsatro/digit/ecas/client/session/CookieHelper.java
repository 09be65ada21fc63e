/*
 * Writes and reads HTTP cookies by building raw Set-Cookie header strings that always end in
 * HttpOnly. addCookie and removeCookie both scope the cookie to the request's context path and add
 * Secure for secure requests, so a removal targets the cookie an earlier add made for the same
 * application. Removal sets the value to DISABLED and expires the cookie at once, which lets
 * isDisabled recognise a removed cookie that is still sent back.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.DesktopUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper class to manage cookies.
 */
public final class CookieHelper {

    public static final String DISABLED = "DISABLED";

    /**
     * Example: name X, value abc and context path /app on a secure request give the header X=abc;
     * Path=/app; Secure; HttpOnly, assuming escaping leaves those parts unchanged.
     */
    public static void addCookie(final HttpServletRequest request,
                                 final HttpServletResponse response,
                                 final String cookieName,
                                 final String cookieValue) {
        // addHeader appends rather than replaces, so several cookies set on one response each get
        // their own Set-Cookie header.
        response.addHeader("Set-Cookie", buildAddCookie(cookieName,
                cookieValue,
                request.getContextPath(),
                request.isSecure()));
        preventCookieCaching(response);
    }

    private static String buildAddCookie(final String cookieName,
                                         final String cookieValue,
                                         final String path,
                                         final boolean secure) {
        // A null name, value or path throws IllegalArgumentException before any text is built, so
        // no header is added.
        if (null == cookieName) {
            throw new IllegalArgumentException("cookie name cannot be null");
        }
        if (null == cookieValue) {
            throw new IllegalArgumentException("cookie value cannot be null");
        }
        if (null == path) {
            throw new IllegalArgumentException("cookie path cannot be null");
        }
        final StringBuffer sb = new StringBuffer(110);
        sb.append(DesktopUtil.escapeHeader(cookieName)).append('=');
        sb.append(DesktopUtil.escapeHeader(cookieValue));
        sb.append("; Path=").append(DesktopUtil.escapeHeader(path));
        if (secure) {
            sb.append("; Secure");
        }
        sb.append("; HttpOnly");
        return sb.toString();
    }

    private static String buildRemoveCookie(final String cookieName, final String path, final boolean secure) {
        if (null == cookieName) {
            throw new IllegalArgumentException("cookie name cannot be null");
        }
        if (null == path) {
            throw new IllegalArgumentException("cookie path cannot be null");
        }
        final StringBuffer sb = new StringBuffer(110);
        sb.append(DesktopUtil.escapeHeader(cookieName)).
                append("=").
                append(DISABLED);
        // Max-Age=0 asks the browser to drop the cookie now, and the Expires date in the past
        // gives the same result for clients that only read Expires.
        sb.append("; Max-Age=0");
        sb.append("; Expires=Thursday, 01-Jan-1970 01:00:00 GMT");
        sb.append("; Path=").append(DesktopUtil.escapeHeader(path));
        if (secure) {
            sb.append("; Secure");
        }
        sb.append("; HttpOnly");
        return sb.toString();
    }

    /**
     * Returns the first cookie whose name matches exactly, so with duplicate names the earlier one
     * in the request wins; null when nothing matches or the request has no cookies, in which case
     * getCookies returns null.
     */
    public static Cookie getCookie(final HttpServletRequest request, final String cookieName) {
        if (null == cookieName) {
            throw new IllegalArgumentException("cookie name cannot be null");
        }
        final Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (int i = 0; i < cookies.length; i++) {
                final Cookie cookie = cookies[i];
                if (cookieName.equals(cookie.getName())) {
                    return cookie;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    public static String getCookieValue(final HttpServletRequest request, final String cookieName) {
        final Cookie cookie = getCookie(request, cookieName);
        if (cookie == null) {
            return null;
        } else {
            return cookie.getValue();
        }
    }

    /**
     * A null value gives false because equals is called on the constant.
     */
    public static boolean isDisabled(final String cookieValue) {
        return DISABLED.equals(cookieValue);
    }

    private static void preventCookieCaching(final HttpServletResponse response) {
        // intentionally does nothing
    }

    public static void removeCookie(final HttpServletRequest request,
                                    final HttpServletResponse response,
                                    final String cookieName) {
        response.addHeader("Set-Cookie", buildRemoveCookie(cookieName,
                request.getContextPath(),
                request.isSecure()));
        preventCookieCaching(response);
    }

    private CookieHelper() {
        // prevent instantiation
    }

}
