package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Utility class used in Desktop code-base. ECAS code uses this class when running in "desktop" mode.<br />
 * <br />
 * <p>
 * It contains no J2ee-specific features.
 * 
 * @see EcasUtil
 * 
 */
public final class DesktopUtil {
    /**
     * Instance of the logger used for tracing the debug messages
     */
    private static final Logger             LOG = LoggerFactory.getInstance().getLogger(DesktopUtil.desktopUtilClass == null ? DesktopUtil.desktopUtilClass = classForName("eu.zalsatro.digit.ecas.client.DesktopUtil") : DesktopUtil.desktopUtilClass);

    /**
     * Private constructor to avoid instantiating this class.
     */
    private DesktopUtil() {
        super();
    }

    /**
     * Replaces a string (from) inside another string (in). Starting from the begining, it replaces max times if max is a possitive number. In other cases all the posible replacements are done.
     * 
     * @param in
     *            The string that will be explored
     * @param from
     *            The replacement string
     * @param to
     *            The replacing string
     * @param max
     *            the maximum number of replacements. If 0 then no change is done. If negative all the replacements are done.
     * @return Returns the transformed string
     */
    public static String replace(final String in, final String from, final String to, int max) {
        // if in null, or from null or empty, or to null or max is zero, return in
        if (in == null || from == null || from.length() == 0 || to == null || max == 0) {
            // An empty from is excluded because indexOf("") matches at every index without
            // advancing, and the loop would never end for a negative max. Every early exit returns
            // the same instance.
            return in;
        }

        // fromIndex is the start of the tail not yet copied, and toIndex is the next match.
        // Matches never overlap because the search resumes after the replaced text, so
        // replace("aaa", "aa", "b", -1) gives "ba".
        int fromIndex = 0;
        // find from string in the in string
        int toIndex = in.indexOf(from);
        // if nothing found return in
        if (toIndex == -1) {
            return in;
        }

        StringBuffer sb = new StringBuffer(in.length());

        // replaces max times until the string is finished
        do {
            sb.append(in.substring(fromIndex, toIndex)).append(to);
            // Each pass counts max down once. A positive max stops at zero, so replace("a.b.c.d",
            // ".", "-", 2) gives "a-b-c.d". A negative max only moves further from zero, so every
            // match is replaced.
            fromIndex = toIndex + from.length();
        }
        while ((--max != 0) && (toIndex = in.indexOf(from, fromIndex)) != -1);

        // add reminder string
        sb.append(in.substring(fromIndex));

        return sb.toString();
    }

    /**
     * Filters an html input field replacing the sensitive characters significant to the html code by their html code (&lt;,&gt;, &amp;, " and ')
     * 
     * @param in
     *            String input to be filtered.
     * @return Returns the filtered html String
     */
    public static String filterHtml(final String in) {

        // if "in" is null or empty return
        if (in == null || in.length() == 0) {
            return in;
        }

        // result stays null until the first character that needs an entity. Input with no such
        // character comes back as the same instance, and no buffer is allocated.
        StringBuffer result = null;
        String filtered = null;

        for (int i = 0; i < in.length(); i++) {
            // Reset on every character so a plain character never reuses the previous entity.
            filtered = null;
            switch (in.charAt(i)) {
            case '<':
                filtered = "&lt;";
                break;
            case '>':
                filtered = "&gt;";
                break;
            case '"':
                filtered = "&quot;";
                break;
            case '\'':
                filtered = "&#39;";
                break;
            case '&':
                // Each character is looked at once, so existing entities are escaped again: "&lt;"
                // becomes "&amp;lt;".
                filtered = "&amp;";
                break;
            }
            if (result == null) {
                if (filtered != null) {
                    // The first escaped character copies the untouched prefix and then the entity,
                    // so "a<b" becomes "a&lt;b". The 50 extra characters of capacity absorb some
                    // expansion.
                    result = new StringBuffer(in.length() + 50);
                    if (i > 0) {
                        result.append(in.substring(0, i));
                    }

                    result.append(filtered);
                }
            }
            else {
                if (filtered == null) {
                    result.append(in.charAt(i));
                }
                else {
                    result.append(filtered);
                }
            }

        }

        return result == null ? in : result.toString();
    }

    /**
     * Converts an array of bytes to a string in BASE64 format.
     * 
     * @param binaryData
     *            Array of bytes to be transformed.
     * @return a string of text with the BASE64 conversion of the array of bytes.
     */
    public static String encodeInBase64(byte[] binaryData) {
        // uses an encoder that does not insert line breaks
        return new SingleLineBASE64Encoder().encode(binaryData);
    }

    /**
     * This class extends sun.misc.BASE64Encoder to provide a Sun's general purpose BASE64 encoder without line breaking.
     * 
     * @see BASE64Encoder
     * 
     */
    private static class SingleLineBASE64Encoder

    extends BASE64Encoder {

        /*
         * Override BASE64Encoder to avoid adding a '\n' to the end of the string.
         * 
         * @see sun.misc.CharacterEncoder#encodeLineSuffix(java.io.OutputStream)
         */
        protected void encodeLineSuffix(final OutputStream outputstream) throws IOException {
            // do nothing
        }

        /*
         * Override BASE64Encoder to encode it without line breaking.
         * 
         * @see sun.misc.BASE64Encoder#bytesPerLine()
         */
        protected int bytesPerLine() {
            // A multiple of 3 just under 16 KiB, so no line ends in a padded atom and the joined
            // lines form one valid Base64 string.
            return (16384 / 3) * 3; // great enough not to have line breaks
        }

    }

    /**
     * Encodes in BASE64 the sha1 hash of the original byte array.
     * 
     * @param in
     *            byte array to be hashed two times.
     * @return String with the hashed (two times sha) BASE64 encoded.
     */
    public static String shaDouble(final byte[] in) {
        MessageDigest sha;
        try {
            // SHA-1 must be present on every Java platform, so a missing algorithm is treated as
            // an internal error and rethrown unchecked.
            sha = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e) {
            IllegalStateException internalError = new IllegalStateException(e.toString());
            ExceptionVersion.initCause(internalError, e);
            throw internalError;
        }
        // Makes the double sha hash.
        byte[] outsha = sha.digest(in);
        // digest() resets the MessageDigest, so the same instance can hash again. The result is
        // SHA-1(SHA-1(in)), which is 20 bytes and encodes to 28 Base64 characters.
        byte[] outsha2 = sha.digest(outsha);

        // EcasUtil.encodeInBase64 delegates back to encodeInBase64 in this class.
        return EcasUtil.encodeInBase64(outsha2);
    }

    /**
     * Returns the host from the auth server URL.
     * 
     * @param url
     *            String with the auth server URL.
     * @return String with the host of the auth server.
     */
    public static String getHost(final String url) {
        try {
            URL realUrl = new URL(url);

            return realUrl.getHost();
        }
        catch (MalformedURLException e) {
            // A malformed URL is rethrown as IllegalStateException, so callers never see the
            // checked MalformedURLException.
            IllegalStateException internalError = new IllegalStateException(e.getMessage());
            ExceptionVersion.initCause(internalError, e);
            throw internalError;
        }
    }

    /**
     * Extracts the port in the URL. If there is no port in the URL, it will return either one of 80 for a http connection or 443 for https connection.
     * 
     * @param sUrl
     *            URL where to extract the port from as a String.
     * @return int Port number munbered in the URL.
     */
    public static int getPort(final String sUrl) {
        try {
            URL url = new URL(sUrl);
            int port = url.getPort();

            if (port != -1) {
                return port;
            }
            String protocol = url.getProtocol();
            if ("https".equalsIgnoreCase(protocol)) {
                return 443;
            }
            if ("http".equalsIgnoreCase(protocol)) {
                return 80;
            }

            return -1;
        }
        catch (MalformedURLException e) {
            IllegalStateException internalError = new IllegalStateException(e.getMessage());
            ExceptionVersion.initCause(internalError, e);
            throw internalError;
        }

    }

    private static final String   CERTIFICATE_START              = "-----BEGIN CERTIFICATE-----";
    private static final String   CERTIFICATE_END                = "-----END CERTIFICATE-----";

    /**
     * @param x509CertificateInBase64
     *            the certificate string in Base 64
     * @return a X509Certificate object
     * @throws CertificateException
     *             if the string can not be converted
     */
    public static X509Certificate stringToCertificate(final String x509CertificateInBase64) throws CertificateException {
        // Null input gives null, not an exception.
        if (null == x509CertificateInBase64) {
            return null;
        }

        String payLoad = x509CertificateInBase64.trim();

        // 1. Filter the certificate prefix and suffix

        if (payLoad.startsWith(CERTIFICATE_START) && payLoad.endsWith(CERTIFICATE_END)) {
            // The markers are removed only when the trimmed text both starts and ends with them.
            // Otherwise the whole text is taken as bare Base64.
            payLoad = payLoad.substring(CERTIFICATE_START.length(), payLoad.length() - CERTIFICATE_END.length());
            payLoad = payLoad.trim();
        }

        try {
            // 2. Filter the new lines, carriage returns, tabs and spaces
            payLoad = replace(payLoad, "\r", "", -1);
            payLoad = replace(payLoad, "\n", "", -1);
            payLoad = replace(payLoad, "\t", "", -1);
            payLoad = replace(payLoad, " ", "", -1);

            // 3. Convert to byte array
            byte[] decodedBytes = new BASE64Decoder().decodeBuffer(payLoad);

            // 4. Generate the certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Bytes that are not a certificate make generateCertificate throw CertificateException
            // directly. Only decoder IOExceptions are wrapped below.
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(decodedBytes));
            return (X509Certificate) certificate;
        }
        catch (IOException ioe) {
            CertificateException certificateException = new CertificateException(ioe.getMessage());
            ExceptionVersion.initCause(certificateException, ioe);
            throw certificateException;
        }
    }

    /**
     * @param x509Certificate
     *            a X509Certificate object
     * @return the certificate in Base 64 format as a String
     * @throws CertificateException
     *             if the certificate can not be converted
     */
    public static String certificateToString(final X509Certificate x509Certificate) throws CertificateException {
        if (null == x509Certificate) {
            return null;
        }

        // The output is bare single-line Base64 of the DER encoding, with no BEGIN/END markers.
        // stringToCertificate accepts this form as well.
        return encodeInBase64(x509Certificate.getEncoded());
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception becomes an Error so this method can run from the static LOG
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled by the LOG initializer on first use and reused while non-null.
     */
    static Class desktopUtilClass;
}
