/*
 * A read-only view of the settings for opening connections to ECAS: a connection timeout, a
 * connection limit and whether strict SSL hostname checking applies.
 */
package eu.zalsatro.digit.ecas.util;

/**
 * SecureURLFactory keys its cache on this type, so the cache hits only for configs equal under the
 * implementation's equals and hashCode.
 */
public interface SecureURLConfigIntf {
	
	/**
	 * Gets the value of connection timeout to use to access ECAS.
	 *
	 * @return the connection timeout to be used
	 */
	int getConnectionTimeout();

	/**
	 * Gets the value of maximum connections to use to access ECAS.
	 *
	 * @return the maximum connections to be opened with ECAS
	 */
	int getMaxConnections();
	
	/**
	 * Determines if we should enforce strict SSL Hostname verification. When this is set to
	 * true, connections to ECAS SSL instances will fail if the configured ECAS hostname does not match
	 * the subject of the ECAS SSL server certificate.
	 *
	 * @return true if strict SSL hostname verification is enforced
	 */
	boolean isStrictSSLHostnameVerificationEnforced();


}
