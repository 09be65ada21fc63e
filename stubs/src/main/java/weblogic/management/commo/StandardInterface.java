// Stand-in for the WebLogic API.
package weblogic.management.commo;

public interface StandardInterface {
}
