/*
 * Turns a DOM node and its subtree into text with Apache XML Security's exclusive canonicalization
 * that keeps comments, decoding the bytes with the charset named by CanonicalConstant.CHARSET.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;

import eu.zalsatro.digit.ecas.client.signature.impl.CanonicalConstant;
import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;

import org.w3c.dom.Node;

final class Java6DocumentUtils {

    static {
        // Initializes the library once, on class load, before any Canonicalizer.getInstance call
        // in toText.
        Init.init();
    }

    static String toText(Node node) {
        try {
            FastByteArrayOutputStream baos = new FastByteArrayOutputStream();
            Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_EXCL_WITH_COMMENTS).canonicalizeSubtree(node, baos);
            return baos.toString(CanonicalConstant.CHARSET.getName());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private Java6DocumentUtils() {
        // not used
    }
}
