package eu.zalsatro.digit.ecas.client.configuration;

import java.io.InputStream;

/**
 * Locates resources.
 */
public interface ResourceLocator {
    /**
     * Retrieves a resource with the specified name as an <code>InputStream</code>.
     */
    public InputStream getResourceAsStream(final String resourceName);
}
