/*
 * Adapts a validation configuration to the current request before a ticket is validated.
 */
package eu.zalsatro.digit.ecas.client.validation;

import javax.servlet.http.HttpServletRequest;

public interface ValidationConfigurationDecorator {

    /**
     * Returns the configuration to use for the given request (the given one or a decorated copy).
     */
    EcasValidationConfigIntf decorate(EcasValidationConfigIntf ecasValidationConfig, HttpServletRequest request);
}
