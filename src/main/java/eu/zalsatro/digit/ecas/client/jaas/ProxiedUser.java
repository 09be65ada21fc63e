/*
 * Read-only view of proxy-granting data: pgtIou, pgtId, the ProxyGrantingProtocol used, and an
 * untyped List of proxies.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;

import java.util.List;

public interface ProxiedUser {
    String getPgtIou();

    String getPgtId();

    ProxyGrantingProtocol getProxyGrantingProtocol();

    List getProxies();
}
