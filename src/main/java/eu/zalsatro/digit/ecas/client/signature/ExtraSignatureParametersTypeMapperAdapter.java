/*
 * Lets a typed GenericExtraSignatureParametersTypeMapper be used wherever the raw
 * ExtraSignatureParametersTypeMapper is expected. Both directions delegate straight to the wrapped
 * mapper and add no conversion of their own.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Map;

/**
 * Given an appropriate implementation of
 * {@link eu.zalsatro.digit.ecas.client.signature.GenericExtraSignatureParametersTypeMapper},
 * produce an implementation of
 * {@link eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper}.
 *
 */
public final class ExtraSignatureParametersTypeMapperAdapter<T extends ExtraSignatureParameters> implements
                                                                                                         ExtraSignatureParametersTypeMapper {
  private final GenericExtraSignatureParametersTypeMapper<T> genericTypeMapper;

  public ExtraSignatureParametersTypeMapperAdapter(final GenericExtraSignatureParametersTypeMapper<T> genericTypeMapper) {
    // A null mapper is rejected here, so the delegating methods never have to check for one.
    CommonUtils.checkNotNull(genericTypeMapper, "genericTypeMapper");
    this.genericTypeMapper = genericTypeMapper;
  }

  /**
   * @see ExtraSignatureParametersTypeMapper#fromMap(java.util.Map)
   */
  public ExtraSignatureParameters fromMap(Map parameterMap) {
    // The raw Map is handed on unchecked; its keys and values must really be String and List of
    // String, or the generic mapper can fail with ClassCastException when it reads them.
    return genericTypeMapper.fromMap(parameterMap);
  }

  public GenericExtraSignatureParametersTypeMapper<T> getGenericTypeMapper() {
    return genericTypeMapper;
  }

  /**
   * @see ExtraSignatureParametersTypeMapper#toMap(ExtraSignatureParameters)
   */
  public Map toMap(ExtraSignatureParameters parameters) {
    // Because of erasure the cast to T is unchecked and passes here whatever the subtype;
    // parameters of the wrong subtype fail only inside the generic mapper, typically with
    // ClassCastException.
    return genericTypeMapper.toMap((T) parameters);
  }
}
