/*
 * Represents the CLIMA transaction signature type as a single enum constant that supplies its
 * shared mappers and identifier string.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributesTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapperAdapter;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;

/**
 * Signature type for the CLIMA transaction signatures use case.
 * <p>
 * It provides the mappers for the parameters and attributes pertaining to a transaction signature process,
 * and the unique identifier associated to this signature process type.
 * </p>
 *
 * @see SignatureType
 */
public enum ClimaTransactionSignatureType
        implements SignatureType
{
    INSTANCE;

    /**
     * Wraps the transaction mapper in the same adapter class that
     * ClimaTransactionSignatureParametersTypeMapper casts to; one shared instance serves all
     * callers, since that mapper holds no state.
     */
    private static final ExtraSignatureParametersTypeMapper PARAMETER_MAPPER
            = new ExtraSignatureParametersTypeMapperAdapter<>(new ClimaTransactionSignatureParametersTypeMapper());

    /**
     * Attributes are handled by ClimaSignatureAttributesTypeMapper, not by a transaction-specific
     * class.
     */
    private static final ExtraSignatureAttributesTypeMapper ATTRIBUTE_MAPPER = new ClimaSignatureAttributesTypeMapper();

    /**
     * Returned by getUniqueIdentifier as the name of this signature type.
     */
    private static final String UNIQUE_IDENTIFIER = "eu.europa.ec.clima.TransactionSignature_1.0";

    // SignatureType Interface Methods

    @Override
    public String getUniqueIdentifier()
    {
        return UNIQUE_IDENTIFIER;
    }

    @Override
    public ExtraSignatureParametersTypeMapper getExtraParametersMapper()
    {
        return PARAMETER_MAPPER;
    }

    @Override
    public ExtraSignatureAttributesTypeMapper getExtraAttributesMapper()
    {
        return ATTRIBUTE_MAPPER;
    }
}
