/*
 * Login exception signalling that an ECAS role could not be mapped to an application role, as
 * declared by RoleMapperIntf.map. Each constructor passes its message and cause unchanged to
 * LoginException, so callers can catch it together with other login failures.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.LoginException;

/**
 * Exception that indicates that role mapping could no be achieved.
 */
public class RoleMappingException extends LoginException {

    /**
     * Fixed serialization ID, so serialized instances are read back against the same class
     * identity.
     */
    private static final long serialVersionUID = -7416540690104197362L;

    // ****************************************
    // Constructor & Life CycleMethods
    // ****************************************

    /**
     * Constructs a new instance of the exception.
     */
    public RoleMappingException() {
    }

    /**
     * Constructs a new instance of the exception.
     * @param message descriptive message for the exception.
     */
    public RoleMappingException(final String message) {
        super(message);
    }

    /**
     * Constructs a new instance of the exception.
     * @param rootCause the exception that initially triggered this one.
     */
    public RoleMappingException(final Throwable rootCause) {
        super(rootCause);
    }

    /**
     * Constructs a new instance of the exception.
     * @param message descriptive message for the exception.
     * @param rootCause the exception that initially triggered this one.
     */
    public RoleMappingException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }

}   // RoleMappingException{}
