/*
 * Adds no behaviour of its own. The constructor hands the validation config to BaseUserValidator,
 * and every method comes from that base class.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.BaseUserValidator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * The built in ECAS user validator.
 */
public final class ServerUserValidator
        extends BaseUserValidator {
    public ServerUserValidator(EcasValidationConfigIntf ecasValidationConfig) {
        super(ecasValidationConfig);
    }
}
