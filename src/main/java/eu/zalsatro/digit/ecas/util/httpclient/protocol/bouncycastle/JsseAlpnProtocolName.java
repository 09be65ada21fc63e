/*
 * Lists ALPN protocol identifiers known to Bouncy Castle, each paired with a readable description,
 * and exposes them through the shared JsseMapping interface. The JSSE name of each constant comes
 * from the ProtocolName itself, not from the description, and toString returns that same name.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.ProtocolName;

/**
 * Application Layer Protocol Negotiation Protocol Names.
 */
public enum JsseAlpnProtocolName implements JsseMapping<ProtocolName> {
    // Constants
    HTTP_1_1("HTTP/1.1", ProtocolName.HTTP_1_1),
    SPDY_1("SPDY/1", ProtocolName.SPDY_1),
    SPDY_2("SPDY/2", ProtocolName.SPDY_2),
    SPDY_3("SPDY/3", ProtocolName.SPDY_3),
    STUN_TURN("Traversal Using Relays around NAT (TURN)", ProtocolName.STUN_TURN),
    STUN_NAT_DISCOVERY("NAT discovery using Session Traversal Utilities for NAT (STUN)", ProtocolName.STUN_NAT_DISCOVERY),
    HTTP_2("HTTP/2 over TLS", ProtocolName.HTTP_2_TLS),
    WEB_RTC("WebRTC Media and Data", ProtocolName.WEBRTC),
    C_WEB_RTC("Confidential WebRTC Media and Data", ProtocolName.WEBRTC_CONFIDENTIAL),
    FTP("FTP", ProtocolName.FTP),
    IMAP("IMAP", ProtocolName.IMAP),
    POP3("POP3", ProtocolName.POP3),
    MANAGE_SIEVE("ManageSieve", ProtocolName.MANAGESIEVE),
    ;


    /**
     * Built from every constant by values(), so each protocol declared above is available to the
     * mapper.
     */
    static final JsseMapper<ProtocolName, JsseAlpnProtocolName> MAPPER = new JsseMapper<ProtocolName, JsseAlpnProtocolName>(values());
    private final transient String jsseName;
    private final transient ProtocolName protocolName;

    /**
     * Readable text only; it plays no part in the JSSE name or the mapped value.
     */
    private final transient String description;


    JsseAlpnProtocolName(final String description, final ProtocolName protocolName) {
        // Derived from the ProtocolName's toString, so the JSSE name follows Bouncy Castle's text
        // for the protocol rather than the description given above.
        this.jsseName = protocolName.toString();
        this.protocolName = protocolName;
        this.description = description;
    }

    /**
     * Gets the description of this JSSE name.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String getJsseName() {
        return jsseName;
    }

    @Override
    public ProtocolName getValue() {
        return protocolName;
    }

    @Override
    public String toString() {
        return getJsseName();
    }

}
