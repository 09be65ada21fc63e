package eu.zalsatro.digit.ecas.client.signature.verify;

import java.text.ParseException;

/**
 * Thrown when a date of a signed message cannot be parsed.
 */
public class InvalidDateFormatException extends VerificationException {

    public InvalidDateFormatException(final String message, final ParseException cause) {
        super(message, cause);
    }
}
