package eu.zalsatro.digit.ecas.client;

import java.security.cert.X509Certificate;

/**
 * Version information for the ECAS client.
 */
public final class Version {

    private Version() {
    }

    /**
     * Print version information to the standard output stream.
     */
    public static void main(String[] args) {
        // The version line is printed before the signature is checked, so it appears even when the
        // check then throws.
        final Package clientPackage = getPackage();
        System.out.print(clientPackage.getImplementationVersion());
        System.out.print(" - ");
        System.out.println(clientPackage.getImplementationTitle());
        // getSigners returns null for an unsigned class, so both null and an empty array are
        // rejected.
        final Object[] signers = Version.class.getSigners();
        if (null == signers || 0 == signers.length) {
            throw new SecurityException("Missing jar signature");
        }

        // The first signer is taken as the code signing certificate.
        final X509Certificate ecasCodeSigning = (X509Certificate) signers[0];
        if (null == ecasCodeSigning) {
            throw new SecurityException("Missing certificate in jar signature");
        }

        System.out.println("Code signed by:");
        System.out.println(ecasCodeSigning);
    }

    /**
     * @return String representing the specification title.
     */
    public static String getSpecificationTitle() {
        return getPackage().getSpecificationTitle();
    }

    /**
     * @return String representing the specification vendor.
     */
    public static String getSpecificationVendor() {
        return getPackage().getSpecificationVendor();
    }

    /**
     * @return String representing the specification version.
     */
    public static String getSpecificationVersion() {
        return getPackage().getSpecificationVersion();
    }

    /**
     * @return String representing the implementation title.
     */
    public static String getImplementationTitle() {
        return getPackage().getImplementationTitle();
    }

    /**
     * @return String representing the implementation vendor.
     */
    public static String getImplementationVendor() {
        return getPackage().getImplementationVendor();
    }

    /**
     * @return String representing the implementation version
     */
    public static String getImplementationVersion() {
        return getPackage().getImplementationVersion();
    }

    /**
     * Package of this class.
     *
     * @return ecas-client Package.
     * @throws SecurityException if no package information is available.
     */
    private static Package getPackage() {
        // Package information can be missing, depending on the class loader. Every getter above
        // relies on this check throwing instead of returning null.
        final Package clientPackage = Version.class.getPackage();
        if (null == clientPackage) {
            throw new SecurityException("Missing package information");
        }

        return clientPackage;
    }

}
