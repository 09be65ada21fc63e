package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import javax.security.auth.callback.Callback;

/**
 * Represents for a call back parameter for ticket validation. Extending the interface will allow to create both WEB
 * FACADE and BACK END JAAS callbacks.
 */
public interface ValidationCallbackIntf extends Callback {

    /**
     * Gets the target service attribute of the callback object.
     */
    public String getTargetService();

    /**
     * Sets the target service identifier for the coming validation.
     *
     * @param targetService the target service identifier.
     */
    public void setTargetService(String targetService);

    /**
     * Gets the ecas-validation-specific security configuration, if any, for the coming service.
     *
     * @return the service configuration.
     */
    public EcasValidationConfigIntf getEcasValidationConfig();

    /**
     * Sets the ecas-validation-specific security configurations, if any, for the coming service.
     *
     * @param ecasValidationConfig specific security configuration parameters.
     */
    public void setEcasValidationConfig(EcasValidationConfigIntf ecasValidationConfig);
}
