/*
 * Keeps signature types keyed by their unique identifier in a synchronized map. Plain lookups rely
 * on the map's own locking, while register holds the map's lock across its get and put so the
 * check and the insert cannot interleave with another registration.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class SignatureTypeRegistryImpl implements SignatureTypeRegistry {
  private final Map /* <String uniqueIdentifier, SignatureType> */ signatureTypes = Collections.synchronizedMap(new HashMap());

  public SignatureType getSignatureType(final String uniqueIdentifier) {
    CommonUtils.checkNotNull(uniqueIdentifier, "uniqueIdentifier");
    return (SignatureType) this.signatureTypes.get(uniqueIdentifier);
  }

  /**
   * Registering the same instance twice is a no-op. A different instance under an identifier that
   * is already taken throws IllegalArgumentException, which names both classes, and leaves the
   * first registration in place.
   */
  public void register(final SignatureType signatureType) {
    CommonUtils.checkNotNull(signatureType, "signatureType");
    synchronized (this.signatureTypes) {
      final String uniqueIdentifier = signatureType.getUniqueIdentifier();
      final SignatureType existingSignatureType = (SignatureType) this.signatureTypes.get(uniqueIdentifier);
      if (null == existingSignatureType) {
        this.signatureTypes.put(uniqueIdentifier, signatureType);
      } else if (existingSignatureType != signatureType) {
        throw new IllegalArgumentException(
                "Already registered signatureType \"" + existingSignatureType.getClass().getName()
                        + "\" for signature type unique identifier \"" + signatureType.getUniqueIdentifier()
                        + "\", cannot register new signatureType \"" + signatureType.getClass().getName() + "\"");
      }
    }
  }
} // End of SignatureTypeRegistryImpl
