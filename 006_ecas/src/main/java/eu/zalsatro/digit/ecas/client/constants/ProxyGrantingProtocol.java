package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ECAS Proxy Granting Protocol.
 * <br>
 * The supported proxy granting protocols are: <code>PGT_URL</code>, <code>CLIENT_CERT</code>, <code>DESKTOP</code>.
 *
 */
public final class ProxyGrantingProtocol
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Changing this value breaks deserialization of instances written under the old value.
     */
    private static final long serialVersionUID = 4012403254141554893L;

    /**
     * HTTP POST of ticket & PGT used to access callback URL.
     */
    public static final ProxyGrantingProtocol PGT_URL =
            new ProxyGrantingProtocol("PGT_URL", true);

    /**
     * x.509 client certificate
     * <br>(include assurance level implied by client cert)
     */
    public static final ProxyGrantingProtocol CLIENT_CERT =
            new ProxyGrantingProtocol("CLIENT_CERT", true);

    /**
     * Synchronous desktop (HTTP forward).
     * <br>(include assurance level implied by desktop)
     */
    public static final ProxyGrantingProtocol DESKTOP =
            new ProxyGrantingProtocol("DESKTOP", true);

    /**
     * Unsupported proxy granting protocol, because
     * unknown (future extension) or server does not support (i.e. old version).
     */
    public static final ProxyGrantingProtocol UNSUPPORTED_PROTOCOL =
            new ProxyGrantingProtocol("UNSUPPORTED", false);

    /**
     * Not serialized. A deserialized copy holds false until readResolve swaps in the declared
     * constant.
     */
    private final transient boolean supported;

    private ProxyGrantingProtocol(String name, boolean supported)
    {
        super(name);
        this.supported = supported;
    }

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * Declaration order gives PGT_URL 0, CLIENT_CERT 1, DESKTOP 2 and UNSUPPORTED_PROTOCOL 3.
     */
    private final int ordinal = nextOrdinal++;
    private static final ProxyGrantingProtocol[] VALUES =
            {
                    PGT_URL, CLIENT_CERT, DESKTOP, UNSUPPORTED_PROTOCOL
            };

    private static final Map FROM_STRING;
    static
    {
        final Map values = new HashMap(VALUES.length);
        for (int i = 0; i < VALUES.length; i++)
        {
            // Only supported protocols are keyed, so fromString rejects "UNSUPPORTED" in any case.
            // UNSUPPORTED_PROTOCOL still deserializes through readResolve.
            if (VALUES[i].supported)
            {
                // Keys are upper-cased here and input is upper-cased in fromString, so both sides
                // must fold case the same way.
                final String key = VALUES[i].toString().toUpperCase();
                values.put(key, VALUES[i]);
            }
        }
        FROM_STRING = Collections.unmodifiableMap(values);
    }

    /**
     * Override deserialization to ensure serial ProxyGrantingProtocol uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        return VALUES[ordinal];
    }

    // standard access API

    /**
     * Returns the <code>ProxyGrantingProtocol</code> corresponding to the specified string value,
     * or throws <code>IllegalArgumentException</code> if there is no corresponding supported value.
     * <p>
     * Acceptable string values are upper-lower agnostic for supported values:
     * <ul>
     * <li><code>PGT_URL</code> => PGT_URL
     * <li><code>CLIENT_CERT</code> => CLIENT_CERT
     * <li><code>DESKTOP</code> => DESKTOP
     * </ul>
     *
     * @param s A case-insensitive string value corresponding to an ProxyGrantingProtocol; that is,
     *          PGT_URL, CLIENT_CERT, DESKTOP.
     * @return The corresponding ProxyGrantingProtocol.
     * @throws IllegalArgumentException if the specified string value is not recognized.
     */
    public static ProxyGrantingProtocol fromString(String s)
    {
        // Null input throws NullPointerException. Surrounding spaces and case are ignored, so "
        // desktop " finds DESKTOP.
        final ProxyGrantingProtocol result =
                (ProxyGrantingProtocol) FROM_STRING.get(s.trim().toUpperCase());
        if (null != result)
        {
            return result;
        }
        throw new IllegalArgumentException('"' + s +
                "\" is not a legal ProxyGrantingProtocol value -- legal values are: " + FROM_STRING.keySet());
    }
}
