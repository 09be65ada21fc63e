/*
 * Checks the Diffie-Hellman groups a server offers against Bouncy Castle's default list, which can
 * be widened with one extra group, webgate_2048, when legacy cipher suites are allowed. The group
 * list and the minimum prime size are read from system properties when the verifier is
 * constructed. The unrestricted-groups property is read on every group check and, when set,
 * bypasses the list entirely. Any group the verifier sees can be printed by name through
 * NAMED_GROUPS when debugging is on.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import org.bouncycastle.tls.DefaultTlsDHGroupVerifier;
import org.bouncycastle.tls.crypto.DHGroup;
import org.bouncycastle.tls.crypto.DHStandardGroups;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

// Validate provided Diffie Hellman standard Groups
// as existing in Bouncycastle:
public final class ExposedTlsDHGroupVerifier extends DefaultTlsDHGroupVerifier {

    /**
     * Built in the static block from DEFAULT_GROUPS plus webgate_2048, and used in place of
     * DEFAULT_GROUPS only when legacy cipher suites are allowed.
     */
    private static final Vector<DHGroup> LEGACY_GROUPS;

    // The legacy Diffie-Hellman configuration
    private static final String webgate_2048_g = "02";
    private static final String webgate_2048_p =
        "F64257B7087F081772A2BAD6A942F305E8F95311394FB6F16EB94B3820DA01A756" +
        "A314E98F4055F3D007C6CB43A994ADF74C648649F80C83BD65E917D4A1D350F8F" +
        "5595FDC76524F3D3D8DDBCE99E1579259CDFDB8AE744FC5FC76BC83C5473061CE" +
        "7CC966FF15F9BBFD915EC701AAD35B9E8DA0A5723AD41AF0BF4600582BE5F488" +
        "FD584E49DBCD20B49DE49107366B336C380D451D0F7C88B31C7C5B2D8EF6F3C92" +
        "3C043F0A55B188D8EBB558CB85D38D334FD7C175743A31D186CDE33212CB52AFF" +
        "3CE1B1294018118D7C84A70A72D686C40319C807297ACA950CD9969FABD00A509" +
        "B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E9320B3B";

    /**
     * Static fields are set up in source order, so this field must stay above the static block,
     * which adds it to LEGACY_GROUPS and NAMED_GROUPS.
     */
    public static final DHGroup webgate_2048 = fromPG(webgate_2048_p, webgate_2048_g);

    /**
     * Used only for debug output; a group with no matching entry is printed as hexadecimal G and
     * P.
     */
    private static final Map<DHGroup, String> NAMED_GROUPS;

    static {

        LEGACY_GROUPS = new Vector<DHGroup>();
        LEGACY_GROUPS.addAll(DEFAULT_GROUPS);
        LEGACY_GROUPS.addElement(webgate_2048);

        final Map<DHGroup, String> namedGroups = new HashMap<DHGroup, String>();
        namedGroups.put(DHStandardGroups.rfc3526_2048, "RFC3526_2048");
        namedGroups.put(DHStandardGroups.rfc3526_3072, "RFC3526_3072");
        namedGroups.put(DHStandardGroups.rfc3526_4096, "RFC3526_4096");
        namedGroups.put(DHStandardGroups.rfc3526_6144, "RFC3526_6144");
        namedGroups.put(DHStandardGroups.rfc3526_8192, "RFC3526_8192");
        namedGroups.put(DHStandardGroups.rfc7919_ffdhe2048, "RFC7919_FFDHE2048");
        namedGroups.put(DHStandardGroups.rfc7919_ffdhe3072, "RFC7919_FFDHE3072");
        namedGroups.put(DHStandardGroups.rfc7919_ffdhe4096, "RFC7919_FFDHE4096");
        namedGroups.put(DHStandardGroups.rfc7919_ffdhe6144, "RFC7919_FFDHE6144");
        namedGroups.put(DHStandardGroups.rfc7919_ffdhe8192, "RFC7919_FFDHE8192");
        namedGroups.put(webgate_2048, "webgate_2048");

        NAMED_GROUPS = Collections.unmodifiableMap(namedGroups);
    }

    /**
     * The signum of 1 keeps the value positive even when the first hex digit has its high bit set,
     * as with a leading "F6"; "02" gives 2.
     */
    private static BigInteger fromHex(final String hex) {
        return new BigInteger(1, Hex.decode(hex));
    }

    /**
     * Builds the group from P and G only, with no subgroup order and a zero private-value length.
     */
    private static DHGroup fromPG(final String hexP, final String hexG) {
        return new DHGroup(fromHex(hexP), null, fromHex(hexG), 0);
    }

    /**
     * The bounds are passed to JsseUtil with the property name and default, and the property is
     * read again on every call.
     */
    public static int getDefaultMinimumPrimeBits() {
        // Default 2048 bits, accepted range 1024 to 16384
        return JsseUtil.getIntegerSystemProperty(SystemProperty.TLS_DH_DEFAULT_MINIMUM_PRIME_BITS.getName(),
                DEFAULT_MINIMUM_PRIME_BITS, 1024, 16384);
    }

    private static boolean isLegacyCipherAllowed() {
        return JsseUtil.getBooleanSystemProperty(SystemProperty.ALLOW_LEGACY_CIPHER_SUITES.getName(), false);
    }

    private static boolean isUnrestrictedGroups() {
        return JsseUtil.getBooleanSystemProperty(SystemProperty.TLS_DH_UNRESTRICTED_GROUPS.getName(), false);
    }

    /**
     * Both properties are read once, so changing them later has no effect on an existing verifier.
     */
    public ExposedTlsDHGroupVerifier() {
        super(isLegacyCipherAllowed() ? LEGACY_GROUPS : DEFAULT_GROUPS, getDefaultMinimumPrimeBits());
    }

    @Override
    protected boolean checkGroup(final DHGroup dhGroup) {

        // Accepts any group without calling the superclass check at all, and logs which group was
        // accepted.
        if (isUnrestrictedGroups()) {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS Server selected an unrestricted dhGroup: " + format(dhGroup));
            }
            return true;
        }

        // Without the unrestricted property, the superclass decides whether the group is allowed,
        // and the result is only logged here.
        final boolean result = super.checkGroup(dhGroup);

        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS Server selected a " + (result ? "trusted" : "forbidden") + " dhGroup: " + format(dhGroup));
        }

        return result;
    }

    private static String format(final DHGroup dhGroup) {
        final String namedGroup = NAMED_GROUPS.get(dhGroup);
        if (null != namedGroup) {
            return namedGroup;
        }
        return "G=" + dhGroup.getG().toString(16) + ", P=" + dhGroup.getP().toString(16);
    }


    /**
     * The superclass compares the bit length of P with the configured minimum; for example, a
     * 1024-bit P fails against the default minimum of 2048.
     */
    @Override
    protected boolean checkMinimumPrimeBits(final DHGroup dhGroup) {
        final boolean result = super.checkMinimumPrimeBits(dhGroup);

        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS Server selected " + (result ? "a strong" : "a too-weak") + " DHE group of " +
                dhGroup.getP().bitLength() + " bits (minimum " + getMinimumPrimeBits() + ')');
        }
        return result;
    }

}
