package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This {@link StatefulServiceResolver} initially determines the service
 * the default way. Then if the init-parameters 
 * regExpServiceResolver.regexp and regExpServiceResolver.replacement are given
 * we modify the determined target-URL accordingly.
 */
public final class RegExpServiceResolver extends AbstractStatefulServiceResolver implements ServiceResolver, StatefulServiceResolver, ConfigurationDependent, Serializable {

	/** Name of the extra parameter for specifying the regular-expression. */
	public static final String REGEXP_PARAM_KEY = "regExpServiceResolver.regexp";
	/** Name of the extra parameter for specifying the replacement-string. */
	public static final String REPLACEMENT_PARAM_KEY = "regExpServiceResolver.replacement";

	private volatile Pattern pattern;
	private volatile String replacement;

	@Override
	public void setConfiguration(EcasConfigurationIntf configuration) {
		super.setConfiguration(configuration);
		final Map params = configuration.getParams();
		final String value = (String) params.get(REGEXP_PARAM_KEY);
		replacement = (String) params.get(REPLACEMENT_PARAM_KEY);
		if (null != value) {
			pattern = Pattern.compile(value);
		}
	}

	@Override
	public String getService(final HttpServletRequest request) {
		String service = super.getService(request);
		if (null != pattern && null != replacement) {
			final Matcher matcher = pattern.matcher(service);
			service = matcher.replaceAll(replacement);
		}
		return service;
	}

}
