/*
 * Declares one operation that sends the browser of the current servlet request to a given URL,
 * possibly failing with I/O or servlet exceptions.
 */
package eu.zalsatro.digit.ecas.client.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the user's browser to a redirection URL.
 */
public interface RedirectionEngine {

    void engineSendRedirect(HttpServletRequest request, HttpServletResponse response, String redirectionUrl)
            throws IOException, ServletException;
}
