/*
 * Lazily created singleton that writes a fixed JSON "authentication required" body. The body is
 * encoded as UTF-8 once in the private constructor and reused for every response.
 * commitJsonErrorResponse sets the application/json content type and then writes and flushes those
 * bytes. It leaves the status code untouched, so the status is whatever was already set on the
 * response.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public final class JsonErrorHandler {

    /**
     * Set without a charset parameter, even though the body bytes are UTF-8.
     */
    private final String jsonContentType;
    /**
     * Shared across all calls and never modified after construction.
     */
    private final byte[] jsonSessionExpiredResponse;

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class Instance {
        // @formatter:off
        private static final JsonErrorHandler INSTANCE = new JsonErrorHandler();
        // @formatter:on
    }

    public static JsonErrorHandler getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the handler.
     */
    private JsonErrorHandler() {
        jsonContentType = "application/json";
        jsonSessionExpiredResponse = getJsonSessionExpiredResponse();
    }

    /**
     * Sets the content type before getOutputStream, because after the flush the response is
     * committed and no further header changes are possible.
     */
    public void commitJsonErrorResponse(final HttpServletResponse response) throws IOException, ServletException {
        response.setContentType(jsonContentType);
        final ServletOutputStream outputStream = response.getOutputStream();
        outputStream.write(jsonSessionExpiredResponse);
        outputStream.flush();
    }

    /**
     * Runs once, from the constructor; UTF-8 support is mandatory in Java, so the catch path is
     * not expected to run.
     */
    private byte[] getJsonSessionExpiredResponse() {
        try {
            return "{ \"success\" : false, \"status\" : \"ECAS_AUTHENTICATION_REQUIRED\", \"code\" : 303, \"message\" : \"session expired\" }"
                    .getBytes("UTF-8");
        } catch (final UnsupportedEncodingException uee) {
            // Wraps the checked exception as unchecked and attaches the original as its cause
            // through ExceptionVersion.
            final IllegalStateException illegalStateException = new IllegalStateException(uee.toString());
            ExceptionVersion.initCause(illegalStateException, uee);
            throw illegalStateException;
        }
    }
}
