/*
 * Defines the software token signature type as a single enum constant. It maps extra attributes
 * with a NoAttributesMapper. It maps extra parameters through one shared adapter around
 * SoftwareTokenSignatureParametersTypeMapper, so the untyped and the typed accessors reach the
 * same mapper.
 */
package eu.zalsatro.digit.ecas.client.signature.softwaretoken;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributesTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapperAdapter;
import eu.zalsatro.digit.ecas.client.signature.GenericExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;

import org.jetbrains.annotations.NotNull;

/**
 * The "Software Token based Signature" {@link SignatureType}.
 *
 * @see #INSTANCE
 * @see #getExtraParametersMapper()
 * @see #getExtraAttributesMapper()
 */
public enum SoftwareTokenSignatureType implements SignatureType {
    /**
     * The unique instance of the "Software Token based Signature" Signature Type.
     *
     * @see #getUniqueIdentifier()
     */
    INSTANCE;

    private static final ExtraSignatureAttributesTypeMapper ATTRIBUTE_MAPPER = new ExtraSignatureAttributesTypeMapper.NoAttributesMapper();

    /**
     * The adapter wraps the typed mapper and is itself returned as the untyped
     * ExtraSignatureParametersTypeMapper; as a static field it is created once and shared by every
     * call.
     */
    private static final ExtraSignatureParametersTypeMapperAdapter<SoftwareTokenSignatureParameters> PARAMETER_MAPPER = new ExtraSignatureParametersTypeMapperAdapter<>(
            new SoftwareTokenSignatureParametersTypeMapper());

    @NotNull
    @Override
    public ExtraSignatureAttributesTypeMapper getExtraAttributesMapper() {
        return ATTRIBUTE_MAPPER;
    }

    @NotNull
    @Override
    public ExtraSignatureParametersTypeMapper getExtraParametersMapper() {
        return PARAMETER_MAPPER;
    }

    @NotNull
    public GenericExtraSignatureParametersTypeMapper<SoftwareTokenSignatureParameters> getGenericExtraParametersMapper() {
        // Unwraps the typed mapper from the adapter, giving callers fromMap and toMap on
        // SoftwareTokenSignatureParameters without casts.
        return PARAMETER_MAPPER.getGenericTypeMapper();
    }

    @NotNull
    @Override
    public String getUniqueIdentifier() {
        // A fixed literal, so the identifier does not depend on the enum constant's name or
        // ordinal.
        return "eu.europa.ec.ecas.SoftwareTokenSignature_1.0";
    }
}
