package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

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
 * Miscellaneous utility functions.
 */
public final class DesktopUtil {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(DesktopUtil.class);

    /**
     * Both markers are compared case-sensitively and must match exactly, because
     * stringToCertificate strips them only when the trimmed text both starts and ends with them.
     */
    private static final String CERTIFICATE_START = "-----BEGIN CERTIFICATE-----";
    private static final String CERTIFICATE_END = "-----END CERTIFICATE-----";

    private DesktopUtil() {
    }

    /**
     * Replace text according to the specified pattern.
     *
     * @param text text containing placeholders to be replace.
     * @param repl placeholder replacement pattern.
     * @param with replacement of the placeholders.
     * @param max  max number of substitution or {@code -1} for no limit.
     * @return string with the placeholders replaced, or the unchanged text if any argument is
     *         <code>null</code>, <code>repl</code> is empty or <code>max</code> is 0.
     */
    public static String replace(String text, String repl, String with, int max) {
        // An empty repl would match at every index without advancing start, so the loop would
        // never end. A max of 0 means no substitution at all.
        if (null == text || null == repl || 0 == repl.length() || null == with || 0 == max) {
            return text;
        }

        int start = 0;

        int end = text.indexOf(repl);
        if (-1 == end) {
            return text;
        }

        // The loop always runs at least once, since a first match is already known. Each pass
        // copies the text between the previous match and this one, then the replacement. A
        // negative max moves away from zero when decremented, so it never stops the loop; a
        // positive max stops it after that many matches. For example, replacing "." with "-" in
        // "a.b.c" with max 1 gives "a-b.c".
        StringBuffer buf = new StringBuffer(text.length());
        do {
            buf.append(text.substring(start, end)).append(with);
            // The search resumes after the matched text, so matches never overlap: replacing "aa"
            // in "aaa" replaces only the first two characters.
            start = end + repl.length();
        } while (--max != 0 && (end = text.indexOf(repl, start)) != -1);

        // The tail after the last replaced match, including any later occurrences left untouched
        // once max ran out.
        buf.append(text.substring(start));

        return buf.toString();
    }

    /**
     * Filter the given HTML by replacing <, >, ", ' and & characters to their respective
     * character entities.
     *
     * @param value source value to filter.
     * @return filtered value, suitable for output to an HTML output stream.
     */
    public static String filterHtml(String value) {
        if (null == value || 0 == value.length()) {
            return value;
        }

        // result stays null until the first character that needs an entity. Input without any such
        // character is returned as the same instance, without copying.
        StringBuffer result = null;
        String filtered = null;
        int i;
        for (i = 0; i < value.length(); i++) {
            switch (value.charAt(i)) {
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
                    filtered = "&amp;";
                    break;
                default:
                    filtered = null;
                    break;
            }
            if (result == null) {
                if (filtered != null) {
                    // The 50 extra characters are only an initial allowance for entity growth; the
                    // buffer grows further if more is needed.
                    result = new StringBuffer(value.length() + 50);
                    // The unchanged prefix before the first special character is copied once,
                    // here; later characters are appended one by one in the else branch.
                    if (i > 0) {
                        result.append(value.substring(0, i));
                    }
                    result.append(filtered);
                }
            } else {
                if (filtered == null) {
                    result.append(value.charAt(i));
                } else {
                    result.append(filtered);
                }
            }
        }
        return (result == null) ? value : result.toString();
    }

    /**
     * Encode the bytes in base64 on a single line.
     *
     * @param bytes bytes to encode in base64.
     * @return encoded base64 values as a string.
     */
    public static String encodeInBase64(byte[] bytes) {
        // The subclass below emits no line breaks, so the result is one line whatever the input
        // length.
        return new SingleLineBASE64Encoder().encode(bytes);
    }

    /**
     * Decode a base64 string.
     *
     * @param base64Text source string to decode from base64.
     * @return decoded bytes.
     */
    public static byte[] decodeFromBase64(String base64Text) throws IOException {
        return new BASE64Decoder().decodeBuffer(base64Text);
    }

    /**
     * The second pass hashes the first digest, not the input. digest() resets the instance, so the
     * same MessageDigest can serve both passes. The result is 28 base64 characters for SHA-1 (20
     * bytes) and 88 for SHA-512 (64 bytes).
     */
    private static String digestDouble(MessageDigest messageDigest, byte[] bytes) {
        byte[] passOne = messageDigest.digest(bytes);
        byte[] passTwo = messageDigest.digest(passOne);
        return EcasUtil.encodeInBase64(passTwo);
    }

    /**
     * A new instance is fetched on each call, so concurrent callers never share one. A missing
     * algorithm becomes an unchecked IllegalStateException, with the original passed as its cause.
     */
    private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException nsae) {
            final IllegalStateException illegalStateException = new IllegalStateException(nsae.toString());
            ExceptionVersion.initCause(illegalStateException, nsae);
            throw illegalStateException;
        }
    }

    /**
     * Perform two iterations of SHA-1 digest on the bytes.
     *
     * @param bytes bytes to generate the digest from.
     * @return string containing the base64 representation of the digital digest.
     */
    public static String shaDouble(byte[] bytes) {
        return digestDouble(getMessageDigest("SHA-1"), bytes);
    }

    /**
     * Perform two iterations of SHA-512 digest on the bytes.
     *
     * @param bytes bytes to generate the digest from.
     * @return string containing the base64 representation of the digital digest.
     */
    public static String sha512Double(byte[] bytes) {
        return digestDouble(getMessageDigest("SHA-512"), bytes);
    }

    /**
     * Get host part from full URL.
     *
     * @param url string representing the full URL.
     * @return host part of the full URL.
     */
    public static String getHost(final String url) {
        // A malformed URL is rethrown unchecked, with the original exception passed as its cause.
        try {
            URL networkUrl = new URL(url);
            return networkUrl.getHost();
        } catch (final MalformedURLException mue) {
            final IllegalStateException illegalStateException = new IllegalStateException(mue.getMessage());
            ExceptionVersion.initCause(illegalStateException, mue);
            throw illegalStateException;
        }
    }

    /**
     * Get port part from full URL.
     *
     * @param url string representing the full URL.
     * @return port part of the full URL or default port if none.
     */
    public static int getPort(final String url) {
        try {
            return getPort(new URL(url));
        } catch (final MalformedURLException mue) {
            final IllegalStateException illegalStateException = new IllegalStateException(mue.getMessage());
            ExceptionVersion.initCause(illegalStateException, mue);
            throw illegalStateException;
        }
    }

    /**
     * Get port part from URL.
     *
     * @param url URL to extract the port from.
     * @return port part of the full URL or default port if none.
     */
    public static int getPort(final URL url) {
        final int port = url.getPort();
        if (port == -1) {
            final String protocol = url.getProtocol();
            if ("https".equalsIgnoreCase(protocol)) {
                return 443;
            }

            if ("http".equalsIgnoreCase(protocol)) {
                return 80;
            }

            return -1;
        }

        return port;
    }

    /**
     * Create an X509 certificate from its base64 representation.
     *
     * @param x509CertificateInBase64 certificate in base64 format.
     * @return X509 certificate.
     * @throws CertificateException if illegal base64.
     */
    public static X509Certificate stringToCertificate(String x509CertificateInBase64) throws CertificateException {
        // A null input gives null, not an exception.
        if (null == x509CertificateInBase64) {
            return null;
        }
        String payLoad = x509CertificateInBase64.trim();
        // The markers are removed only when both are present; otherwise the whole trimmed text is
        // decoded as base64.
        if (payLoad.startsWith(CERTIFICATE_START) && payLoad.endsWith(CERTIFICATE_END)) {
            payLoad = payLoad.substring(CERTIFICATE_START.length(), payLoad.length() - CERTIFICATE_END.length());
            payLoad = payLoad.trim();
        }
        try {
            // Every CR, LF, tab and space is removed, including the line wrapping inside a PEM
            // body, before decoding.
            payLoad = replace(payLoad, "\r", "", -1);
            payLoad = replace(payLoad, "\n", "", -1);
            payLoad = replace(payLoad, "\t", "", -1);
            payLoad = replace(payLoad, " ", "", -1);
            byte[] decodedBytes = new BASE64Decoder().decodeBuffer(payLoad);

            // The cast holds because the factory was requested for the X.509 type.
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(decodedBytes));
            return (X509Certificate) certificate;
        } catch (IOException ioe) {
            final CertificateException certificateException = new CertificateException(ioe.getMessage());
            ExceptionVersion.initCause(certificateException, ioe);
            throw certificateException;
        }
    }

    /**
     * Text representation of the certificate in base64 form.
     *
     * @param x509Certificate source certificate to base64 encode.
     * @return text representation of the certificate in base64 form.
     * @throws CertificateException if error on certificate.
     */
    public static String certificateToString(X509Certificate x509Certificate) throws CertificateException {
        if (null == x509Certificate) {
            return null;
        }
        // Single-line base64 without markers; stringToCertificate accepts it back.
        return DesktopUtil.encodeInBase64(x509Certificate.getEncoded());
    }

    /**
     * Text representation of the certificate in base64 form surrounded by certificate headers.
     *
     * @param x509Certificate source certificate to base64 encode.
     * @return header surrounded text representation of the certificate in base64 form.
     * @throws CertificateException if error on certificate.
     */
    public static String certificateToStringWithHeaders(X509Certificate x509Certificate) throws CertificateException {
        if (null == x509Certificate) {
            return null;
        }
        // Unlike certificateToString, this uses the standard encoder, which wraps lines;
        // stringToCertificate strips those breaks again.
        return new StringBuffer()
                .append(CERTIFICATE_START)
                .append(Line.EOL)
                .append(new BASE64Encoder().encode(x509Certificate.getEncoded()))
                .append(Line.EOL)
                .append(CERTIFICATE_END)
                .toString();
    }

    /**
     * Clean up the targetURL by removing the unwanted query string parameters.
     *
     * @param targetURL target URL to remove ticket from.
     * @return same target URL but without the unwanted query string parameters.
     */
    public static String removeTicket(String targetURL) {
        // targetURL must not be null. A URL whose only query content is a trailing '?' is returned
        // unchanged.
        int queryStart = targetURL.indexOf('?');
        // if there is a query string with content
        if (queryStart != -1 && queryStart != targetURL.length() - 1) {
            String queryString = targetURL.substring(queryStart + 1);
            StringBuffer sbuff = new StringBuffer(targetURL.length()).append(targetURL.substring(0, queryStart));

            // re-add the query without the ticket
            queryString = EcasUtil.removeUnwantedQueryStringParameters(queryString);
            // When no parameters survive, the '?' is dropped as well.
            if (null != queryString) {
                sbuff.append("?").append(queryString);
            }

            return sbuff.toString();
        }
        return targetURL;
    }

    /**
     * Check to see if ECAS Client config file reloading is enabled.
     *
     * @return boolean indicator of whether ECAS Client config file reloading
     *         is enabled.
     */
    public static boolean isConfigFileReloadingEnabled() {
        // Any negative interval disables reloading; zero counts as enabled.
        return getConfigFileReloadingCheckIntervalMillis() >= 0;
    }

    /**
     * Get ECAS Client config file reloading check interval.
     * <p/>
     * The interval determines how often ECAS Client will check to see if it's config
     * file has changed.  If the file has changed then the config is reloaded.
     *
     * @return long indicating number of milliseconds between config file checks.
     */
    public static long getConfigFileReloadingCheckIntervalMillis() {
        // The property is read on every call, so a runtime change takes effect at once. A
        // non-numeric value makes parseLong throw NumberFormatException.
        String checkIntervalMillisProp = System.getProperty(
                SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getName(),
                SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getDefaultValue());
        return Long.parseLong(checkIntervalMillisProp);
    }

    /**
     * escape the effect of injected header parameters in the argument.
     *
     * @param headerValue string with possible malicious input.
     * @return escape string with no malicious header characteristics.
     */
    public static String escapeHeader(final String headerValue) {
        if (null == headerValue) {
            return null;
        }

        // Raw CR and LF characters are removed, then their percent-encoded forms in both letter
        // cases.
        String result = replace(headerValue, "\n", "", -1);
        result = replace(result, "\r", "", -1);

        result = replace(result, "%0A", "", -1);
        result = replace(result, "%0a", "", -1);

        result = replace(result, "%0D", "", -1);
        result = replace(result, "%0d", "", -1);

        return result;
    }

    /**
     * <code>BASE64Encoder</code> writing the whole output on a single line.
     */
    private static class SingleLineBASE64Encoder extends BASE64Encoder {
        /**
         * With an empty suffix and a line length of just under 16 KiB that is a multiple of 3,
         * consecutive lines are joined with no separator and no padding, so the output is always
         * a single line.
         */
        protected void encodeLineSuffix(OutputStream out) throws IOException {
            // Do nothing
        }

        protected int bytesPerLine() {
            return (16 * 1024 / 3) * 3;
        }
    }

}
