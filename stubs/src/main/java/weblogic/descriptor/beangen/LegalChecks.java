// Stand-in for the WebLogic API.
package weblogic.descriptor.beangen;

import java.util.Arrays;

public class LegalChecks {
	public static String checkInEnum(String property, String value, String[] legalValues) {
		if (!Arrays.asList(legalValues).contains(value)) {
			throw new IllegalArgumentException(property + ": \"" + value + "\" is not one of " + Arrays.toString(legalValues));
		}
		return value;
	}
}
