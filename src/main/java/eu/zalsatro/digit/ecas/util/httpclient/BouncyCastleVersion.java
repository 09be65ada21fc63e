/*
 * Reads the bundled BouncyCastle provider's version once, when the class loads, and builds the
 * user agent flavour text from it.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

final class  BouncyCastleVersion {
    private BouncyCastleVersion() {
    }

    static final double VERSION = new BouncyCastleProvider().getVersion();

    static final String USER_AGENT_FLAVOUR = "sun.net.www+bouncycastle-" + VERSION;
}
