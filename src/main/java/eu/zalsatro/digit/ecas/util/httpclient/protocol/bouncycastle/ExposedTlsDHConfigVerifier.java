package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import org.bouncycastle.tls.DefaultTlsDHGroupVerifier;
import org.bouncycastle.tls.NamedGroup;
import org.bouncycastle.tls.crypto.DHGroup;
import org.bouncycastle.tls.crypto.DHStandardGroups;
import org.bouncycastle.tls.crypto.TlsDHConfig;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

/**
 * This class verifies whether the given Diffie–Hellman group, selected by
 * the TLS server, is a trusted group.
 * <p>
 * The <b>default</b> trusted group list includes:
 * <br>- the RFC 7919 "Finite Field Diffie-Hellman Ephemeral Parameters" groups
 * <br>- the RFC 3526 "More Modular Exponential (MODP) Diffie-Hellman groups"
 * <p>
 * The {@link #webgate_2048 WebGate‐2048} HEX Safe-Prime group is also accepted if the
 * {@link SystemProperty#ALLOW_LEGACY_CIPHER_SUITES} system property is set to {@code true}.
 * <p>
 * Named groups are accepted when they refer to a specific finite field; explicit groups must be
 * found among the trusted groups. Groups whose prime modulus is shorter than the minimum number of
 * bits (2048 with the default constructor) are refused.
 *
 * @see DefaultTlsDHGroupVerifier
 */
public final class ExposedTlsDHConfigVerifier extends DefaultTlsDHGroupVerifier {

    /**
     * Shared by every instance built with the default constructor. LEGACY_GROUPS ends up a
     * superset of DEFAULT_GROUPS, since every common group goes into both.
     */
    private static final Vector<DHGroup> DEFAULT_GROUPS = new Vector<>();
    private static final Vector<DHGroup> LEGACY_GROUPS = new Vector<>();

    /**
     * Generator and prime of the WebGate-2048 group as hex strings. They must stay declared above
     * webgate_2048 so they are set before fromPG reads them.
     */
    private static final String webgate_2048_g = "02";
    /**
     * This must stay declared above the static block. Initializers run in textual order, so moving
     * it below would make addLegacyGroup add a null group.
     */
    private static final String webgate_2048_p =
            "F64257B7087F081772A2BAD6A942F305E8F95311394FB6F16EB94B3820DA01A75"
            + "6A314E98F4055F3D007C6CB43A994ADF74C648649F80C83BD65E917D4A1D350F"
            + "8F5595FDC76524F3D3D8DDBCE99E1579259CDFDB8AE744FC5FC76BC83C54730"
            + "61CE7CC966FF15F9BBFD915EC701AAD35B9E8DA0A5723AD41AF0BF4600582BE5"
            + "F488FD584E49DBCD20B49DE49107366B336C380D451D0F7C88B31C7C5B2D8EF6"
            + "F3C923C043F0A55B188D8EBB558CB85D38D334FD7C175743A31D186CDE33212C"
            + "B52AFF3CE1B1294018118D7C84A70A72D686C40319C807297ACA950CD9969FAB"
            + "D00A509B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E9320B3B";
    /**
     * WebGate‐2048 HEX Safe-Prime group.<br>
     * Only trusted when legacy cipher suites are allowed.
     */
    public static final DHGroup webgate_2048 = fromPG(webgate_2048_p, webgate_2048_g);

    static {
        // RFC 7919
        addCommonGroup(DHStandardGroups.rfc7919_ffdhe2048);
        // Order here only sets the order in which checkGroup scans for explicit groups. The
        // accepted set is the same whatever the order.
        addCommonGroup(DHStandardGroups.rfc7919_ffdhe3072);
        addCommonGroup(DHStandardGroups.rfc7919_ffdhe4096);
        addCommonGroup(DHStandardGroups.rfc7919_ffdhe6144);
        addCommonGroup(DHStandardGroups.rfc7919_ffdhe8192);

        // RFC 3526
        addCommonGroup(DHStandardGroups.rfc3526_2048);
        // Each common group goes into both the default and the legacy list.
        addCommonGroup(DHStandardGroups.rfc3526_3072);
        addCommonGroup(DHStandardGroups.rfc3526_4096);
        addCommonGroup(DHStandardGroups.rfc3526_6144);
        addCommonGroup(DHStandardGroups.rfc3526_8192);

        // WebGate, legacy only
        addLegacyGroup(webgate_2048);
    }

    /**
     * Registers a group in both lists, so it is trusted whether or not legacy cipher suites are
     * allowed.
     */
    private static void addCommonGroup(final DHGroup dhGroup) {
        addDefaultGroup(dhGroup);
        addLegacyGroup(dhGroup);
    }

    private static void addDefaultGroup(final DHGroup dhGroup) {
        DEFAULT_GROUPS.addElement(dhGroup);
    }

    private static void addLegacyGroup(final DHGroup dhGroup) {
        LEGACY_GROUPS.addElement(dhGroup);
    }

    private static BigInteger fromHex(final String hex) {
        // Signum 1 reads the decoded bytes as unsigned. A modulus whose first byte has its high
        // bit set would otherwise become a negative BigInteger.
        return new BigInteger(1, Hex.decode(hex));
    }

    private static DHGroup fromPG(final String p, final String g) {
        // Only p and g are supplied. The other constructor arguments are passed as null and 0.
        return new DHGroup(fromHex(p), null, fromHex(g), 0);
    }

    private static boolean isLegacyCipherAllowed() {
        // Reads the property inside doPrivileged, so a security manager that checks the caller's
        // permissions does not block the read.
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                // Boolean.getBoolean is true only when the property equals "true", ignoring case.
                // An absent or other value means legacy is off.
                return (Boolean.getBoolean(SystemProperty.ALLOW_LEGACY_CIPHER_SUITES.getName())
                        ? Boolean.TRUE
                        : Boolean.FALSE);
            }
        });
    }

    /**
     * Constructs an instance of this {@link ExposedTlsDHConfigVerifier} implementation using the configured list of
     * allowable Diffie–Hellman groups and a minimum of 2048 bits for a prime modulus.
     *
     * @see DefaultTlsDHGroupVerifier#DefaultTlsDHGroupVerifier(Vector, int)
     */
    public ExposedTlsDHConfigVerifier() {
        // The property is read once per constructed instance, not once per class. Setting it later
        // changes only verifiers created after that point.
        this((isLegacyCipherAllowed() ? LEGACY_GROUPS : DEFAULT_GROUPS),
                DEFAULT_MINIMUM_PRIME_BITS);
    }

    /**
     * Constructs a {@link ExposedTlsDHConfigVerifier} object with a custom group list and a minimum number
     * of prime bits.
     *
     * @param groups            a list of {@link DHGroup DH groups} which this class will respectively allow/deny
     *                          according to whether the TLS exchange selects (or not) any of them
     * @param minimumPrimeBits  minimum number of bits for a prime modulus for the DH group
     *
     * @see DefaultTlsDHGroupVerifier#DefaultTlsDHGroupVerifier(Vector, int)
     */
    public ExposedTlsDHConfigVerifier(final Vector<DHGroup> groups, final int minimumPrimeBits) {
        super(groups, minimumPrimeBits);
    }

    /**
     * Override: Decides whether the client will use the given explicit Diffie–Hellman group for the current TLS connection.
     *
     * @param dhGroup the Diffie–Hellman group which the server has selected for the current TLS connection
     * @return          {@code true} if the peer is allowed to use it, or {@code false} if not
     *
     * @see DefaultTlsDHGroupVerifier#accept(DHGroup)
     */
    @Override
    public boolean accept(final DHGroup dhGroup) {
        // Both checks must pass. The bit check runs first, so a too-short prime is refused before
        // the group list is scanned.
        final TlsDHConfig dhConfig = new TlsDHConfig(dhGroup);
        return checkMinimumPrimeBits(dhConfig) && checkGroup(dhConfig);
    }

    /**
     * Decides whether the given Diffie–Hellman group is among the trusted groups.
     *
     * @param dhConfig the Diffie–Hellman configuration which the server has selected for the current TLS connection
     * @return          {@code true} if the group is a named finite field group or is found among the trusted groups;
     *                  {@code false} otherwise
     *
     * @see DefaultTlsDHGroupVerifier#areGroupsEqual(DHGroup, DHGroup)
     */
    protected boolean checkGroup(final TlsDHConfig dhConfig) {

        final int namedGroup = dhConfig.getNamedGroup();

        // A named finite-field group is accepted here without consulting the group list. Only the
        // minimum-bit check in accept still limits it.
        if (NamedGroup.refersToASpecificFiniteField(namedGroup)) {

            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS Server selected a trusted (named) " + dhConfig);
            }
            return true;

        } else {

            // Check if the group can be found among the list of trusted groups
            final DHGroup explicitGroup = dhConfig.getExplicitGroup();
            // Scans the list given to the constructor. An empty list means every explicit group is
            // refused.
            for (int i = 0; i < groups.size(); i++) {
                // The first equal group ends the scan. Duplicates in the list are harmless.
                if (areGroupsEqual(explicitGroup, (DHGroup) groups.elementAt(i))) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        System.out.println("TLS Server selected a trusted (explicit) " + dhConfig);
                    }
                    return true;
                }
            }

            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS Server selected an untrusted (explicit) " + dhConfig);
            }
            return false;
        }
    }

    /**
     * Compares the bit length of the prime modulus of the given Diffie–Hellman group
     * (finite field bits for named groups, bit length of P for explicit groups) to the minimum required.
     *
     * @param dhConfig the Diffie–Hellman configuration which the server has selected for the current TLS connection
     * @return          {@code true} if the set of bits for the prime modulus is larger or equal to the minimum required;
     *                  {@code false} otherwise
     */
    protected boolean checkMinimumPrimeBits(final TlsDHConfig dhConfig) {
        final int bits = getMinimumPrimeBits();
        final int namedGroup = dhConfig.getNamedGroup();
        // A non-negative id is treated as named. A negative id is treated as explicit, and its P
        // is then dereferenced.
        if (namedGroup >= 0) {
            final int finiteFieldBits = NamedGroup.getFiniteFieldBits(namedGroup);
            final boolean result = (finiteFieldBits >= bits);

            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS Server selected " + (result ? "a strong" : "a too-weak") + " (named) DHE group of " + finiteFieldBits + " bits (minimum " + bits + ")");
            }
            return result;

        } else {
            final DHGroup explicitGroup = dhConfig.getExplicitGroup();
            final int bitLength = explicitGroup.getP().bitLength();
            // The bound is inclusive. With the default minimum of 2048, a 2048-bit P passes and a
            // 2047-bit P fails.
            final boolean result = (bitLength >= bits);

            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS Server selected " + (result ? "a strong" : "a too-weak") + " (explicit) DHE group of " + bitLength + " bits (minimum " + bits + ")");
            }
            return result;
        }
    }

}
