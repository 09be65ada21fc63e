package eu.zalsatro.digit.ecas.client.signature;

/**
 * Encapsulates an extra signature parameter set for a given {@link SignatureType}.
 *
 * @see GenericExtraSignatureParametersTypeMapper
 * @see ExtraSignatureParametersTypeMapper
 *
 */
public interface ExtraSignatureParameters {
    /**
     * The signature type.
     * @return the signature type
     */
    SignatureType getType();
}
