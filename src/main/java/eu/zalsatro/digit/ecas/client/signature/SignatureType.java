/*
 * Binds a unique identifier to the two mappers of one kind of signature, one for extra parameters
 * and one for extra attributes.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignatureType {

    /**
     * Returns the signature unique identifier.
     *
     * @return the signature unique identifier.
     */
    String getUniqueIdentifier();


    /**
     * Returns the concerned signature mapper.
     *
     * @return the concerned signature mapper.
     */
    ExtraSignatureParametersTypeMapper getExtraParametersMapper();


    /**
     * Returns the concerned attribute mapper.
     *
     * @return the concerned attribute mapper.
     */
    ExtraSignatureAttributesTypeMapper getExtraAttributesMapper();

}
