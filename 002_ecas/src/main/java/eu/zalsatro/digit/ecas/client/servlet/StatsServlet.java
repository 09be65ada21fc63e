/*
 * Serves a small HTML page of authentication counters and recent users, read from the
 * StatsEventListener singleton. Restrictive security headers and the content type are set first,
 * then the counters are printed one per line. When no listener instance exists, the page shows a
 * message instead of numbers. POST is answered exactly like GET.
 */
package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.event.StatsEventListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Displays runtime statistics gathered.
 *
 */
public class StatsServlet extends HttpServlet {


    private static final long serialVersionUID = -3929717973475914923L;

    /**
     * Headers and content type are set before getWriter is first called, because the charset
     * chosen for the writer and any header set after output is committed would not take effect.
     */
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        final StatsEventListener statsEventListener = StatsEventListener.getInstance();
        // The policy allows no resources of any kind, so the page renders as bare markup without
        // scripts, styles or images. The same value is sent under the standard header name and two
        // prefixed ones.
        final String contentSecurityPolicy = "default-src 'none'; reflected-xss 'block';";
        response.setHeader("X-Webkit-CSP", contentSecurityPolicy);
        response.setHeader("X-Content-Security-Policy", contentSecurityPolicy);
        response.setHeader("Content-Security-Policy", contentSecurityPolicy);
        response.setHeader("X-XSS-Protection", "1; mode=block");
        response.setHeader("X-Content-Type-Options", "nosniff");
        response.setContentType("text/html; charset=utf-8");

        final PrintWriter writer = response.getWriter();
        writer.println("<html><title>Authentication Statistics</title><body>");

        // getInstance can yield null; in that case only a message line is written between the html
        // tags.
        if (null != statsEventListener) {
            writer.print("Number of requested authentications: ");
            writer.print(statsEventListener.numberOfRequestedAuthentications());
            writer.println("<br/>");

            writer.print("Estimated average number of requested authentications per hour: ");
            writer.print(statsEventListener.numberOfRequestedAuthenticationsPerHour());
            writer.println("<br/>");

            writer.print("Number of successful authentications: ");
            writer.print(statsEventListener.numberOfSuccessfulAuthentications());
            writer.println("<br/>");

            writer.print("Estimated average number of successful authentications per hour: ");
            writer.print(statsEventListener.numberOfSuccessfulAuthenticationsPerHour());
            writer.println("<br/>");

            writer.print("Number of failed authentications: ");
            writer.print(statsEventListener.numberOfFailedAuthentications());
            writer.println("<br/>");

            writer.print("Estimated average number of failed authentications per hour: ");
            writer.print(statsEventListener.numberOfFailedAuthenticationsPerHour());
            writer.println("<br/>");

            final List authUsers = statsEventListener.getAuthUsers();
            // The heading and the list are printed only when at least one user is recorded. Each
            // element is cast to UserEntry and written with its toString, preceded by a tab.
            if (!authUsers.isEmpty()) {
                writer.print("Last authenticated users:");
                writer.println("<br/>");

                for (final Iterator iterator = authUsers.iterator(); iterator.hasNext(); ) {
                    final StatsEventListener.UserEntry userEntry = (StatsEventListener.UserEntry) iterator.next();
                    writer.print('\t');
                    writer.print(userEntry.toString());
                    writer.println("<br/>");
                }
            }

        } else {
            writer.print("Unable to retrieve the StatsEventListener");
            writer.println("<br/>");
        }

        writer.println("</body></html>");
        // Closing the writer ends the response body; nothing further is written after this.
        writer.close();
    }

    public void destroy() {
    }

    /**
     * The config goes to the superclass first, so getServletConfig and getServletContext work, and
     * then the no-argument init hook runs.
     */
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        init();
    }

    public void init() throws ServletException {
    }

    protected void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        // POST produces the same page as GET.
        doGet(httpServletRequest, httpServletResponse);
    }
}
