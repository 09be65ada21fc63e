package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.SecureURLIntf;

/**
 * A Ticket Validator that is able to validate proxy tickets.
 *
 */
final class ProxyTicketValidator extends ServiceTicketValidator {

    /**
     * Constructs an instance of the ProxyTicketValidator with the supplied parameters.
     *
     * @param validationConfig The validation config object to use
     */
    ProxyTicketValidator(final EcasValidationConfigIntf validationConfig) {
        super(validationConfig);
    }

    /**
     * Constructs an instance of the ProxyTicketValidator with the supplied parameters.
     *
     * @param validationConfig The validation config object to use
     * @param secureURL The secure URL helper to use
     */
    ProxyTicketValidator(final EcasValidationConfigIntf validationConfig,
            final SecureURLIntf secureURL) {
        super(validationConfig, secureURL);
    }

    /**
     * This is the only difference from the service validator. Responses are parsed by the proxy
     * handler, so successes are ProxyAuthenticationSuccess instances carrying the proxy chain.
     */
    @Override
    ValidationResultHolder newValidationResultHolder() {
        return new ProxyResultHolderSaxHandler();
    }

}
