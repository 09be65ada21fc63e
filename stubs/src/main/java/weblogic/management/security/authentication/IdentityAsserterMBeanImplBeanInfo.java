// Stand-in for the WebLogic API.
package weblogic.management.security.authentication;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Map;

public class IdentityAsserterMBeanImplBeanInfo extends SimpleBeanInfo {
	protected boolean readOnly;

	public IdentityAsserterMBeanImplBeanInfo() throws IntrospectionException {
	}

	public IdentityAsserterMBeanImplBeanInfo(boolean readOnly, String targetVersion) throws IntrospectionException {
		this.readOnly = readOnly;
	}

	protected static void setPropertyDescriptorDefault(PropertyDescriptor descriptor, Object value) {
		descriptor.setValue("default", value);
	}

	/**
	 * Adds nothing here; WebLogic's generated BeanInfo fills the map with property descriptors.
	 */
	protected void buildPropertyDescriptors(Map descriptors) throws IntrospectionException {
	}

	protected void buildMethodDescriptors(Map descriptors) throws IntrospectionException, NoSuchMethodException {
	}
}
