/*
 * Converts in both directions between a generic attribute map and a provider-specific
 * ExtraSignatureAttributes instance. The nested NoAttributesMapper is a default that maps nothing:
 * fromMap always returns null and toMap always returns an empty map.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Transforms back and forth between a generic Map representation and an instance of a particular
 * sub-type of {@link eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributes}.
 */
public interface ExtraSignatureAttributesTypeMapper {

  ExtraSignatureAttributes fromMap(Map attributeMap);
  Map toMap(ExtraSignatureAttributes extraSignatureAttributes);

  /**
   * Default mapper that maps no attributes.
   * If attributes are provided to this mapper, a debug message is logged.
   */
  class NoAttributesMapper implements ExtraSignatureAttributesTypeMapper
  {
    /**
     * The logger is named after the outer interface, not the nested class.
     */
    static final Logger LOG = LoggerFactory.getInstance().getLogger(ExtraSignatureAttributesTypeMapper.class);

    public ExtraSignatureAttributes fromMap(Map attributeMap) {
      // attributeMap must not be null, because isEmpty is called on it directly; a non-empty map
      // is only logged at debug level and its entries are dropped.
      if (!attributeMap.isEmpty()) {
        LOG.debug("Extra Attributes are provided but will not be mapped");
      }
      return null;
    }

    public Map toMap(ExtraSignatureAttributes attributes) {
      // Ignores its argument; the shared Collections.EMPTY_MAP is immutable, so callers that try
      // to add entries get UnsupportedOperationException.
      return Collections.EMPTY_MAP;
    }
  }
}
