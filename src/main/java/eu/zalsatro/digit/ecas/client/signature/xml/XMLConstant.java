/*
 * Memberless subtype of Constant, implemented by the XML constants through AbstractXMLConstant.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import eu.zalsatro.digit.ecas.client.constants.Constant;

public interface XMLConstant extends Constant {

}
