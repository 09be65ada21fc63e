/*
 * Produces the proxy-ticket variant of an authentication success: an immutable result that
 * inherits every field and accessor from ServiceAuthenticationSuccess and differs only in its
 * concrete class. Because equals compares classes, it is never equal to a service result holding
 * the same data. Its builder can start from a user name or copy an existing
 * DetailedAuthenticationSuccess field by field, and build() validates before calling the private
 * constructor.
 */
package eu.zalsatro.digit.ecas.client.validation;

final class ProxyAuthenticationSuccess extends ServiceAuthenticationSuccess {

     static class Builder extends ServiceAuthenticationSuccess.Builder {

        Builder(final String user) {
            super(user);
        }

        /**
         * Copies each value read from das through the inherited setters; das.getLoginDate() must
         * not be null, since its getTime() is passed straight to loginDate(long).
         */
        Builder(final DetailedAuthenticationSuccess das) {
            this(das.getUser());
            this.ticketType(das.getTicketType());
            this.proxyGrantingProtocol(das.getProxyGrantingProtocol());
            this.assuranceLevel(das.getAssuranceLevel());
            this.pgtIou(das.getPgtIou());
            this.pgtId(das.getPgtId());
            this.groups(das.getGroups());
            this.loginDate(das.getLoginDate().getTime());
            this.strengths(das.getStrengths());
            this.fromSingleSignOn(das.isFromSingleSignOn());
            this.departmentNumber(das.getDepartmentNumber());
            this.email(das.getEmail());
            this.employeeNumber(das.getEmployeeNumber());
            this.employeeType(das.getEmployeeType());
            this.firstName(das.getFirstName());
            this.lastName(das.getLastName());
            this.domain(das.getDomain());
            this.domainUsername(das.getDomainUsername());
            this.telephoneNumber(das.getTelephoneNumber());
            this.teleworkingPriority(das.getTeleworkingPriority());
            this.userManager(das.getUserManager());
            this.timeZone(das.getTimeZone());
            this.locale(das.getLocale());
            this.mobilePhoneNumber(das.getMobilePhoneNumber());
            this.orgId(das.getOrgId());
            this.storkId(das.getStorkId());
            this.tokenCramId(das.getTokenCramId());
            this.tokenId(das.getTokenId());
            this.registrationLevelVersions(das.getRegistrationLevelVersions());
            this.proxies(das.getProxies());
            this.deviceName(das.getDeviceName());
            this.mobileDevice(das.getMobileDevice());
            this.extendedAttributes(das.getExtendedAttributes());
        }

        @Override
        public ServiceAuthenticationSuccess build() {
            // validate() rejects a null or mismatched user and replaces the groups list, so it
            // must run before the constructor reads the builder.
            validate();
            return new ProxyAuthenticationSuccess(this);
        }
     }


    private ProxyAuthenticationSuccess(final Builder builder) {
        super(builder);
    }

}
