/*
 * Builds the login redirection URL by adding the service and optional login parameters as
 * query-string pairs to the configured login URL. The service pair is always written, with its
 * value percent-encoded. Renew, accepted strengths and gateway are added only when their TRUE
 * markers are present. Locale, time zone and domain are added only when a parameter of that class
 * is found. The parameter classes are resolved by name through classForName and cached in static
 * fields, and an encoding failure is rethrown as an unchecked IllegalStateException.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class QueryStringLocationEngine extends AbstractLocationEngine implements LocationEngine, Serializable {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 5584014502745763273L;
	
	/**
	 * These four static fields cache the Class objects of the LoginParameter nested types, each
	 * one filled on its first lookup in engineGetRedirectionUrl.
	 */
	static Class serviceClass;
	static Class localeClass;
	static Class timeZoneClass;
	static Class domainClass;

	/**
	 * Engine based on query string URL construction
	 * 
	 * @see AbstractLocationEngine#engineGetRedirectionUrl(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, LoginParameters)
	 */
	public String engineGetRedirectionUrl(final HttpServletRequest request,
			final HttpServletResponse response, final LoginParameters loginParameters)
			throws IOException {

		final StringBuffer url = new StringBuffer();
		final String loginUrl = getConfiguration().getLoginUrl();
		// When the login URL already carries a query string, the first pair is joined with '&', so
		// "/cas/login?lang=en" continues as "/cas/login?lang=en&" followed by the service key.
		final char delim = (loginUrl.indexOf('?') != -1 ? '&' : '?');
		url.append(loginUrl);

		// Because the service pair is written first and unconditionally, every later pair can
		// safely begin with '&'.
		url.append(delim).append(RequestConstant.SERVICE.toString());

		try {			
			// The conditional assigns the resolved class to serviceClass on first use, so later
			// calls skip Class.forName.
			final LoginParameter.Service serviceOption = (LoginParameter.Service) loginParameters.get(serviceClass == null ? (serviceClass=classForName("eu.zalsatro.digit.ecas.client.http.LoginParameter$Service")) : serviceClass);
			url.append('=').append(
					RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(serviceOption
							.getService()));

			if (loginParameters.contains(LoginParameter.Renew.TRUE)) {
				url.append('&').append(RequestConstant.RENEW.toString()). //$NON-NLS-1$
				append("=true"); //$NON-NLS-1$
			}
			if (loginParameters.contains(LoginParameter.EnableStrength.TRUE)) {
				url.append('&').append(
						RequestConstant.ACCEPT_STRENGTHS.toString()).append(
						'=');

				// The accepted strengths come as a comma-separated string from the validation
				// config's strength manager and are appended without the percent codec.
				url.append(this.getEcasValidationConfig().getStrengthManager()
						.getAcceptedStrengthsAsCSVString());
			}
			if (loginParameters.contains(LoginParameter.Gateway.TRUE)) {
				url.append('&').append(RequestConstant.GATEWAY.toString()). //$NON-NLS-1$
				append("=true"); //$NON-NLS-1$
			}
			final LoginParameter.LocaleParameter localeOption = (LoginParameter.LocaleParameter) loginParameters.get(localeClass == null ? (localeClass=classForName("eu.zalsatro.digit.ecas.client.http.LoginParameter$LocaleParameter")) : localeClass);
			if (null != localeOption) {
				url.append('&').append(RequestConstant.LOCALE.toString()).
				    append('=').
					append(RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(localeOption.getLocale().toString()));
			}
			final LoginParameter.TimeZoneParameter timeZoneOption = (LoginParameter.TimeZoneParameter) loginParameters.get(timeZoneClass == null ? (timeZoneClass=classForName("eu.zalsatro.digit.ecas.client.http.LoginParameter$TimeZoneParameter")) : timeZoneClass);
			if (null != timeZoneOption) {
				url.append('&').append(RequestConstant.TIME_ZONE.toString()).
			        append('=').
					append(RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(timeZoneOption.getTimeZone().getID()));
			}
			final LoginParameter.DomainParameter domainOption = (LoginParameter.DomainParameter) loginParameters.get(domainClass == null ? (domainClass=classForName("eu.zalsatro.digit.ecas.client.http.LoginParameter$DomainParameter")) : domainClass);
			if (null != domainOption) {
				url.append('&').append(RequestConstant.DOMAIN.toString()).
			        append('=').
					append(RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(domainOption.getDomain().toString()));
			}
				
		} catch (final UnsupportedEncodingException uee) {
			// The encoding failure becomes an unchecked exception, and ExceptionVersion.initCause
			// attaches the original exception as its cause.
			IllegalStateException ex = new IllegalStateException(uee.toString());
			ExceptionVersion.initCause(ex, uee);
			throw ex;
		}

		return url.toString();
	}
	
	/**
	 * Converts a string to Class instance, relies on the Class.forName method. Throws
	 * an unchecked NoClassDefFoundError if the class is not there.
	 */
	static Class classForName(final String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class surfaces as an error carrying the ClassNotFoundException message, so
			// callers need no checked handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
