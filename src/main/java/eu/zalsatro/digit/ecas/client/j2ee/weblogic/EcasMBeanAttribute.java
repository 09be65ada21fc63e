/*
 * Fixed set of three constants holding the class names of the ECAS identity asserter provider and
 * MBean types. Each deserialised copy resolves back to its singleton.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;
import eu.zalsatro.digit.ecas.client.constants.Constant;

import java.io.ObjectStreamException;
import java.io.Serializable;

final class EcasMBeanAttribute extends AbstractConstant implements Constant, Serializable {
	private static final long serialVersionUID = 8976448774604391305L;
	static final EcasMBeanAttribute ECAS_IDENTITY_ASSERTER_PROVIDER_CLASS = new EcasMBeanAttribute("eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserter");
	static final EcasMBeanAttribute ECAS_IDENTITY_ASSERTER_V2_PROVIDER_CLASS = new EcasMBeanAttribute("eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2ProviderImpl");
	static final EcasMBeanAttribute ECAS_IDENTITY_ASSERTER_V2_INTERFACE_CLASS = new EcasMBeanAttribute("eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2MBean");

	EcasMBeanAttribute(final String name) {
		super(name);
	}

	/**
	 * The ordinal of this instance in VALUES.
	 */
	private static int nextOrdinal = 0;
	/**
	 * Constants are built before the reset above, so they take ordinals 0, 1 and 2, matching their
	 * VALUES positions; the V2 interface constant has ordinal 2.
	 */
	private final int ordinal = nextOrdinal++;
	private static final EcasMBeanAttribute[] VALUES = {ECAS_IDENTITY_ASSERTER_PROVIDER_CLASS,
		ECAS_IDENTITY_ASSERTER_V2_PROVIDER_CLASS, ECAS_IDENTITY_ASSERTER_V2_INTERFACE_CLASS};

	/**
	 * Returns the canonical constant in place of the deserialised copy, so identity comparisons
	 * still hold.
	 */
	Object readResolve() throws ObjectStreamException {
		return VALUES[ordinal]; // resolve the ordinal to its singleton
	}


}
