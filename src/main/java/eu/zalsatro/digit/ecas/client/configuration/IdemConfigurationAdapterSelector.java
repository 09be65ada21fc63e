package eu.zalsatro.digit.ecas.client.configuration;

import javax.servlet.http.HttpServletRequest;

/**
 * Responsible for always selecting the same {@link ConfigurationAdapter adapter} of <code>IDEM</code>.
 */
public final class IdemConfigurationAdapterSelector implements ConfigurationAdapterSelector {
	public static final IdemConfigurationAdapterSelector INSTANCE = new IdemConfigurationAdapterSelector();
	/**
	 * Ignores the request: every request gets the single shared IDEM adapter.
	 */
	@Override
	public ConfigurationAdapter selectConfigurationAdapter(final HttpServletRequest request) {
		return IdemConfigurationAdapter.INSTANCE;
	}
}
