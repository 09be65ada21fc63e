package eu.zalsatro.digit.ecas.client.http;

import java.io.IOException;

/**
 * Signals that no login request id could be obtained from the ECAS server.
 *
 */
public class TransactionIdNotFoundException extends IOException {


	/**
	 * Default constructor.
	 */
	public TransactionIdNotFoundException() {
		// nothing
	}


	/**
	 * Construct the Exception with a description message.
	 * @param message the description message.
	 */
	public TransactionIdNotFoundException(final String message) {
		// As an IOException subclass, it reaches callers through the IOException declared by
		// negotiateTransactionId.
		super(message);
	}
}
