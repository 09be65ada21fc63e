// Stand-in for the WebLogic API.
package weblogic.management.configuration;

public class LegalHelper {
	private static final String PART = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";

	public static String checkClassName(String className) {
		if (className != null && !className.matches(PART + "(\\." + PART + ")*")) {
			throw new IllegalArgumentException("Illegal class name: " + className);
		}
		return className;
	}
}
