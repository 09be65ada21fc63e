/*
 * Holds five singleton constants whose text is a namespace URI. Ordinals 0 to 4 are assigned in
 * declaration order and match the order of VALUES, so readResolve maps a deserialized copy back to
 * the shared instance.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

public final class XMLSchema extends AbstractXMLConstant {

	private static final long serialVersionUID = -2898204733367707798L;
	public static final XMLSchema XML_NAMESPACE = new XMLSchema("http://www.w3.org/2000/xmlns/");
    public static final XMLSchema ECAS = new XMLSchema("https://www.vendor.example/cas/schemas");
    public static final XMLSchema CAS = new XMLSchema("http://www.yale.edu/tp/cas");
    public static final XMLSchema ECAS_1_5 = new XMLSchema("https://www.vendor.example/cas/schemas/1.5");
    public static final XMLSchema ECAS_SIGNATURE = new XMLSchema("https://www.vendor.example/cas/schemas/dsig/1.0");

    private XMLSchema(String name) {
        super(name);
    }
    
    /**
     * Reset to 0 only after the five constants above have taken their ordinals, because static
     * fields initialize top to bottom.
     */
    private static int nextOrdinal =0;
    private final int ordinal = nextOrdinal++;
    
    private final static XMLSchema[] VALUES = {XML_NAMESPACE,ECAS,CAS,ECAS_1_5,ECAS_SIGNATURE};
    
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }

}
