/*
 * Looks up one named attribute on the object that a subclass supplies, matching names without
 * regard to case. If that object is a JMX AttributeList, its entries are scanned directly.
 * Otherwise it is treated as a JavaBean, and the matching property's getter is invoked through
 * reflection. A null object, or no matching name, gives null.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import javax.management.Attribute;
import javax.management.AttributeList;

public abstract class AbstractMBeanAccessorHelper {
    /**
     * Called anew on each getAttributeValue call, so every lookup sees the object current at that
     * moment.
     */
    protected abstract Object getEcasIdentityAsserterMBean();
    
    /**
     * Returns the value of the specified MBean attribute
     * 
     * @param mbeanAttributeName
     *            the name of the attribute
     */
    public Object getAttributeValue(final String mbeanAttributeName)
        throws IntrospectionException, InvocationTargetException, IllegalAccessException {
	final Object identityAsserter = getEcasIdentityAsserterMBean();
	if (null != identityAsserter) {
	    if (identityAsserter instanceof AttributeList) {
			final AttributeList attributeList = (AttributeList) identityAsserter;
			final int n = attributeList.size();
			for (int i = 0; i < n; i++) {
			    final Attribute attribute = (Attribute) attributeList.get(i);
			    // The first match wins; e.g. asking for "excludedcontextpaths" finds an attribute
			    // named "excludedContextPaths".
			    if (mbeanAttributeName.equalsIgnoreCase(attribute.getName())) {
				return attribute.getValue();
			    }
			}
			// A list without the name gives null here, with no fallback to bean introspection.
			return null;
	    }
	    final PropertyDescriptor[] propertyDescriptors = Introspector.getBeanInfo(identityAsserter.getClass()).getPropertyDescriptors();
	    for (int i = 0; i < propertyDescriptors.length; i++) {
			final String name = propertyDescriptors[i].getName();
			if (mbeanAttributeName.equalsIgnoreCase(name)) {
			    // The getter is called with no arguments, and anything it throws arrives wrapped
			    // in InvocationTargetException.
			    return propertyDescriptors[i].getReadMethod().invoke(identityAsserter, ArraysUtil.EMPTY_OBJECT_ARRAY);
			}
	    }
	    return null;
	}
	return null;
    }
    

}
