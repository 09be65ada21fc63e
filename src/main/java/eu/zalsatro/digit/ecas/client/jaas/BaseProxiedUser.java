/*
 * Immutable, serializable value holding a user's proxy-granting data: a pgtId, a pgtIou, a list of
 * proxies and the ProxyGrantingProtocol. Instances are made only through the nested Builder. Its
 * setters can be chained, and build runs validate before passing the builder to the private
 * constructor, which takes over the four builder fields. equals and hashCode both use all four
 * fields. toStringBuffer appends a text summary to a caller's buffer without printing the two
 * ticket identifiers.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A default implementation of the ProxiedUser interface.
 */
public final class BaseProxiedUser implements ProxiedUser, Serializable
{
    //--------------------------------------------------------------------------
    //	@Fields
    //--------------------------------------------------------------------------

    private static final long serialVersionUID = 6868447712967836410L;

    /**
     * Assigned once from the builder; pgtId, pgtIou and proxyGrantingProtocol may be null, while
     * proxies is non-null because validate rejects a null list before construction.
     */
    private final String pgtId;
    private final String pgtIou;
    private final List proxies;
    private final ProxyGrantingProtocol proxyGrantingProtocol;


    //-------------------------------------------------------------------------
    //
    //	How To Construct?
    //
    //-------------------------------------------------------------------------

    /**
     * Build BaseProxiedUser instances.
     */
    public static final class Builder
    {
        //--------------------------------------------------------------------------
        //	@Fields
        //--------------------------------------------------------------------------

        private String pgtId;
        private String pgtIou;
        /**
         * Starts as the shared immutable empty list, so a builder whose proxies are never set, or
         * set only to null, builds a user with no proxies.
         */
        private List proxies = Collections.EMPTY_LIST;
        private ProxyGrantingProtocol proxyGrantingProtocol;

        //--------------------------------------------------------------------------
        //	@Constructors
        //--------------------------------------------------------------------------

        public Builder()
        {
            // do nothing
        }

        /**
         * Copies all four values from an existing DetailedUser; a null argument throws
         * NullPointerException at the first getter. The proxies pass through the proxies method,
         * so a null list from the user keeps the empty default.
         */
        public Builder
        (
            final DetailedUser detailedUser)
        {
            proxies(detailedUser.getProxies());
            proxyGrantingProtocol(detailedUser.getProxyGrantingProtocol());
            pgtId(detailedUser.getPgtId());
            pgtIou(detailedUser.getPgtIou());
        }

        //--------------------------------------------------------------------------
        //	@Methods
        //--------------------------------------------------------------------------

        /**
         * Build a BaseProxiedUser instance using the values that have been set.
         */
        public final BaseProxiedUser build()
        {
            // Validation runs first so that no instance with a null proxies list is ever created.
            validate();
            return new BaseProxiedUser(this);
        }

        public final Builder pgtId
        (
            final String pgtId)
        {
            this.pgtId = pgtId;
            return this;
        }

        public final Builder pgtIou
        (
            final String pgtIou)
        {
            this.pgtIou = pgtIou;
            return this;
        }

        /**
         * A null argument is ignored rather than clearing the list, keeping whatever was set
         * before; a non-null list is passed through Collections4.unmodifiableCopyAsList and that
         * result stored.
         */
        public final Builder proxies
        (
            final List proxies)
        {
            if (null != proxies)
            {
                this.proxies = Collections4.unmodifiableCopyAsList(proxies);
            }
            return this;
        }

        public final Builder proxyGrantingProtocol
        (
            final ProxyGrantingProtocol proxyGrantingProtocol)
        {
            this.proxyGrantingProtocol = proxyGrantingProtocol;
            return this;
        }

        private void validate()
        throws IllegalArgumentException
        {
            //
            // Check for mandatory fields.
            //
            if (null == proxies)
            {
                throw new IllegalArgumentException("proxies cannot be null");
            }
        }
    }

    //--------------------------------------------------------------------------
    //	@Constructors
    //--------------------------------------------------------------------------

    /**
     * POJO constructor.
     *
     * @param builder
     */
    private BaseProxiedUser
    (
        final Builder builder)
    {
        this.pgtId = builder.pgtId;
        this.pgtIou = builder.pgtIou;
        this.proxies = builder.proxies;
        this.proxyGrantingProtocol = builder.proxyGrantingProtocol;
    }


    //--------------------------------------------------------------------------
    //	@Methods
    //--------------------------------------------------------------------------

    private void appendLine
    (
        final StringBuffer sbuff,
        final String name,
        final Object value)
    {
        // Null values are skipped, so an absent field leaves no line in the output.
        if (null != value)
        {
            sbuff.append("\t-").append(name).append(": \"").append(value).append("\"").append(
                Line.EOL);
        }
    }

    /**
     * Two users are equal only when they are of exactly this class and all four fields are equal,
     * with two nulls counting as equal.
     */
    public boolean equals
    (
        final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final BaseProxiedUser that = (BaseProxiedUser) o;

        if (pgtId != null ? !pgtId.equals(that.pgtId) :
            that.pgtId != null)
        {
            return false;
        }
        if (pgtIou != null ? !pgtIou.equals(that.pgtIou) :
            that.pgtIou != null)
        {
            return false;
        }
        if (proxies != null ? !proxies.equals(that.proxies) :
            that.proxies != null)
        {
            return false;
        }
        if (proxyGrantingProtocol != null ? !proxyGrantingProtocol.equals(that.proxyGrantingProtocol) :
            that.proxyGrantingProtocol != null)
        {
            return false;
        }

        return true;
    }

    public String getPgtId()
    {
        return this.pgtId;
    }

    public String getPgtIou()
    {
        return this.pgtIou;
    }

    /**
     * Return the unmodifiable List of proxies used in this login.
     */
    public List getProxies()
    {
        return this.proxies;
    }

    public ProxyGrantingProtocol getProxyGrantingProtocol()
    {
        return this.proxyGrantingProtocol;
    }

    /**
     * Combines the four field hashes with the multiplier 31, using 0 for null, so equal users get
     * equal hashes; with null ids and protocol and an empty proxies list (list hash 1), the result
     * is 0, then 0, then 1, then 31*1+0 = 31.
     */
    public int hashCode()
    {
        int result;
        result = (pgtId != null ? pgtId.hashCode() : 0);
        result = 31 * result + (pgtIou != null ? pgtIou.hashCode() : 0);
        result = 31 * result + (proxies != null ? proxies.hashCode() : 0);
        result = 31 * result + (proxyGrantingProtocol != null ? proxyGrantingProtocol.hashCode() : 0);
        return result;
    }

    /**
     * Appends to the given buffer and returns that same buffer; pgtId and pgtIou are reported only
     * as "available", never by value, and null fields are left out. With only the default empty
     * list set, a single line is written: a tab, then -proxies: "[]", then Line.EOL.
     */
    public StringBuffer toStringBuffer
    (
        final StringBuffer sbuff)
    {
        if (null != this.pgtId)
        {
            appendLine(sbuff, "pgtId", "available");
        }
        if (null != this.pgtIou)
        {
            appendLine(sbuff, "pgtIou", "available");
        }
        appendLine(sbuff, "proxies", this.proxies);
        appendLine(sbuff, "proxyGrantingProtocol", this.proxyGrantingProtocol);

        return sbuff;
    }
}
