/*
 * Defines a closed set of proxy granting protocol constants, each flagged as supported or not, and
 * resolves them by name or after deserialization. Construction numbers each constant in
 * declaration order, and VALUES holds the same order so readResolve can swap a deserialized copy
 * for the matching shared instance. fromString looks names up case-insensitively, but only among
 * supported constants.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Strongly-typed reference to proxy granting protocols
 */
public final class ProxyGrantingProtocol extends AbstractConstant implements Constant, Serializable {

	private static final long serialVersionUID = 4012403254141554893L;

    public static final ProxyGrantingProtocol PGT_URL = new ProxyGrantingProtocol("PGT_URL", true);
    public static final ProxyGrantingProtocol CLIENT_CERT = new ProxyGrantingProtocol("CLIENT_CERT", true);
    public static final ProxyGrantingProtocol DESKTOP = new ProxyGrantingProtocol("DESKTOP", true);
    /**
     * Marked unsupported, so fromString never returns it, though readResolve still can.
     */
    public static final ProxyGrantingProtocol UNSUPPORTED_PROTOCOL = new ProxyGrantingProtocol("UNSUPPORTED", false);

    /**
     * Transient, so a deserialized copy holds false; the correct flag comes back through
     * readResolve returning the VALUES entry.
     */
    private final transient boolean supported;
    
    private ProxyGrantingProtocol(final String name, boolean supported) {
        super(name);
        this.supported = supported;
    }

    private static int nextOrdinal = 0;

    private final int ordinal = nextOrdinal++;


    private static final ProxyGrantingProtocol[] VALUES = {
        PGT_URL, CLIENT_CERT, DESKTOP, UNSUPPORTED_PROTOCOL
    };


    @Override
	Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal]; // Canonicalize
    }

    // only supported protocols can be looked up by name
    private static final Map FROM_STRING;
    static {
        final Map values = new HashMap(VALUES.length);
        for (int i = 0; i < VALUES.length; i++) {
            if(VALUES[i].supported) {
                values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
            }
        }
        FROM_STRING = Collections.unmodifiableMap(values);
    }
    
    
    public static ProxyGrantingProtocol fromString(final String value) {
        // Trims and upper-cases with an English locale, so " desktop " finds DESKTOP; a null value
        // throws NullPointerException.
        final ProxyGrantingProtocol result = (ProxyGrantingProtocol) FROM_STRING.get(value.trim().toUpperCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        throw new IllegalArgumentException("\"" + value
            + "\" is not a legal ProxyGrantingProtocol value -- legal values are: " + FROM_STRING.keySet());
    }

}
