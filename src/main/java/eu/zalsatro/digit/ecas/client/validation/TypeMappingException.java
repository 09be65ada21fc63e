/*
 * Thrown by ExtendedUserDetailsTypeMapper.map when a user cannot be mapped to ExtendedUserDetails.
 */
package eu.zalsatro.digit.ecas.client.validation;

public class TypeMappingException extends Exception {

    private static final long serialVersionUID = 1L;

    public TypeMappingException(final String message) {
        super(message);
    }

    public TypeMappingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public TypeMappingException(final Throwable cause) {
        super(cause);
    }
}
