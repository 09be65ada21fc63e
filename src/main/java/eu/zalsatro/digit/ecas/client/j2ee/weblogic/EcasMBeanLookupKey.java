/*
 * Non-instantiable holder exposing the V2 MBean interface class constant as KEY.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

final class EcasMBeanLookupKey {
	static final EcasMBeanAttribute KEY = EcasMBeanAttribute.ECAS_IDENTITY_ASSERTER_V2_INTERFACE_CLASS;

	private EcasMBeanLookupKey() {
		
	}
}
