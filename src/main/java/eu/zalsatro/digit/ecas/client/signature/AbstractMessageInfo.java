/*
 * Holds the service, fingerprint and authentication details of a message in final fields, and
 * gives subclasses value-based equality and a readable toString over those three fields.
 */
package eu.zalsatro.digit.ecas.client.signature;

import java.io.Serializable;

public abstract class AbstractMessageInfo implements MessageInfo, Serializable {

    private static final long serialVersionUID = 8113269021910971549L;

    private final String service;

    private final String fingerPrint;

    private final AuthenticationInfo authenticationInfo;

    /**
     * Stores the references as given without any null check; the null-aware branches in equals and
     * hashCode handle missing values.
     */
    protected AbstractMessageInfo(String service, String fingerPrint, AuthenticationInfo authenticationInfo) {
        this.service = service;
        this.fingerPrint = fingerPrint;
        this.authenticationInfo = authenticationInfo;
    }

    public String getService() {
        return service;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractMessageInfo that = (AbstractMessageInfo) o;

        // Comparing the nested AuthenticationInfo delegates to its own equals. When it is an
        // AbstractAuthenticationInfo, that check also requires the same runtime class.
        if (authenticationInfo != null ? !authenticationInfo.equals(that.authenticationInfo) : that.authenticationInfo != null)
            return false;
        if (fingerPrint != null ? !fingerPrint.equals(that.fingerPrint) : that.fingerPrint != null) return false;
        if (service != null ? !service.equals(that.service) : that.service != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Mixes the fields in the order service, fingerPrint, authenticationInfo with multiplier
        // 29, and counts a null field as 0.
        result = (service != null ? service.hashCode() : 0);
        result = 29 * result + (fingerPrint != null ? fingerPrint.hashCode() : 0);
        result = 29 * result + (authenticationInfo != null ? authenticationInfo.hashCode() : 0);
        return result;
    }

    public String toString() {
        return
              new StringBuffer().append( getClass().getName() )
                                .append( "{" )
                                .append ("service='").append( service ).append( '\'' )
                                .append (", fingerPrint='").append( fingerPrint ).append( '\'' )
                                .append (", authenticationInfo=").append( authenticationInfo )
                                .append( '}' )
                                .toString();
    }
}
