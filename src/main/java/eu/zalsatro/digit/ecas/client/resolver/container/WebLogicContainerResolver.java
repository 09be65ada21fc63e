package eu.zalsatro.digit.ecas.client.resolver.container;

import weblogic.version;

/**
 * Container resolver implementation for WebLogic.
 *
 */
public final class WebLogicContainerResolver implements ContainerResolver{

    /**
     * @inheritDoc
     */
    public String getContainerName() {
        // The name is a fixed literal, so getContainerInfo always begins with "WebLogic/".
        return "WebLogic";
    }

    /**
     * Uses weblogic.version to access the release build version.
     *
     * @inheritDoc
     */
    public String getContainerVersion() {
        return version.getReleaseBuildVersion();
    }

    /**
     * @inheritDoc
     */
    public String getContainerInfo() {
        // Joins name and version with a slash; a null version appears as the text "null".
        return new StringBuffer()
            .append(getContainerName()).append("/").append(getContainerVersion())
            .toString();
    }
}
