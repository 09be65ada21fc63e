/*
 * Type-safe enumeration of the common strategy names. Each constant is built from the key fragment
 * that the resolver later reads back through getName, such as 'port' in 'port.tomcat'. Instances
 * are canonical, so they can be compared by identity even after serialisation.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Lists the available common strategies, without taking into account the available versions. Details about the
 * versions available for these strategies can be found in the configuration files.
 */
public final class CommonStrategyName extends AbstractConstant implements StrategyName, Serializable {

    private static final long serialVersionUID = 1770411468893866416L;

    public static final CommonStrategyName LOGGING = new CommonStrategyName("logging");

    public static final CommonStrategyName SERVLET_CONTEXT = new CommonStrategyName("context");

    public static final CommonStrategyName SERVER_PORT = new CommonStrategyName("port");

    public static final CommonStrategyName SERVER_NAME = new CommonStrategyName("serverName");

    /**
     * The secure URL strategy can handle SSL connections.
     */
    public static final CommonStrategyName SECURE_URL = new CommonStrategyName("secureURL");

    public static final CommonStrategyName HTTP_SESSION_HANDLER = new CommonStrategyName("httpSessionHandler");

    public static final CommonStrategyName CONTAINER = new CommonStrategyName("container");

    public static final CommonStrategyName SSL_PORT = new CommonStrategyName("sslPort");

    /**
     * Hidden constructor.
     *
     * @param name
     */
    private CommonStrategyName(String name) {
        super(name);
    }

    /** Implementation of type-safe enum. */
    private static int nextOrdinal = 0;
    /**
     * The constants are built in declaration order before nextOrdinal's own initialiser runs, so
     * they receive 0 to 7, matching their index in VALUES. A new constant must therefore be
     * appended to VALUES at the same position.
     */
    private final int ordinal = nextOrdinal++;

    private static final CommonStrategyName[] VALUES =
            { LOGGING, SERVLET_CONTEXT, SERVER_PORT, SERVER_NAME, SECURE_URL, HTTP_SESSION_HANDLER, CONTAINER, SSL_PORT };

    /**
     * Deserialisation restores ordinal from the stream, and this maps it back to the shared
     * constant so identity comparison still works after a round trip.
     */
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];  // Canonicalize
    }

}
