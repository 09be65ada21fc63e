/*
 * A typed mapper for one ExtraSignatureParameters subtype T that maps parameter names to lists of
 * string values. The adapter exposes it through the raw mapper interface.
 */
package eu.zalsatro.digit.ecas.client.signature;

import java.util.List;
import java.util.Map;

/**
 * A more generic implementation of the
 * {@link eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper}
 * that is parameterized based on a specific sub-type of
 * {@link eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters}.
 *
 * Implementations are adapted to the non-generic mapper
 * using an ExtraSignatureParametersTypeMapperAdapter instance.
 *
 */
public interface GenericExtraSignatureParametersTypeMapper<T extends ExtraSignatureParameters> {

  /**
   * Accepts any List subtype as values, so callers can pass maps whose values are a specific list
   * implementation.
   */
  T fromMap(Map<String, ? extends List<String>> parameterMap);

  Map<String, List<String>> toMap(T extraSignatureParameter);
}
