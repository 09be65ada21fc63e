/*
 * Reads robot user agent strings from a classpath properties resource, using the property keys
 * only. Subclasses pick the resource in loadProperties(), normally by calling
 * loadProperties(String), which returns a SortedProperties so that getUserAgents sees keys in
 * case-insensitive order. The resource is read again on every getUserAgents call.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads and maintains a list of user agents for robots from a Java Properties file.
 */
abstract class AbstractUserAgentDictionary implements UserAgentDictionary {
    /**
     * This class sorts properties when they are listed.  This allows for greater ease when going through the list of user agents.
     */
    static final class SortedProperties extends Properties {
        /**
         * Retrieve a sorted list of the property keys.
         *
         * @return the sorted list of keys.
         */
        public Enumeration keys() {
            final List sortedList = new ArrayList(keySet());

            // Case-insensitive order puts "bingbot" before "Googlebot", which plain String order
            // would reverse because uppercase letters sort first.
            Collections.sort(sortedList, String.CASE_INSENSITIVE_ORDER);

            return Collections.enumeration(sortedList);
        }
    }

    /**
     * Gets a list of all user agents for robots.
     *
     * @return list of robot user agents.
     * @see eu.zalsatro.digit.ecas.client.http.robot.UserAgentDictionary#getUserAgents()
     */
    public final Collection/*<String>*/getUserAgents() {
        final Properties properties = loadProperties();

        final List robotUserAgents = new ArrayList(properties.size());
        for (final Enumeration e = properties.keys(); e.hasMoreElements();) {
            final String userAgentStr = (String) e.nextElement();

            // Keys are trimmed and lower-cased with Locale.ENGLISH, so " GoogleBot " becomes
            // "googlebot"; values are ignored, and keys differing only in case give duplicate
            // entries.
            robotUserAgents.add(userAgentStr.trim().toLowerCase(Locale.ENGLISH));
        }

        return robotUserAgents;
    }

    /**
     * <p/>
     * Load user agents from a properties file stored in the classpath resources
     *
     * @return the user agent properties.
     */
    protected abstract Properties loadProperties();

    /**
     * <p/>
     * Specific loading of the properties.
     *
     * @param resourceFileName The properties file name (via <CODE>getResourceAsStream</CODE>).
     * @return the user agent properties.
     */
    protected final Properties loadProperties(final String resourceFileName) {
        final Properties properties = new SortedProperties();

        InputStream inputStream = null;
        try {
            // Class.getResourceAsStream resolves a name without a leading slash against the
            // runtime class's package; a missing resource yields null, not an exception.
            inputStream = this.getClass().getResourceAsStream(resourceFileName);
            if (null != inputStream) {
                properties.load(inputStream);
            }
        } catch (final IOException ioe) {
            // couldn't read resource
            final IllegalStateException illegalStateException = new IllegalStateException("Unable to load \"" +
                    resourceFileName + "\" from classpath: " + ioe);
            // The original IOException is passed to ExceptionVersion.initCause with the new
            // exception before that is thrown.
            ExceptionVersion.initCause(illegalStateException, ioe);
            throw illegalStateException;
        } finally {
            if (null != inputStream) {
                try {
                    // A failure while closing is swallowed so it cannot replace a load error being
                    // thrown or discard properties already read.
                    inputStream.close();
                } catch (final IOException ignore) {
                    // ignore this exception
                }
            }
        }

        // The variable still holds the stream after closing, so null here means only that the
        // resource was not found.
        if (null == inputStream) {
            throw new IllegalStateException("Unable to load \"" + resourceFileName + "\" from classpath: " +
                    "file not found");
        }

        return properties;
    }
}
