/*
 * Renders an HTML page from the shared stats listener on each GET, and answers POST the same way.
 * The page shows authentication counts, their hourly estimates and the recent users. The servlet
 * holds no state of its own, and its no-argument init and destroy do nothing.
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

public class StatsServlet extends HttpServlet {

  private static final long serialVersionUID = -3929717973475914923L;

  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

    final StatsEventListener statsEventListener = StatsEventListener.getInstance();

    response.setContentType("text/html; charset=utf-8");
    final PrintWriter writer = response.getWriter();
    writer.println("<html><title>Authentication Statistics</title><body>");
    // A null listener yields a page with a single error line instead of failing the request.
    if (null == statsEventListener) {
      writer.print("Unable to retrieve the StatsEventListener");
      writer.println("<br/>");
    }
    else {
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

      // The raw list is iterated with each element cast to UserEntry. An empty list prints neither
      // the heading nor any entries.
      final List authUsers = statsEventListener.getAuthUsers();
      if (!authUsers.isEmpty()) {
        writer.print("Last authenticated users:");
        writer.println("<br/>");
        for (final Iterator iterator = authUsers.iterator(); iterator.hasNext();) {
          final StatsEventListener.UserEntry userEntry = (StatsEventListener.UserEntry) iterator.next();
          // Each user line starts with a tab, which HTML shows as whitespace, and the br tag
          // supplies the visible line break.
          writer.print('\t');
          writer.print(userEntry.toString());
          writer.println("<br/>");
        }
      }
    }
    writer.println("</body></html>");
    // Closing the writer commits the response, so nothing more can be written to it after this
    // point.
    writer.close();
  }

  protected void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
    // Delegating to doGet gives POST the same page as GET.
    doGet(httpServletRequest, httpServletResponse);
  }

  public void init() throws ServletException {

  }

  public void destroy() {

  }

  public void init(final ServletConfig servletConfig) throws ServletException {
    // super.init stores the config, so getServletConfig returns it in this servlet and its
    // subclasses.
    super.init(servletConfig);

    init();
  }
}
