/*
 * Read-only view of the settings for one ticket validation: where to validate, what to ask for and
 * what to accept. ValidationConfigurationDecorator.decorate takes one of these and returns the one
 * to use for the current request.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.util.List;
import java.util.Set;

/**
 * What a ticket validation needs to know: where to validate, what to ask for and what to accept.
 */
public interface EcasValidationConfigIntf {

    String getCasValidate();

    String getEcasProxyCallbackUrl();

    /**
     * Raw List; this interface does not fix the element type.
     */
    List getEcasGroups();

    StrengthManagerIntf getStrengthManager();

    ProxyChainTrustHandlerIntf getProxyChainTrustHandler();

    SecureURLConfigIntf getSecureURLConfig();

    ExtraGroupHandlerIntf getExtraGroupHandler();

    boolean isForcingRenew();

    NameValuePairIntf[] getAdditionalRequestParameters();

    /**
     * Raw Set; this interface does not fix the element type.
     */
    Set getAcceptedTicketTypes();

    AssuranceLevel getAssuranceLevel();

    ProxyGrantingProtocol getProxyGrantingProtocol();
}
