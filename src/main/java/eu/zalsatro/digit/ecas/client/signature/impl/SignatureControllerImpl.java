/*
 * Wires the signature services together by holding the config and the signature type registry and
 * building one instance of each service. Each service receives the controller itself, so it can
 * read the config and create message objects. The config must be assigned before the services are
 * built, because the message authentication service reads it in its constructor. The factory
 * methods wrap raw XML reply strings in simple message objects.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureService;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

final class SignatureControllerImpl implements SignatureController {
  private final SignatureConfig signatureConfig;
  private final SignatureTypeRegistry signatureTypeRegistry;
  private final MessageAuthenticationSignatureService messageAuthenticationSignatureService;
  private final UserConfirmationSignatureService userConfirmationSignatureService;

  /**
   * Only the registry is null-checked here, despite the label passed to the check; a null config
   * fails later, inside the message authentication service constructor.
   */
  SignatureControllerImpl(final SignatureConfig signatureConfig, final SignatureTypeRegistry signatureTypeRegistry) {
    CommonUtils.checkNotNull(signatureTypeRegistry, "extraSignatureParametersRegistry");
    this.signatureConfig = signatureConfig;
    this.signatureTypeRegistry = signatureTypeRegistry;
    // The controller is passed out before construction finishes. While this service is being
    // built, getUserConfirmationSignatureService still returns null.
    this.messageAuthenticationSignatureService = new MessageAuthenticationSignatureServiceImpl(this);
    this.userConfirmationSignatureService = new UserConfirmationSignatureServiceImpl(this);
  }

  public SignatureConfig getSignatureConfig() {
    return this.signatureConfig;
  }

  public SignatureTypeRegistry getSignatureTypeRegistry() {
    return this.signatureTypeRegistry;
  }

  public UserConfirmationSignatureService getUserConfirmationSignatureService() {
    return userConfirmationSignatureService;
  }

  public MessageAuthenticationSignatureService getMessageAuthenticationSignatureService() {
    return this.messageAuthenticationSignatureService;
  }

  public UserConfirmationMessage newUserConfirmationMessage(final String XMLString) {
    return new SimpleUserConfirmationMessage(XMLString);
  }

  public AuthenticatedMessage newAuthenticatedMessage(final String XMLString) {
    return new SimpleAuthenticatedMessage(XMLString);
  }
}
