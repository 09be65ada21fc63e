/*
 * Holds a mutable name and value, either of which may be null. Equality and the hash code use both
 * strings together, and equals accepts any NameValuePairIntf by comparing through its getters.
 * toString joins them as name=value.
 */
package eu.zalsatro.digit.ecas.util;

import java.io.Serializable;

/**
 * A name and value pair, such as a request parameter.
 */
public class NameValuePair implements NameValuePairIntf, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String value;

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(final String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(final Object o) {
        if (!(o instanceof NameValuePairIntf)) {
            return false;
        }
        final NameValuePairIntf other = (NameValuePairIntf) o;
        return java.util.Objects.equals(name, other.getName()) && java.util.Objects.equals(value, other.getValue());
    }

    public int hashCode() {
        // This uses the same two fields as equals, so pairs that are equal also hash alike, even
        // when a field is null.
        return java.util.Objects.hash(name, value);
    }

    public String toString() {
        // A null field prints as "null", so a pair with no value gives "name=null".
        return name + "=" + value;
    }
}
