// Stand-in for the WebLogic API.
package weblogic.servlet;

public class SessionCreationException extends RuntimeException {
}
