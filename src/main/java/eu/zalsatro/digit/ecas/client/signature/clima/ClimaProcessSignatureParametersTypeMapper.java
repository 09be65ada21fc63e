/*
 * Connects the CLIMA parameters to the shared CRAM type-mapper logic by handing out a fresh
 * ClimaProcessSignatureParameters builder whenever the base class needs one.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.cram.AbstractCramApplicationParametersTypeMapper;

/**
 * Type mapper creating the builders of CLIMA process signature parameters.
 *
 */
public final class ClimaProcessSignatureParametersTypeMapper extends AbstractCramApplicationParametersTypeMapper<ClimaProcessSignatureParameters> {

    @Override
    protected ClimaProcessSignatureParameters.Builder newBuilder() {
        return ClimaProcessSignatureParameters.builder();
    }


}
