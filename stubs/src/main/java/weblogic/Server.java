// Stand-in for the WebLogic API.
package weblogic;

public class Server {
}
