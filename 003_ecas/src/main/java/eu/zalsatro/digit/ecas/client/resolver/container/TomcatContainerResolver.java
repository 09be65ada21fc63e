package eu.zalsatro.digit.ecas.client.resolver.container;

import org.apache.catalina.util.ServerInfo;

public final class TomcatContainerResolver implements ContainerResolver {

    public String getContainerName() {
        String info = ServerInfo.getServerInfo();

        // The server info is split at its first "/". Without one, indexOf returns -1, so this
        // throws, while getContainerVersion returns the whole string because -1 + 1 = 0.
        return info.substring( 0, info.indexOf( "/" ) );
    }

    public String getContainerVersion() {
        String info = ServerInfo.getServerInfo();

        return info.substring( info.indexOf( "/" ) + 1, info.length() );
    }

    public String getContainerInfo() {
        return ServerInfo.getServerInfo();
    }

}
