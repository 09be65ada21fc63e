/*
 * Shared base for the XML constant classes: it hands the constant's text to AbstractConstant and
 * makes every subclass an XMLConstant and Serializable.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;
import eu.zalsatro.digit.ecas.client.constants.Constant;

import java.io.Serializable;

public abstract class AbstractXMLConstant extends AbstractConstant implements XMLConstant, Constant, Serializable {

    private static final long serialVersionUID = 4846495033425355084L;

    protected AbstractXMLConstant(String name) {
        super(name);
    }

}
