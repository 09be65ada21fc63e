// Stand-in for the WebLogic API.
package weblogic.descriptor.beangen;

import java.util.Properties;

public class StringHelper {
	public static String objectToString(Properties properties) {
		if (properties == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (String name : properties.stringPropertyNames()) {
			text.append(text.length() == 0 ? "" : ";").append(name).append('=').append(properties.getProperty(name));
		}
		return text.toString();
	}

	public static Properties stringToProperties(String text) {
		if (text == null) {
			return null;
		}
		Properties properties = new Properties();
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (pair.trim().length() > 0) {
				properties.setProperty(eq < 0 ? pair.trim() : pair.substring(0, eq).trim(), eq < 0 ? "" : pair.substring(eq + 1).trim());
			}
		}
		return properties;
	}
}
