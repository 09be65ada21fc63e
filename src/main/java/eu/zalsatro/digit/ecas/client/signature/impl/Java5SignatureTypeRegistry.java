/*
 * Keeps SignatureType objects in a ConcurrentHashMap keyed by their unique identifier, so lookups
 * and registrations can run from many threads without locking. register checks the type's fields,
 * then adds it only if the identifier is free. Registering the very same instance again does
 * nothing, while a different instance under an identifier that is already taken is rejected.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread-safe Java 5 implementation of SignatureTypeRegistry.
 * <p>
 * @see SignatureTypeRegistry
 */
final class Java5SignatureTypeRegistry implements SignatureTypeRegistry {

    private final ConcurrentMap<String, SignatureType> typeMappers
        = new ConcurrentHashMap<String, SignatureType>();

    /*(non-Java)
     * SEE COMMENTARY ON BEHAVIOUR IN INTERFACE.
     * @see eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry#getSignatureType(java.lang.String)
     */
    public SignatureType getSignatureType(final String uniqueIdentifier) {
        // Rejects a null identifier before the map call, which ConcurrentHashMap would not accept
        // anyway; an identifier that was never registered yields null.
        CommonUtils.checkNotNull(uniqueIdentifier, CLASS_ID);
        return this.typeMappers.get(uniqueIdentifier);
    }

    /*(non-Java)
     * SEE COMMENTARY ON BEHAVIOUR IN INTERFACE.
     * @see eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry#register(eu.zalsatro.digit.ecas.client.signature.SignatureType)
     */
    public void register(final SignatureType signatureType) {
        CommonUtils.checkNotNull(signatureType, SIGNATURE_TYPE_ID);
        CommonUtils.checkNotBlank(signatureType.getUniqueIdentifier(),
            SIGNATURE_TYPE_ID + ".uniqueIdentifier");
        CommonUtils.checkNotNull(signatureType.getExtraParametersMapper(),
            SIGNATURE_TYPE_ID + ".extraParameterMapper");
        CommonUtils.checkNotNull(signatureType.getExtraAttributesMapper(),
            SIGNATURE_TYPE_ID + ".extraAttributeMapper");
        final String uniqueIdentifier = signatureType.getUniqueIdentifier();
        SignatureType otherSignatureType = this.typeMappers.get(uniqueIdentifier);
        // IMPL NOTE: we call putIfAbsent() because it COULD have changed between this line and 
        // the previous one and we get to thread-safe while we're at it.
        if (null == otherSignatureType) {
            // putIfAbsent returns null only if this call inserted the entry; otherwise it returns
            // the instance another thread stored first, and that instance then goes through the
            // same identity check below.
            otherSignatureType = this.typeMappers.putIfAbsent(uniqueIdentifier, signatureType);
            if (null == otherSignatureType) {
                return; // newly registered
            }
        }
        // Compares by identity, not equals, so an equal but distinct SignatureType under the same
        // identifier is still refused: registering A and then A again returns quietly, but
        // registering A and then a new B with A's identifier throws.
        if (otherSignatureType != signatureType) {
            // another instance is already registered under this identifier
            throw new IllegalArgumentException("Already registered "
                + SIGNATURE_TYPE_ID + " \"" + otherSignatureType.getClass().getName()
                + "\" for signature type unique identifier \"" + signatureType.getUniqueIdentifier()
                + "\", cannot register new " + SIGNATURE_TYPE_ID + " \""
                + signatureType.getClass().getName() + "\"");
        }
    }

    private static final String CLASS_ID = "uniqueIdentifier";
    private static final String SIGNATURE_TYPE_ID = "signatureType";

}
