/*
 * Builds a User-Agent value in the form product/version flavour (key/value; key/value). It starts
 * from the given server details and adds Host, IP, Java and OS entries unless those keys are
 * already present. Keys are sorted and matched without regard to case, and carriage returns and
 * line feeds are stripped from every part.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Java5UserAgent intends to retrieve the underlying details used in filling
 * the "User-Agent" HTTP header from the JVM/OS and the web or application server.
 *
 */
@SuppressWarnings("unchecked")
final class Java5UserAgent
    {
    /**
     * Private constructor, because the class exposes only static methods.
     */
    private Java5UserAgent()
        {
        }

    static String getName(String product,
                               String flavour,
                               InetAddress localAddress,
                               final Map<String, ?> serverDetails)
        {
        final StringBuilder details = new StringBuilder();

        // Null server details are treated as an empty map.
        final Map<String, ?> map =

                (null == serverDetails) ?
                        Collections.<String,Object>emptyMap() :
                        serverDetails;

        // Case-insensitive ordering means a caller's "host" key stops "Host" from being added.
        // Input keys that differ only in case collapse into one entry.
        final Map<String, Object> sortedServerDetails = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        sortedServerDetails.putAll(map);

        try
            {
            // The local host is looked up only when no address is given. If that lookup fails,
            // both Host and IP are skipped, but Java and OS are still added.
            if (null == localAddress)
                {
                localAddress = InetAddress.getLocalHost();
                }
            if (!sortedServerDetails.containsKey("Host"))
                {
                sortedServerDetails.put("Host", localAddress.getHostName());
                }
            if (!sortedServerDetails.containsKey("IP"))
                {
                sortedServerDetails.put("IP", localAddress.getHostAddress());
                }
            }
        catch (final UnknownHostException uhe)
            {
                // do nothing
            }

        if (!sortedServerDetails.containsKey("Java"))
            {
            sortedServerDetails.put("Java", getProperty("java.version"));
            }
        if (!sortedServerDetails.containsKey("OS"))
            {
            sortedServerDetails.put("OS", getProperty("os.name"));
            }

        // Entries are joined with "; ". With the default entries the order is Host, IP, Java, OS.
        boolean first = true;
        for (final Map.Entry<String, ?> entry : sortedServerDetails.entrySet())
            {
            if (first)
                {
                first = false;
                }
            else
                {
                details.append("; ");
                }

            details.append(encodeHttpHeader(entry.getKey()));
            details.append("/");
            details.append(encodeHttpHeader(entry.getValue()));
            }

        // The version is the package's manifest implementation version; when it is absent, string
        // concatenation writes "null".
        return encodeHttpHeader(product) +
               '/' +
               Java5UserAgent.class.getPackage().getImplementationVersion() +
               " " +
               encodeHttpHeader(flavour) +
               " (" +
               details.toString() +
               ")";
        }

    /**
     * String.valueOf turns a null value into the text "null".
     */
    private static String encodeHttpHeader(final Object value)
        {
        return encodeHttpHeader(String.valueOf(value));
        }

    /**
     * Stripping CR and LF keeps each value on a single header line.
     */
    static String encodeHttpHeader(String value)
        {
        value = value.replace("\r", "");
        value = value.replace("\n", "");

        return value;
        }

    /**
     * Reads the property inside doPrivileged so that this class's own permissions apply under a
     * security manager.
     */
    static String getProperty(final String property)
        {
        return AccessController.doPrivileged(new PrivilegedAction<String>()
        {
        public String run()
            {
            return System.getProperty(property);
            }
        });
        }
}
