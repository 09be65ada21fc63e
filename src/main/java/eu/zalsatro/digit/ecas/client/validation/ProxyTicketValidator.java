/*
 * Service ticket validator whose only change is the result holder: each validation parses the
 * response with ProxyResultHolderSaxHandler, so the proxy list in the reply is captured into the
 * result.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.SecureURLIntf;

final class ProxyTicketValidator extends ServiceTicketValidator {
    
    ProxyTicketValidator(final EcasValidationConfigIntf validationConfig) {
        super(validationConfig);
    }
    
    ProxyTicketValidator(final EcasValidationConfigIntf validationConfig, final SecureURLIntf secureURL) {
        super(validationConfig, secureURL);
    }       
    
    protected ValidationResultHolder newValidationResultHolder() {
        return new ProxyResultHolderSaxHandler();
    }

}   // ProxyTicketValidator{}
