/*
 * Formats a JMX AttributeList as a bracketed, multi-line listing of name="value" pairs, each on
 * its own tab-indented line.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.util.Line;

import java.util.Arrays;

import javax.management.Attribute;
import javax.management.AttributeList;

final class AttributeListHelper {
    private AttributeListHelper() {
    }

    static String toString(final AttributeList attributeList) {
	if (null == attributeList) {
	    // A null list and an empty list both render as "[]".
	    return "[]";
	}
	final int n = attributeList.size();
	if (n == 0) {
	    return "[]";
	}
	final StringBuffer sb = new StringBuffer();
	sb.append('[').append(Line.EOL).append('\t');
	for (int i = 0; i < n; i++) {
	    final Attribute attribute = (Attribute) attributeList.get(i);
	    sb.append(attribute.getName()).append("=\"");
	    Object value = attribute.getValue();
	    if (null != value) {
		// Object arrays go through Arrays.asList, so their elements are printed rather than the
		// array's identity.
		if (value.getClass().isArray()) {
		    value = Arrays.asList((Object[]) value);
		}
		sb.append(value);
	    }
	    sb.append('\"');
	    // Breaking before the separator keeps a trailing comma off the last entry.
	    if (i + 1 == n) {
		break;
	    }
	    sb.append(',').append(Line.EOL).append('\t');
	}
	return sb.append(Line.EOL).append(']').toString();
    }
}
