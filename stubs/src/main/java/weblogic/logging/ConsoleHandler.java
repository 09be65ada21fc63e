// Stand-in for the WebLogic API.
package weblogic.logging;

public class ConsoleHandler extends java.util.logging.ConsoleHandler {
}
