// Stand-in for the WebLogic API.
package weblogic;

public class version {
	public static String getReleaseBuildVersion() {
		return version.class.getPackage().getImplementationVersion();
	}
}
