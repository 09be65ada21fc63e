/*
 * Proxy-ticket variant of ServiceAuthenticationSuccess that adds no state of its own. Because
 * equals compares runtime classes, a proxy result never equals a service result holding the same
 * data. Its Builder inherits every setter and can also be seeded from any
 * DetailedAuthenticationSuccess; build then validates and constructs this subclass.
 */
package eu.zalsatro.digit.ecas.client.validation;

/**
 * Holds information about a proxy ticket validation.
 */
final class ProxyAuthenticationSuccess extends ServiceAuthenticationSuccess {

    // ****************************************
    // Inner Classes
    // ****************************************

    /**
     * Builds instances of {@link ProxyAuthenticationSuccess}.
     */
    static class Builder extends ServiceAuthenticationSuccess.Builder {

        Builder(final String user) {
            super(user);
        }
        /**
         * Copies every field of an existing result into a fresh builder, starting from its user so
         * that user and uid agree. A null login date stays null. Proxies, groups and maps are
         * passed on exactly as the source returns them.
         */
        Builder(final DetailedAuthenticationSuccess das) {
            this(das.getUser());
            ticketType(das.getTicketType());
            proxyGrantingProtocol(das.getProxyGrantingProtocol());
            assuranceLevel(das.getAssuranceLevel());
            pgtIou(das.getPgtIou());
            pgtId(das.getPgtId());
            groups(das.getGroups());
            authenticationTime(das.getLoginDate());
            strengths(das.getStrengths());
            fromSingleSignOn(das.isFromSingleSignOn());
            departmentNumber(das.getDepartmentNumber());
            email(das.getEmail());
            employeeNumber(das.getEmployeeNumber());
            employeeType(das.getEmployeeType());
            firstName(das.getFirstName());
            lastName(das.getLastName());
            domain(das.getDomain());
            domainUsername(das.getDomainUsername());
            telephoneNumber(das.getTelephoneNumber());
            teleworkingPriority(das.getTeleworkingPriority());
            userManager(das.getUserManager());
            timeZone(das.getTimeZone());
            locale(das.getLocale());
            mobilePhoneNumber(das.getMobilePhoneNumber());
            orgId(das.getOrgId());
            storkId(das.getStorkId());
            tokenCramId(das.getTokenCramId());
            tokenId(das.getTokenId());
            registrationLevelVersions(das.getRegistrationLevelVersions());
            proxies(das.getProxies());
            deviceName(das.getDeviceName());
            mobileDevice(das.getMobileDevice());
            extendedAttributes(das.getExtendedAttributes());
        }
        /**
         * Return a new instance based on the builder configuration.
         * @return a new instance based on the builder configuration.
         */
        @Override
        public ServiceAuthenticationSuccess build() {
            // validate must run before construction. It rejects a null user or a user that differs
            // from the uid, and it replaces the groups list before the constructor reads it.
            validate();
            return new ProxyAuthenticationSuccess(this);
        }

    }   // Builder{}

    // ****************************************
    // Constructors and Initializers & Finalizers
    // ****************************************

    private ProxyAuthenticationSuccess(final Builder builder) {
        super(builder);
    }

}   // ProxyAuthenticationSuccess{}
