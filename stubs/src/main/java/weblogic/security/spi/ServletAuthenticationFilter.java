// Stand-in for the WebLogic API.
package weblogic.security.spi;

import javax.servlet.Filter;

public interface ServletAuthenticationFilter {
	Filter[] getServletAuthenticationFilters();
}
