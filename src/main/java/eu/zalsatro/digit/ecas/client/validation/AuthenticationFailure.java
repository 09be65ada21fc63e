package eu.zalsatro.digit.ecas.client.validation;

/**
 * Holds information about failed response from CAS.
 * 
 * 
 */
public interface AuthenticationFailure extends ValidationResult {

    /**
     * Gets CAS error message.
     * <p/>
     * 
     * @return error message
     */
    public String getErrorMessage();

    /**
     * Gets CAS error code.
     * <p/>
     * 
     * @return error code
     */
    public String getErrorCode();

}
