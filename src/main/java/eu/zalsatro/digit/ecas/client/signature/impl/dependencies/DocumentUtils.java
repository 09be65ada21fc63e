package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.impl.CanonicalConstant;
import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;

import java.io.UnsupportedEncodingException;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Node;

/**
 * DOM w3c Document utilities.
 *
 *
 */
final class DocumentUtils {

/**
 * XMLUtils writes nothing until the library is initialized, so it is initialized before first use.
 */
static {
    org.apache.xml.security.Init.init();
}

/**
 * Static utility class; it cannot be instantiated.
 */
private DocumentUtils() {
    super();
}

/**
 * Returns a text representation of a given DOM w3c Node.
 *
 * @param node
 *            The DOM w3c Node.
 *
 * @return A text representation of a given DOM w3c Node.
 *
 * @exception IllegalStateException
 *                Thrown when an internal problem occurs.
 */
static String toText(final Node node) {
    final FastByteArrayOutputStream baos = new FastByteArrayOutputStream();
    // Writes the node as canonical XML, keeping comments, into an in-memory buffer.
    XMLUtils.outputDOMc14nWithComments(node, baos);

    try {
        // Decodes the buffer with CanonicalConstant.CHARSET. An unsupported charset name surfaces
        // as IllegalStateException.
        return baos.toString(CanonicalConstant.CHARSET.getName());
    } catch (final UnsupportedEncodingException uee) {
        throw new IllegalStateException(uee.toString());
    }
}
}
