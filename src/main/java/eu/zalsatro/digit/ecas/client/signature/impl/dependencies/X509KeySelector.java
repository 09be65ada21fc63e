package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Implementation of the <code>KeySelector</code> of the (XML) Java API, to
 * extract the X509Certificate in a <code>KeyInfo</code>element of an XML
 * document.
 *
 * @see KeySelector
 */
final class X509KeySelector
        extends KeySelector {

    // ------------------------------ FIELDS ------------------------------

    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getInstance().getLogger(X509KeySelector.class);

    /**
     * stores the X509Certificate found in the select method
     */
    private X509Certificate x509Certificate;

    /**
     * stores the PublicKey found in the select method
     */
    private PublicKey publicKey;


    // --------------------- Interface KeySelector ---------------------

    /**
     * {@inheritDoc}
     * <p>
     * This implementation allows you to pass dummy arguments for the
     * <code>method</code> and <code>context</code> arguments.
     *
     * @see javax.xml.crypto.KeySelector#select(javax.xml.crypto.dsig.keyinfo.KeyInfo,
     * javax.xml.crypto.KeySelector.Purpose,
     * javax.xml.crypto.AlgorithmMethod,
     * javax.xml.crypto.XMLCryptoContext)
     */
    @SuppressWarnings({"RawUseOfParameterizedType", "unchecked"})
    @Override
    public KeySelectorResult select(final KeyInfo keyInfo, final Purpose purpose, final AlgorithmMethod method, final XMLCryptoContext context) throws KeySelectorException {

        // Clears state from any earlier call, so the getters describe only this call; without it a
        // failed lookup would still expose the previous certificate or key.
        this.reset();

        String methodName = "select";
        if (null == keyInfo) {
            // A null KeyInfo gives a null result, and both getters then return null.
            return null;
        }
        // Find an X509Certificate in a X509Data element
        for (Iterator it = keyInfo.getContent().iterator(); it.hasNext();) {
            // First pass looks only for X509Data, so a certificate wins over a KeyValue wherever
            // each appears in the content.
            XMLStructure xmlStructure = (XMLStructure) it.next();
            if (xmlStructure instanceof X509Data) {
                X509Data x509Data = (X509Data) xmlStructure;
                for (Iterator x = x509Data.getContent().iterator(); x.hasNext();) {
                    Object data = x.next();
                    if (data instanceof X509Certificate) {
                        // The first certificate found is used and later ones are ignored;
                        // publicKey stays null on this path, so getPublicKey() returns null here.
                        this.x509Certificate = (X509Certificate) data;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(methodName + " found an X509Data element in the KeyInfo of the XML Digital Signature");
                        }
                        return new SimpleKeySelectorResult(this.x509Certificate.getPublicKey());
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(methodName + " could not find a certificate in the KeyInfo of the XML Digital Signature");
        }
        // If no X509Certificate in the X509Data is found, find a KeyValue
        // element, containing the PublicKey
        for (Iterator it = keyInfo.getContent().iterator(); it.hasNext();) {
            // Second pass runs only when no certificate was found anywhere.
            XMLStructure xmlStructure = (XMLStructure) it.next();
            if (xmlStructure instanceof KeyValue) {
                KeyValue keyValue = (KeyValue) xmlStructure;
                try {
                    this.publicKey = keyValue.getPublicKey();
                } catch (KeyException ke) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName + " problem with KeyValue element in the KeyInfo of the XML Digital Signature: " + ke, ke);
                    }
                    // A broken KeyValue aborts the whole selection; later KeyValue elements are
                    // not tried.
                    throw new KeySelectorException(ke);
                }
                // A null key moves on to the next KeyValue instead of returning.
                if (null != this.publicKey) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName + " found a KeyValue element in the KeyInfo of the XML Digital Signature");
                    }
                    return new SimpleKeySelectorResult(this.publicKey);
                }
            }
        }

        // Null when neither a certificate nor a usable key exists; purpose, method and context are
        // never read.
        return null;
    }

    // --------------------- GETTER / SETTER METHODS ---------------------

    /**
     * @return x509certificate
     */
    X509Certificate getX509Certificate() {
        return this.x509Certificate;
    }

    /**
     * @return publicKey
     */
    PublicKey getPublicKey() {
        return this.publicKey;
    }

    // -------------------------- INTERNAL METHODS --------------------------
    /**
     * Sets the x509Certificate and the public key to null.
     */
    private void reset() {
        this.x509Certificate = null;
        this.publicKey = null;
    }
}
