package eu.zalsatro.digit.ecas.client.configuration;

import java.io.InputStream;

/**
 * A Mechanism to read configuration resources
 */
public interface ResourceLocator {

    /**
     * The method to look up a resource
     *
     * @param resourcePath the path to the resource
     * @return an InputStream for the resource
     */
    InputStream getResourceAsStream(String resourcePath);
}
