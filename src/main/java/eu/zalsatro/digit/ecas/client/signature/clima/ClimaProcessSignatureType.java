/*
 * Defines the CLIMA process signature type as a single enum constant. It reports a fixed
 * identifier and hands out one shared parameter mapper and one shared attribute mapper.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributesTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapperAdapter;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;

public enum ClimaProcessSignatureType implements SignatureType {

    /**
     * The only instance of this singleton.
     */
    INSTANCE;

    /**
     * The parameters mapper to be used by the CLIMA-signature type.
     */
    private static final ExtraSignatureParametersTypeMapper PARAMETER_MAPPER;

    /**
     * The attribute mapper to be used by the CLIMA-signature type.
     */
    private static final ExtraSignatureAttributesTypeMapper ATTRIBUTE_MAPPER;

    /*
     * Initializes the mappers.
     */
    static {
        // Parameter mapper factory...
        PARAMETER_MAPPER = new ExtraSignatureParametersTypeMapperAdapter<ClimaProcessSignatureParameters>(
                new ClimaProcessSignatureParametersTypeMapper());
        // Initialize attribute mapper
        ATTRIBUTE_MAPPER = new ClimaSignatureAttributesTypeMapper();
    }


    /**
     * The identifier is a constant string, so every request and every attribute set of this type
     * carries the same label.
     */
    @Override
    public String getUniqueIdentifier() {
        return "eu.europa.ec.clima.ProcessSignature_1.0";
    }

    /**
     * Returns the same adapter-wrapped mapper on every call; the static initializer builds it
     * once, when the enum class is initialized.
     */
    @Override
    public ExtraSignatureParametersTypeMapper getExtraParametersMapper() {
        return PARAMETER_MAPPER;
    }

    @Override
    public ExtraSignatureAttributesTypeMapper getExtraAttributesMapper() {
        return ATTRIBUTE_MAPPER;
    }


}
