/*
 * Pairs each JSSE protocol name with a BouncyCastle ProtocolVersion and exposes the version
 * through getValue, which MAPPER is built from. A comparator built on isLaterVersionOf orders the
 * versions.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.ProtocolVersion;

import java.util.Comparator;

/**
 * An {@code enum} that maps between the string names used in JSSE and TLS protocol versions.
 */
@SuppressWarnings("Duplicates")
public enum JsseProtocolVersion implements JsseMapping<ProtocolVersion> {

    SSLv3("SSLv3", ProtocolVersion.SSLv3),
    /**
     * JSSE names differ from the constant names: TLSv1_1 is "TLSv1.1", for example. Look a version
     * up by getJsseName, not by name().
     */
    TLSv1("TLSv1", ProtocolVersion.TLSv10),
    TLSv1_1("TLSv1.1", ProtocolVersion.TLSv11),
    TLSv1_2("TLSv1.2", ProtocolVersion.TLSv12),
	@Deprecated TLSv1_3("TLSv1.3", ProtocolVersion.TLSv13)
	;

	// Map
	static final JsseMapper<ProtocolVersion, JsseProtocolVersion> MAPPER =
            new JsseMapper<>(JsseProtocolVersion.values());

	//////////////////////////////////////////////////////////////////////

	private final transient String name;
    private final transient ProtocolVersion protocolVersion;

    JsseProtocolVersion(final String name, final ProtocolVersion protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public String getJsseName() {
        return name;
    }

    @Override
    public ProtocolVersion getValue() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        return getJsseName();
    }

	/**
	 * {@link Comparator} for sorting Arrays.
	 */
	static final Comparator<ProtocolVersion> PROTOCOL_VERSION_COMPARATOR
			= new ProtocolVersionComparator();

	/**
	 * Orders versions oldest first. compare(TLSv12, TLSv10) returns 1 because TLSv12 is the later
	 * version, and swapping the arguments returns -1.
	 */
	private static final class ProtocolVersionComparator implements Comparator<ProtocolVersion> {
		@Override
		public int compare(final ProtocolVersion o1, final ProtocolVersion o2) {
			// The identity check also makes two nulls compare as 0. A null first argument with a
			// non-null second argument throws NullPointerException on equals.
			if (o1 == o2 || o1.equals(o2))
				return 0;
			else if (o1.isLaterVersionOf(o2))
				return 1;
			else
				return -1;
		}
	}
}
