// Stand-in for the WebLogic API.
package weblogic.security.SSL;

public abstract class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {
}
