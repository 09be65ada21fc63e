package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.EcasURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.httpclient.WebLogicSecureURL;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Supplies WebLogic-based secure URLs when the "UseWebLogicHttpHandler" system property is "true"
 * and WebLogic's HTTPS connection class can be loaded. Otherwise isAvailable reports false.
 */
final class WebLogicSecureURLInstantiator implements SecureURLInstantiator {

	public static final String USE_WEBLOGIC_HTTP_HANDLER_SYSTEM_PROPERTY = "UseWebLogicHttpHandler";

	/**
	 * Read once at class initialization inside doPrivileged; any value other than a
	 * case-insensitive "true" counts as false.
	 */
	private static final boolean USE_WEBLOGIC_HTTP_HANDLER = AccessController.doPrivileged(new PrivilegedAction<Boolean> () {
		@Override
		public Boolean run() {
			return Boolean.valueOf(System.getProperty(USE_WEBLOGIC_HTTP_HANDLER_SYSTEM_PROPERTY, "false"));
		}
	}).booleanValue();

	public boolean isAvailable() {
		if (USE_WEBLOGIC_HTTP_HANDLER) {
			try {
				//Need to use SecureURLFactory.class.getClassLoader()
				Class.forName ("weblogic.net.http.HttpsURLConnection", true, SecureURLFactory.class.getClassLoader());
				return true;
			} catch (final ClassNotFoundException ignore) {
				return false;
			}
		} else {
			return false;
		}
	}

	public SecureURLIntf newSecureURL(final SecureURLConfigIntf config) {
		// The config must also be an EcasURLConfigIntf, or this cast throws ClassCastException.
		final EcasURLConfigIntf ecasConfig = (EcasURLConfigIntf) config;
		// The configured connection timeout is passed for two consecutive parameters.
		return new WebLogicSecureURL(config.getMaxConnections(),
				config.isStrictSSLHostnameVerificationEnforced(),
				config.getConnectionTimeout(),
				config.getConnectionTimeout(),
				ecasConfig.getEcasHostname(),
				ecasConfig.getEcasPort(),
				ecasConfig.getTrustedCertificates());
	}
}
