package eu.zalsatro.digit.java.utils;

import java.util.Properties;

/**
 * Expands property references in values.
 */
public final class PropertyHelper {

	private PropertyHelper() {
	}

	/**
	 * Replace each ${name} in the value by the property of that name, or else by the system
	 * property of that name. A null value gives null.
	 *
	 * @param value The value to expand
	 * @param props The properties the references are read from
	 * @throws PropertyHelperException When a reference is not closed or names no property
	 */
	public static String replaceProperties(String value, Properties props) throws PropertyHelperException {
		if (value == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = value.indexOf("${", pos)) >= 0) {
			int end = value.indexOf('}', start);
			if (end < 0) {
				throw new PropertyHelperException("Syntax error in property [" + value + "]");
			}
			String name = value.substring(start + 2, end);
			String replacement = props.getProperty(name, name.length() == 0 ? null : System.getProperty(name));
			if (replacement == null) {
				throw new PropertyHelperException("Property [" + name + "] is not set");
			}
			buf.append(value, pos, start).append(replacement);
			pos = end + 1;
		}
		return buf.append(value.substring(pos)).toString();
	}
}
