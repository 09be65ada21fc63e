/*
 * Holds a fixed set of namespace-URI constants using the same scheme as the element-name
 * constants: private construction, a sequential ordinal per constant, and readResolve mapping a
 * deserialized copy back to the constant at that index.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

public final class XMLSchema extends AbstractXMLConstant {

    private static final long serialVersionUID = -2898204733367707798L;
    
    public static final XMLSchema XML_NAMESPACE = new XMLSchema("http://www.w3.org/2000/xmlns/");
    public static final XMLSchema ECAS = new XMLSchema("https://www.cc.cec/cas/schemas");
    public static final XMLSchema CAS = new XMLSchema("http://www.yale.edu/tp/cas");

    public static final XMLSchema ECAS_1_5 = new XMLSchema("https://www.cc.cec/cas/schemas/1.5");

    public static final XMLSchema ECAS_SIGNATURE = new XMLSchema("https://ecas.ec.europa.eu/cas/schemas/dsig");
    public static final XMLSchema ECAS_SIGNATURE_1_0 = new XMLSchema("https://www.cc.cec/cas/schemas/dsig/1.0"); 

    private XMLSchema(final String name) {
        super(name);
    }

    private static int nextOrdinal = 0;

    /** Position of this constant in {@link #VALUES}, assigned in declaration order. */
    private final int ordinal = XMLSchema.nextOrdinal++;

    private static final XMLSchema[] VALUES = {XMLSchema.XML_NAMESPACE, XMLSchema.ECAS, XMLSchema.CAS,
            XMLSchema.ECAS_1_5, XMLSchema.ECAS_SIGNATURE, XMLSchema.ECAS_SIGNATURE_1_0};

    /** Resolves a deserialized instance to its canonical constant. */
    Object readResolve() throws ObjectStreamException {
        // For example, a stream holding ECAS_SIGNATURE_1_0, the sixth constant, carries ordinal 5,
        // so VALUES must keep the declaration order for VALUES[5] to resolve to it.
        return VALUES[ordinal];
    }
}
