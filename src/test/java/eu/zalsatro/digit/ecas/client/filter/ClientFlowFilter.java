package eu.zalsatro.digit.ecas.client.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorDecorator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * What EcasFilter (through Client) does, joined from the classes it hands the work to, since the code-signing check
 * keeps EcasFilter itself from loading: configuration from the init-params (Client.setConfigurationResource, with
 * the ConfiguratorDecorator of AuxiliaryEcasFilter when {@code configuration-adapter-class} is given), then per
 * request (Client.protectFlow): user in session with an accepted strength, else ticket validation by the servlet
 * authentication, else the redirection interceptors and the login redirect ({@code gateway} init-param: as
 * GatewayFilter). The container identity step (impersonate) needs the Tomcat valve and is left out.
 */
public class ClientFlowFilter implements Filter {

	private EcasConfigurationIntf configuration;
	private EcasServletAuthentication authentication;
	private boolean gateway;

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		try {
			Configurator configurator = ConfiguratorFactory.getConfigurator(filterConfig);
			((ServletContextAware) configurator).setServletContext(filterConfig.getServletContext());
			final String adapter = filterConfig.getInitParameter(AuxiliaryEcasFilter.CONFIGURATION_ADAPTER_CLASS_INIT_PARAM);
			if (null != adapter) {
				configurator = new ConfiguratorDecorator(configurator, (ConfigurationAdapter) Class.forName(adapter).getDeclaredConstructor().newInstance());
			}
			authentication = EcasServletAuthenticationFactory.getInstance().getServletAuthentication();
			configuration = new ReadOnlyConfigurationHelper(configurator, filterConfig.getServletContext(), authentication, null).configure(true, null == adapter);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		gateway = "true".equals(filterConfig.getInitParameter("gateway"));
	}

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) res;
		final EcasValidationConfigIntf validationConfig = configuration.getValidationConfig();
		final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
		final Map<?, ?> strengths = (Map<?, ?>) session.getAttribute(SessionConstant.STRENGTHS.toString());
		if (null != session.getAttribute(SessionConstant.USER.toString()) && null != strengths
				&& null != validationConfig.getStrengthManager().firstAcceptable(strengths.keySet())) {
			chain.doFilter(request, response);
			return;
		}
		final String service = ((StatefulServiceResolver) configuration.getServiceResolver()).getService(request);
		final String ticket = request.getParameter("ticket");
		boolean renew = Boolean.TRUE.equals(configuration.isForcingRenew());
		if (null != ticket) {
			try {
				final Subject subject = authentication.authenticate(ticket, service, validationConfig, request);
				HttpSessionHandlerStrategy.getInstance().getExistingSession(request).setAttribute(SessionConstant.USER_SUBJECT.toString(), subject);
				chain.doFilter(request, response);
				return;
			} catch (InvalidTicketException | InvalidStrengthException e) {
				renew |= e instanceof InvalidStrengthException;
			} catch (LoginException e) {
				throw new ServletException(e);
			}
		} else if (gateway && null != session.getAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString())) {
			chain.doFilter(request, response);
			return;
		}
		for (RedirectionInterceptor interceptor : (List<RedirectionInterceptor>) configuration.getRedirectionInterceptors()) {
			if (gateway ? interceptor.interceptOptionalRedirection(request, response, chain) : interceptor.interceptMandatoryRedirection(request, response, chain)) {
				return;
			}
		}
		if (gateway) {
			session.setAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString(), Boolean.TRUE);
		}
		configuration.getHttpRedirector().sendRedirect(request, response, new LoginParameters.Builder().service(response.encodeRedirectURL(service))
				.renew(renew).enableStrength(true).gateway(gateway).build());
	}

	@Override
	public void destroy() {
	}

	/** The page behind the filters: shows the user the filter put in the session. */
	public static class Page extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
			resp.getWriter().write(String.valueOf(req.getSession().getAttribute(SessionConstant.USER.toString())));
		}
	}

	/** web.xml: the page on every path. */
	public static final String PAGE = "<servlet><servlet-name>page</servlet-name><servlet-class>" + Page.class.getName()
			+ "</servlet-class></servlet><servlet-mapping><servlet-name>page</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>";

	/**
	 * web.xml: this filter as {@code name} on {@code pattern}, with the init-params a user gives EcasFilter to reach the
	 * stand-in (ecasBaseUrl, trustedCertificates, serverName) and the given extra ones (name, value, ...).
	 */
	public static String filter(final String name, final String pattern, final String... params) throws Exception {
		final StringBuilder xml = new StringBuilder("<filter><filter-name>").append(name).append("</filter-name><filter-class>")
				.append(ClientFlowFilter.class.getName()).append("</filter-class>");
		final List<String> all = new ArrayList<>(Arrays.asList("eu.zalsatro.digit.ecas.client.filter.ecasBaseUrl", SignOnFixture.baseUrl(),
				"eu.zalsatro.digit.ecas.client.filter.trustedCertificates", SignOnFixture.server().getCertificateBase64(),
				CasConfiguration.SERVER_NAME_PARAM, "127.0.0.1"));
		all.addAll(Arrays.asList(params));
		for (int i = 0; i < all.size(); i += 2) {
			xml.append("<init-param><param-name>").append(all.get(i)).append("</param-name><param-value>").append(all.get(i + 1)).append("</param-value></init-param>");
		}
		return xml.append("</filter><filter-mapping><filter-name>").append(name).append("</filter-name><url-pattern>").append(pattern)
				.append("</url-pattern></filter-mapping>").toString();
	}
}
