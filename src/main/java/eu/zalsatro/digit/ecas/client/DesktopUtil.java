package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Base64;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The collection of commonly used functionalities not related to j2ee-servlet environment.
 */
public final class DesktopUtil {

    /** {@link Logger} instance. */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(DesktopUtil.desktopUtilClass == null ? (desktopUtilClass = loadClass("eu.zalsatro.digit.ecas.client.DesktopUtil")) : DesktopUtil.desktopUtilClass);

    private static final String CERTIFICATE_START = "-----BEGIN CERTIFICATE-----";
    private static final String CERTIFICATE_END = "-----END CERTIFICATE-----";    

    /** Only static methods are accessed on this class. */
    private DesktopUtil() {
    }
    
    /**
     * Replaces occurrences of repl from left to right, at most max times. A negative max replaces
     * all of them, because decrementing it never reaches zero. For example, replace("aXbXc", "X",
     * "-", 1) gives "a-bXc". Null text, repl or with, an empty repl, or a max of zero return text
     * unchanged.
     */
    public static String replace(String text, String repl, String with, int max) {
        // An empty repl must be rejected here: indexOf("") matches at the search start, so start
        // would never advance and the loop would not end.
        if (text == null || repl == null || repl.length() == 0 || with == null || max == 0) {
    		return text;
        }
        int start = 0;
        int end = text.indexOf(repl);
        // With no match, the same instance is returned and no buffer is allocated.
        if (end == -1) {
           return text;
        }
        final StringBuffer buf = new StringBuffer(text.length());
        do {
           buf.append(text.substring(start, end)).append(with);
           // Searching resumes after the replaced text, so matches never overlap and inserted text
           // is never rescanned. For example, replace("aaa", "aa", "b", -1) gives "ba".
           start = end + repl.length();
           if (--max == 0) {
              break;
           }
           end = text.indexOf(repl, start);
       } while (end != -1);
        // Appends the text after the last replacement, including anything left unscanned once max
        // ran out.
        buf.append(text.substring(start));
        return buf.toString();
    }
    
    /**
     * Escapes the five HTML-special characters as entities. The buffer is created only at the
     * first character that needs escaping, so input with nothing to escape comes back as the same
     * instance. Null and empty input are returned as they are.
     */
    public static String filterHtml(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        StringBuffer result = null;
        for (int i=0;i<value.length();i++) {
            String filtered = null;
            switch (value.charAt(i)) {
                case '<': filtered = "&lt;"; break;
                case '>': filtered = "&gt;"; break;
                case '"': filtered = "&quot;"; break;
                case '\'': filtered = "&#39;"; break;
                case '&': filtered = "&amp;"; break;
            }
            if (result == null) {
                if (filtered != null) {
                    // The extra 50 characters give room for a few entity expansions before the
                    // buffer has to grow.
                    result = new StringBuffer(value.length()+50);
                    // The untouched prefix before the first escaped character is copied in one
                    // step.
                    if (i > 0) {
                        result.append(value.substring(0,i));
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
        return result == null ? value : result.toString();
    }

    public static String encodeInBase64(byte[] bytes) {
        return String.valueOf(Base64.encode(bytes));
    }
    
    public static byte[] decodeFromBase64(final String base64) throws IOException {
        return Base64.decode(base64.toCharArray());
    }

    /**
     * Gets a {@link MessageDigest} instance by algorithm alias.
     * 
     * @param algorithm  Name of algorithm.
     * 
     * @return Implementation of given algorithm as {@link MessageDigest} instance.
     */
    private static MessageDigest getMessageDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException nsae) {
            // An unavailable algorithm becomes an unchecked exception with the original kept as
            // cause, so the SHA helpers declare no checked exception.
            final IllegalStateException ise = new IllegalStateException(nsae.toString());
            ExceptionVersion.initCause(ise, nsae);
            throw ise;
        }
    }
    
    /**
     * Hashes twice with the same instance. digest() resets the instance after each call, so the
     * second pass sees only the first result: 20 bytes for SHA-1, 64 for SHA-512. Only the second
     * digest is Base64-encoded.
     */
    private static String digestDouble(final MessageDigest messageDigest, final byte[] bytes) {
        final byte[] passOne = messageDigest.digest(bytes);
        final byte[] passTwo = messageDigest.digest(passOne);
        // Goes through EcasUtil, which delegates straight back to encodeInBase64 here.
        return EcasUtil.encodeInBase64(passTwo);
    }    
    
    public static String shaDouble(final byte[] bytes) {
        return digestDouble(getMessageDigest("SHA-1"), bytes);
    }

    public static String sha512Double(final byte[] bytes) {
        return digestDouble(getMessageDigest("SHA-512"), bytes);
    }

    /**
     * A malformed URL, including one with an unknown protocol, is rethrown as
     * IllegalStateException with the cause kept.
     */
    public static String getHost(String url) {
        try {
            final URL urlObject = new URL(url);
            return urlObject.getHost();
        }
        catch(MalformedURLException mue) {
            final IllegalStateException ise = new IllegalStateException(mue.getMessage());
            ExceptionVersion.initCause(ise, mue);
            throw ise;
        }
    }

    /**
     * Wraps errors the same way as getHost. A missing port falls back to the protocol default
     * through getPort(URL).
     */
    public static int getPort(String url) {
        try {
            final URL urlObject = new URL(url);
            return getPort(urlObject);
        }
        catch(MalformedURLException mue) {
            final IllegalStateException ise = new IllegalStateException(mue.getMessage());
            ExceptionVersion.initCause(ise, mue);
            throw ise;
        }
    }

    /**
     * Gets the port to be used in request from the supplied {@link URL}. 
     * If {@link URL} itself does not contain port number, default port is chosen, 
     * depending on protocol taken from the same {@link URL}. 
     *
     * @param  url  The {@link URL} to get port number from.
     * 
     * @return Compiled port number.
     */
    public static int getPort(final URL url) {
        int port = url.getPort();
        // -1 means the URL names no explicit port.
        if (port != -1) {
            return port;
        }
        final String protocol = url.getProtocol();
        if ("https".equalsIgnoreCase(protocol)) {
            return 443;
        }
        else if ("http".equalsIgnoreCase(protocol)) {
            return 80;
        }
        else {
            // Only http and https have defaults here. Any other protocol without an explicit port
            // yields -1, so callers must check for it.
            return -1;
        }
    }


    /**
     * Converts the X509 Certificate from Base64 format to the java {@link X509Certificate} implementation.
     * 
     * @param x509CertificateInBase64 - the Base64 encoded X509 Certificate.
     * @return java {@link X509Certificate} implementation
     * @throws CertificateException
     */
    public static X509Certificate stringToCertificate(String x509CertificateInBase64) throws CertificateException {
        if (null == x509CertificateInBase64) {
            return null;
        }
        
        // sometimes the PEM (Privacy-Enhanced Mail) header/footer is included in the
        // Base64 representation - remove it before decode
        String payLoad = x509CertificateInBase64.trim();
        
        // The PEM markers are stripped only when both are present. A lone header or footer stays
        // in the payload and reaches the decoder.
        if (payLoad.startsWith(CERTIFICATE_START) && payLoad.endsWith(CERTIFICATE_END)) {
            payLoad = payLoad.substring(CERTIFICATE_START.length(), payLoad.length() - CERTIFICATE_END.length());
            payLoad = payLoad.trim();
        }
        
        try {
            // strip whitespace and line breaks before decoding
            payLoad = replace(payLoad, "\r", "", -1);
            payLoad = replace(payLoad, "\n", "", -1);
            payLoad = replace(payLoad, "\t", "", -1);
            payLoad = replace(payLoad, " ", "", -1);           
            
            byte[] decodedBytes = Base64.decode(payLoad.toCharArray());
            
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(decodedBytes));
            return (X509Certificate)certificate;
        }
        catch(IllegalArgumentException iae) {
            // An IllegalArgumentException from decoding or parsing is rewrapped, so this method
            // only ever signals bad input as CertificateException.
            final CertificateException ce = new CertificateException(iae.getMessage());
            ExceptionVersion.initCause(ce, iae);
            throw ce;
        }
    }

    /**
     * Converts java {@link X509Certificate} implementation to the Base64 format.
     *  
     * @param x509Certificate - java {@link X509Certificate} implementation
     * @return the Base64 encoded X509 Certificate.
     * @throws CertificateException
     */
    public static String certificateToString(X509Certificate x509Certificate) throws CertificateException {
        if (null == x509Certificate) {
            return null;
        }
        
        // Plain Base64 of the DER encoding, without markers. stringToCertificate accepts both this
        // form and the one with headers.
        return encodeInBase64(x509Certificate.getEncoded());
    }

    /**
     * Converts java {@link X509Certificate} implementation to the Base64 format
     * enclosed in the PEM header and footer.
     *  
     * @param x509Certificate - java {@link X509Certificate} implementation
     * @return the Base64 encoded X509 Certificate with PEM header and footer.
     * @throws CertificateEncodingException
     */
    public static String certificateToStringWithHeaders(X509Certificate x509Certificate) throws CertificateEncodingException {
        if (null == x509Certificate) {
            return null;
        }
        
        final StringBuffer strbuff = new StringBuffer();
        
        // The encoded body sits between the markers on its own line. stringToCertificate trims and
        // strips the line breaks, so this output parses back.
        strbuff.append(CERTIFICATE_START).append(Line.EOL);
        strbuff.append(String.valueOf(Base64.encode(x509Certificate.getEncoded()))).append(Line.EOL);
        strbuff.append(CERTIFICATE_END);
        
        return strbuff.toString();
    }


    /**
     * <p>Parses the passed URL and removes the ticket.
     * When the <tt>ticket</tt> found, all query string arguments are analyzed but the
     * one found are dropped.</p> 
     * <p>If the URL does not contain the query string at all or if the <tt>ticket</tt> parameter
     * has not been found passed URL is returned as is. Otherwise modified URL is
     * returned.</p>  
     * 
     * @param targetURL - the URL to be parsed and possibly modified.
     *         
     * @return modified URL where the <tt>ticket</tt> and some others parameters are removed.
     */
    public static String removeTicket (String targetURL) {
        // A null URL fails here with NullPointerException. A URL with no query, or one ending in a
        // bare '?', comes back unchanged.
        final int queryStart = targetURL.indexOf('?');
        if (queryStart == -1 || queryStart == targetURL.length() - 1) {
            return targetURL;
        }
        String queryString = targetURL.substring(queryStart + 1);
        
        final StringBuffer sbuff = new StringBuffer(targetURL.length());
        sbuff.append(targetURL.substring(0, queryStart));

        // remove the parameters we are interested in like the 'ticket'
        queryString = EcasUtil.removeUnwantedQueryStringParameters(queryString);

        // append to the URL the request parameters
        if (null != queryString) {
            // A null result from the filter drops the '?' as well. Any other result, even an empty
            // one, is appended after '?'.
            sbuff.append("?").append(queryString);
        }

        return sbuff.toString();
    }

    public static boolean isConfigFileReloadingEnabled() {
        // Any negative interval disables reloading; zero counts as enabled.
        return getConfigFileReloadingCheckIntervalMillis() >= 0;
    }

    public static long getConfigFileReloadingCheckIntervalMillis() {
        final String checkIntervalMillisProp = System.getProperty(SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getName(), SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getDefaultValue());
        // A non-numeric property value throws NumberFormatException here, from both this method
        // and isConfigFileReloadingEnabled.
        return Long.parseLong(checkIntervalMillisProp);
    }
    
    /**
     * Removes from the supplied string carriage return, newline, %0a, %0A, %0d and %0D.
     * This method is intended to be used to protect HttpResponse header parameters.
     * 
     * @param headerValue  Value that is intended to be used in HttpResponse headers.
     * 
     * @return The filtered string, or <code>null</code> if <code>null</code> was supplied.
     */
    public static String escapeHeader(final String headerValue) {
        if (null == headerValue) {
            return null;
        }
        // Raw CR and LF and their percent-encoded forms are removed. Upper- and lower-case hex
        // spellings each need their own pass because replace is case-sensitive.
        String result = replace(headerValue, "\n", "", -1);
        result = replace(result, "\r", "", -1);
        result = replace(result, "%0A", "", -1);
        result = replace(result, "%0a", "", -1);
        result = replace(result, "%0D", "", -1);
        result = replace(result, "%0d", "", -1);
        return result;
    }

    public static String percentDecode(final String value) {
        try {
            // The codec's checked UnsupportedEncodingException is rethrown unchecked with its
            // cause, as percentEncode also does.
            return RFC3986PercentCodec.UTF8_PERCENT_CODEC.decode(value);
        }
        catch (UnsupportedEncodingException use) {
            final IllegalStateException ise = new IllegalStateException(use.toString());
            ExceptionVersion.initCause(ise, use);
            throw ise;
        }
    }

    public static String percentEncode(final String value) {
        try {
            return RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(value);
        }
        catch (UnsupportedEncodingException use) {
            final IllegalStateException ise = new IllegalStateException(use.toString());
            ExceptionVersion.initCause(ise, use);
            throw ise;
        }
    }

    /**
     * Filled in by the LOG initializer. It has no initializer of its own, so declaring it after
     * LOG does not reset the cached class; adding "= null" would clear it once LOG has set it.
     */
    static Class desktopUtilClass;

    /**
     * Loads the class from the supplied class name.
     *
     * @param  className  fully qualified class name to be loaded.
     * @return Returns the requested class; never <code>null</code>.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // A missing class is raised as an Error, so the LOG initializer needs no checked
            // handling and class initialisation fails instead.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
