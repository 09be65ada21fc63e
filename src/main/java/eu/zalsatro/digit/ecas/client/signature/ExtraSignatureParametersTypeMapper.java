/*
 * The raw-typed mapper between a parameter map and an ExtraSignatureParameters instance;
 * ExtraSignatureParametersTypeMapperAdapter implements it by delegating to a typed generic mapper.
 */
package eu.zalsatro.digit.ecas.client.signature;

import java.util.Map;

/**
 * Transforms back and forth between a generic Map representation and an instance of a particular
 * sub-type of {@link ExtraSignatureParameters}.
 */
public interface ExtraSignatureParametersTypeMapper {

  ExtraSignatureParameters fromMap(Map parameterMap);

  Map toMap(ExtraSignatureParameters extraSignatureParameters);
}
