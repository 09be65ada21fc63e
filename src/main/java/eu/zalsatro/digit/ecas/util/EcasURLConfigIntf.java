package eu.zalsatro.digit.ecas.util;

import java.util.List;

/**
 * Describes ECAS Server URL configuration
 *
 */
public interface EcasURLConfigIntf {

    /**
     * Returns the name of the destination host (target ECAS Server) where ECAS Requests will be routed to.
     *
     * @return the name of the destination host (target ECAS Server) where ECAS Requests will be routed to.
     */
    String getEcasHostname();
    
    /**
     * Returns the port of the destination host (target ECAS Server) where ECAS Requests will be routed to.
     *
     * @return the port of the destination host (target ECAS Server) where ECAS Requests will be routed to.
     */    
    int getEcasPort();
    
    /**
     * Returns a List of trusted certificates
     *
     * @return a List of trusted certificates
     */
    List getTrustedCertificates();
}
