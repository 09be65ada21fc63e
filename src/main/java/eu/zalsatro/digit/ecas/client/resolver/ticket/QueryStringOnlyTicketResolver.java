/*
 * Narrows the ticket resolver's parameter lookup to the raw request query string instead of the
 * servlet parameter map, prefixing it with "?" before parsing.
 */
package eu.zalsatro.digit.ecas.client.resolver.ticket;

import eu.zalsatro.digit.ecas.client.EcasUtil;

import javax.servlet.http.HttpServletRequest;

public final class QueryStringOnlyTicketResolver extends DefaultTicketResolver {

   protected String getParameter(final HttpServletRequest request, final String name) {

      final String requestQueryString = EcasUtil.getRequestQueryString(request);

      return EcasUtil
            .getParameterFromRawQueryString("?" + requestQueryString, name);
   }

}
