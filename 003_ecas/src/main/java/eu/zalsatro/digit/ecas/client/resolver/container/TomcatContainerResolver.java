/*
 * Reports the servlet container's name, version and full description from Tomcat's ServerInfo
 * string, splitting it at its first slash.
 */
package eu.zalsatro.digit.ecas.client.resolver.container;

import org.apache.catalina.util.ServerInfo;

public final class TomcatContainerResolver implements ContainerResolver {

    public String getContainerName() {
        String info = ServerInfo.getServerInfo();

        // The server info is split at its first "/". Without one, null is returned.
        int slash = info.indexOf( "/" );
        return slash < 0 ? null : info.substring( 0, slash );
    }

    public String getContainerVersion() {
        String info = ServerInfo.getServerInfo();

        // Takes everything after the first slash, so "X/9.0" gives "9.0"; with no slash, indexOf
        // returns -1 and the whole string comes back.
        return info.substring( info.indexOf( "/" ) + 1, info.length() );
    }

    public String getContainerInfo() {
        return ServerInfo.getServerInfo();
    }

}
