/*
 * Holds two singleton prefix constants, ECAS and DSIG, built on the same pattern as the other XML
 * constants. The constructor-time ordinals 0 and 1 index VALUES, and readResolve returns the
 * shared instance after deserialization.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

public final class NameSpacePrefix extends AbstractXMLConstant {

	private static final long serialVersionUID = -6018576284790675204L;
	public static final NameSpacePrefix ECAS = new NameSpacePrefix("ECAS");
    public static final NameSpacePrefix DSIG = new NameSpacePrefix("DSIG");

    private NameSpacePrefix(String name) {
        super(name);
    }
    
    private static int nextOrdinal =0;
    private final int ordinal = nextOrdinal++;
    
    private final static NameSpacePrefix[] VALUES = {ECAS,DSIG};
    
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }

}
