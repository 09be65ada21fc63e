package eu.zalsatro.digit.ecas.client;

/**
 * Outcome of the {@link Client} protection flow.
 */
public enum AuthenticationStatus {

  /** The user is authenticated, the request may proceed. */
  SUCCESS,
  /** The authentication failed, the request must not proceed. */
  FAILURE,
  /** The user is authenticated and a response has already been sent. */
  SEND_SUCCESS,
  /** The authentication failed and an error response has already been sent. */
  SEND_FAILURE,
  /** The authentication goes on: a response (e.g. a redirect to the login page) has been sent. */
  SEND_CONTINUE
}
