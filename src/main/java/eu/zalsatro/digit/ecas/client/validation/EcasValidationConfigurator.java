/*
 * Supplies the settings that EcasValidationConfig.Builder copies. Unlike EcasValidationConfigIntf,
 * it gives accepted strengths as a list and adds a user-details request flag and a login-date
 * validator.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.util.List;

/**
 * Source of the validation settings an {@link EcasValidationConfig.Builder} copies.
 */
public interface EcasValidationConfigurator {

    List getEcasGroups();

    String getCasValidate();

    String getEcasProxyCallbackUrl();

    /**
     * Raw List. StrengthManager's List constructor treats such a list as strength names, skips
     * null entries and falls back to defaults when none remain.
     */
    List getEcasAcceptStrengths();

    StrengthManagerIntf getStrengthManager();

    ProxyChainTrustHandlerIntf getProxyChainTrustHandler();

    SecureURLConfigIntf getSecureURLConfig();

    ExtraGroupHandlerIntf getExtraGroupHandler();

    boolean isForcingRenew();

    NameValuePairIntf[] getAdditionalRequestParameters();

    boolean isRequestingUserDetails();

    LoginDateValidatorIntf getLoginDateValidator();
}
