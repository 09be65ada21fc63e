/*
 * Checks MetaFilter, which runs a wrapped filter only on requests whose URL matches its include
 * patterns or misses its exclude patterns. The web app chains two MetaFilters, inc and exc, each
 * wrapping Mark, which appends the name it was initialised under to a request attribute. Marks
 * prints that attribute, so each response shows which wrappers ran and in what order. The same
 * expectations are checked under two pairs of cache strategies, and separate tests cover settings
 * that must make init fail and URLs that carry path parameters.
 */
package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 2: a filter applied to chosen URL patterns only. Two MetaFilters in web.xml wrap a marking filter, one with
 * include patterns (also on included resources), one with exclude patterns, under each cache strategy.
 */
public class MetaFilterTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";

	@Test
	public void wrappedFilterRunsOnMatchingUrlsOnly() throws Exception {
		// Each pair gives the cache strategy of inc and then of exc. inc also gets a cache size of
		// 1, and the two repeated URLs at the end of the list check that later lookups give the
		// same answers.
		for (String[] strategies : new String[][] {{"LRU", "ALL"}, {"SOFT", "NONE"}}) {
			// inc is mapped for REQUEST and INCLUDE dispatches, so it also sees the include done
			// by Page; exc, with no dispatcher listed, sees plain requests only.
			try (WebAppFixture app = WebAppFixture.start(metaFilter("inc", "url-pattern-include1", "/secure/*", "url-pattern-include2", "*.do", "cacheStrategy", strategies[0], "cacheSize", "1")
					+ "<filter-mapping><filter-name>inc</filter-name><url-pattern>/*</url-pattern><dispatcher>REQUEST</dispatcher><dispatcher>INCLUDE</dispatcher></filter-mapping>"
					+ metaFilter("exc", "url-pattern-exclude1", "/public/*", "url-pattern-exclude2", "/page", "cacheStrategy", strategies[1])
					+ "<filter-mapping><filter-name>exc</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
					+ servlet("marks", Marks.class, "/") + servlet("page", Page.class, "/page"))) {
				final String[][] expected = {{"/secure/a", "inc,exc"}, {"/x.do", "inc,exc"}, {"/public/b", ""}, {"/public/c.do", "inc"}, {"/other", "exc"},
						{"/page", "inc"}, {"/secure/a", "inc,exc"}, {"/public/b", ""}};
				for (String[] e : expected) {
					assertEquals(strategies[0] + ' ' + e[0], e[1], SignOnFixture.read(app.get(e[0], null).getInputStream()));
				}
			}
		}
	}

	@Test
	public void badSettingsStopTheFilter() throws Exception {
		// Each case must make init throw ServletException: no wrapped class, an unknown strategy,
		// a zero cache size, and a size that is not a number.
		for (String[] params : new String[][] {{}, {"wrapped-filter-class", Mark.class.getName(), "cacheStrategy", "MRU"},
				{"wrapped-filter-class", Mark.class.getName(), "cacheSize", "0"}, {"wrapped-filter-class", Mark.class.getName(), "cacheSize", "ten"}}) {
			try {
				new MetaFilter().init(config(params));
				fail(String.join(" ", params));
			} catch (ServletException expected) {
			}
		}
	}

	/** The wrapped filter: marks the request with the name of the MetaFilter it runs under. */
	public static class Mark implements Filter {
		private String name;

		@Override
		public void init(final FilterConfig filterConfig) {
			// The expected marks show this name is that of the enclosing MetaFilter, inc or exc.
			name = filterConfig.getFilterName();
		}

		@Override
		public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
			final Object marks = req.getAttribute("marks");
			// Appending with a comma lists the filters in the order they ran, for example inc,exc.
			req.setAttribute("marks", null == marks ? name : marks + "," + name);
			chain.doFilter(req, res);
		}
	}

	public static class Marks extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
			final Object marks = req.getAttribute("marks");
			// Prints an empty string when no wrapped filter ran.
			res.getWriter().print(null == marks ? "" : marks);
		}
	}

	public static class Page extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
			// Includes a path that only inc matches, so any mark on /page comes from the INCLUDE
			// dispatch.
			req.getRequestDispatcher("/secure/fragment").include(req, res);
		}
	}

	private static String metaFilter(final String name, final String... params) {
		// Every generated MetaFilter wraps Mark. The remaining arguments are name/value pairs,
		// added as init params with the client prefix.
		final StringBuilder s = new StringBuilder("<filter><filter-name>").append(name).append("</filter-name><filter-class>").append(MetaFilter.class.getName())
				.append("</filter-class>").append(param("wrapped-filter-class", Mark.class.getName()));
		for (int i = 0; i < params.length; i += 2) {
			s.append(param(params[i], params[i + 1]));
		}
		return s.append("</filter>").toString();
	}

	private static String param(final String name, final String value) {
		return "<init-param><param-name>" + E + name + "</param-name><param-value>" + value + "</param-value></init-param>";
	}

	private static String servlet(final String name, final Class<?> type, final String pattern) {
		return "<servlet><servlet-name>" + name + "</servlet-name><servlet-class>" + type.getName() + "</servlet-class></servlet><servlet-mapping><servlet-name>"
				+ name + "</servlet-name><url-pattern>" + pattern + "</url-pattern></servlet-mapping>";
	}

	/**
	 * Keys get the same prefix as the ones in web.xml. The FilterConfig returns a null servlet
	 * context, so these init checks rest on the settings alone.
	 */
	private static FilterConfig config(final String... params) {
		final Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(E + params[i], params[i + 1]);
		}
		return new FilterConfig() {
			public String getFilterName() {
				return "meta";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(final String name) {
				return map.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(map.keySet());
			}
		};
	}

	@Test
	public void pathParametersDoNotHideAMatchingUrl() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(metaFilter("inc", "url-pattern-include1", "/secure/*", "url-pattern-include2", "*.do", "cacheStrategy", "NONE")
				+ "<filter-mapping><filter-name>inc</filter-name><url-pattern>/*</url-pattern></filter-mapping>" + servlet("marks", Marks.class, "/"))) {
			for (String path : new String[] {"/x.do;jsessionid=ABC", "/secure;v=1/a"}) {
				assertEquals(path, "inc", SignOnFixture.read(app.get(path, null).getInputStream()));
			}
		}
	}
}
