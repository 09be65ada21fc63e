// Stand-in for the WebLogic API.
package weblogic;

public class Home {
	public static String getPath() {
		return System.getProperty("weblogic.home");
	}
}
