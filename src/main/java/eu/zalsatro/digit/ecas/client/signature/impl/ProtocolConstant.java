/*
 * Defines the fixed set of XML element and attribute names used in signature server replies as
 * typesafe constant instances. Each constant takes an ordinal from a static counter as it is
 * constructed, in declaration order, and VALUES lists the constants in that same order. This lets
 * readResolve map a deserialized copy back to the shared instance, so identity comparisons still
 * hold after deserialization.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.xml.AbstractXMLConstant;

import java.io.ObjectStreamException;

/**
 * Wrapper class for a constant string used in XML documents
 * to format transactions.
 */
public final class ProtocolConstant extends AbstractXMLConstant {

  private static final long serialVersionUID = 5732651824600036921L;

  /**
   * User confirmation signature request accepted.
   */
  public static final ProtocolConstant USER_CONFIRMATION_SIGNATURE_REQUEST =
          new ProtocolConstant("userConfirmationSignatureRequest");

  /**
   * User confirmation signature request id.
   */
  public static final ProtocolConstant SIGNATURE_REQUEST_ID =
          new ProtocolConstant("signatureRequestId");

  /**
   * User confirmation signature request failed.
   */
  public static final ProtocolConstant SIGNATURE_REQUEST_FAILURE =
          new ProtocolConstant("signatureRequestFailure");

  /**
   * Error code value.
   */
  public static final ProtocolConstant ERROR_CODE = new ProtocolConstant("code");

  /**
   * Root element of the server's response to a message authentication signature request.
   */
  public static final ProtocolConstant MESSAGE_AUTHENTICATION_SIGNATURE =
          new ProtocolConstant("messageAuthenticationSignature");

  /**
   * Root element of the server's response upon failure of message authentication.
   */
  public static final ProtocolConstant MESSAGE_AUTHENTICATION_FAILURE =
          new ProtocolConstant("messageAuthenticationFailure");

  /**
   * Root element of the server's response to a User confirmation request.
   */
  public static final ProtocolConstant USER_CONFIRMATION_SIGNATURE =
          new ProtocolConstant("userConfirmationSignature");

  /**
   * SignatureFailure root element.
   */
  public static final ProtocolConstant SIGNATURE_FAILURE =
          new ProtocolConstant("signatureFailure");

  /**
   * @param name the name
   */
  private ProtocolConstant(final String name) {
    // Static initializers run in textual order, so the constants receive ordinals 0 to 7 before
    // the nextOrdinal initializer runs. That initializer then resets the counter to 0 without
    // changing the ordinals already assigned.
    super(name);
  }

  //-- Boiler plate code for enumerations

  /**
   * Field nextOrdinal.
   */
  private static int nextOrdinal = 0;

  /**
   * Field ordinal.
   */
  private final int ordinal = ProtocolConstant.nextOrdinal++;

  /**
   * Field VALUES.
   */
  private static final ProtocolConstant[] VALUES = {
          USER_CONFIRMATION_SIGNATURE_REQUEST,
          SIGNATURE_REQUEST_ID,
          SIGNATURE_REQUEST_FAILURE,
          ERROR_CODE,
          MESSAGE_AUTHENTICATION_SIGNATURE,
          MESSAGE_AUTHENTICATION_FAILURE,
          USER_CONFIRMATION_SIGNATURE,
          SIGNATURE_FAILURE
  };

  /**
   * Resolves a deserialized instance to the matching constant.
   *
   * @return the final object.

   * @throws java.io.ObjectStreamException java.io.ObjectStreamException.
   */
  Object readResolve() throws ObjectStreamException {
    // Uses the ordinal read back from the stream; for example, a deserialized ERROR_CODE carries
    // ordinal 3, and VALUES[3] is ERROR_CODE. A new constant must be placed in VALUES at the
    // position matching its declaration order.
    return VALUES[this.ordinal];
  }
}
