// Stand-in for the WebLogic API.
package weblogic.descriptor.internal;

public class Munger {
	public interface SchemaHelper {
	}
}
