// Stand-in for the WebLogic API.
package weblogic.security.spi;

public interface SecurityServices {
}
