// Stand-in for the WebLogic API.
package weblogic.descriptor.internal;

public interface SchemaHelper {
	String getElementName(int propIndex);
}
