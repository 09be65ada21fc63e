package eu.zalsatro.digit.ecas.util;

/**
 * A name and value pair.
 */
public interface NameValuePairIntf {

    /**
     * Sets the name.
     *
     * @param name the name
     */
    void setName(String name);

    /**
     * Gets the name.
     *
     * @return name
     */
    String getName();

    /**
     * Sets the value.
     *
     * @param v the value
     */
    void setValue(String v);

    /**
     * Gets the value.
     *
     * @return value
     */
    String getValue();

}
