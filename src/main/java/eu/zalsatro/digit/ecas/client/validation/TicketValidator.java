package eu.zalsatro.digit.ecas.client.validation;

/**
 * Defines how a CAS/ECAS ticket can be validated.
 * <p/>
 * N.B. defaulted access modifier - only visible to this package.
 */
interface TicketValidator
{
    void configure(final EcasValidationConfigIntf configuration);

    EcasValidationConfigIntf getValidationConfiguration();

    /**
     * Checks the service, ticket and remote address carried by ticketInfo.
     */
    ValidationResult validate(final TicketInfo ticketInfo)
            throws ValidationException;
}
