// Stand-in for the WebLogic API.
package weblogic.descriptor;

public interface Descriptor {
}
