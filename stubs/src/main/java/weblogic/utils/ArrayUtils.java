// Stand-in for the WebLogic API.
package weblogic.utils;

import java.util.Arrays;

public class ArrayUtils {
	public static String[] copyAndSort(String[] array) {
		if (array == null) {
			return null;
		}
		String[] copy = array.clone();
		Arrays.sort(copy);
		return copy;
	}
}
