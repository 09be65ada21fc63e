/*
 * Holds a fixed description of an authenticated user, made up of a name, groups, a login strength,
 * a login time and a proxy chain, with value-based equality for subclasses to build on. The
 * constructor wraps both lists in unmodifiable views. The equals, hashCode and toString methods
 * all read the same five fields, so equal objects always produce equal hashes.
 */
package eu.zalsatro.digit.ecas.client.signature;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAuthenticationInfo implements AuthenticationInfo, Serializable {

    private static final long serialVersionUID = 6454553670720670947L;

    private final String username;

    private final List groups;

    private final String loginStrength;

    private final long loginTimeStamp;

    private final List proxies;

    protected AbstractAuthenticationInfo(String username,
                                         List groups,
                                         String loginStrength,
                                         long loginTimeStamp,
                                         List proxies) {
        this.username = username;
        // Collections.unmodifiableList throws NullPointerException on null, so groups and proxies
        // must be non-null. The result is a read-only view rather than a copy, so later changes to
        // the caller's list still show through getGroups and getProxies.
        this.groups = Collections.unmodifiableList(groups);
        this.loginStrength = loginStrength;
        this.loginTimeStamp = loginTimeStamp;
        this.proxies = Collections.unmodifiableList( proxies );
    }

    public String getUsername() {
        return username;
    }

    public List getGroups() {
        return groups;
    }

    public String getLoginStrength() {
        return loginStrength;
    }

    public long getLoginTimeStamp() {
        return loginTimeStamp;
    }

    public List getProxies() {
        return proxies;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check compares getClass(), two different subclasses are never equal, even
        // when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractAuthenticationInfo that = (AbstractAuthenticationInfo) o;

        if (loginTimeStamp != that.loginTimeStamp) return false;
        if (groups != null ? !groups.equals(that.groups) : that.groups != null) return false;
        if (loginStrength != null ? !loginStrength.equals(that.loginStrength) : that.loginStrength != null)
            return false;
        if (proxies != null ? !proxies.equals(that.proxies) : that.proxies != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (username != null ? username.hashCode() : 0);
        result = 29 * result + (groups != null ? groups.hashCode() : 0);
        result = 29 * result + (loginStrength != null ? loginStrength.hashCode() : 0);
        // Folds the long into an int by xoring its high and low halves. For example, 0x100000001
        // xor 1 leaves only bit 32 set, and the int cast drops that bit, so this step adds 0.
        result = 29 * result + (int) (loginTimeStamp ^ (loginTimeStamp >>> 32));
        result = 29 * result + (proxies != null ? proxies.hashCode() : 0);
        return result;
    }

    public String toString() {
        // The output starts with the runtime class name, so each subclass prints its own name
        // without overriding this method.
        return
              new StringBuffer()
                      .append( getClass().getName() )
                      .append( "{" )
                      .append ("username='").append( username ).append( '\'' )
                      .append( ", groups=" ).append( groups )
                      .append (", loginStrength='").append( loginStrength ).append( '\'' )
                      .append( ", loginTimeStamp=" ).append( loginTimeStamp )
                      .append (", proxies=").append( proxies )
                      .append( '}' )
                      .toString();
    }
}
