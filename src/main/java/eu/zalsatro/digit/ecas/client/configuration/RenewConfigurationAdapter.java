package eu.zalsatro.digit.ecas.client.configuration;

/** Configuration adapter to force renew (non-SSO-authentication) and to turn off trusting non-ECAS authentication.
 *
 */

public final class RenewConfigurationAdapter implements ConfigurationAdapter {

  public static final RenewConfigurationAdapter INSTANCE = new RenewConfigurationAdapter();

  public EcasConfigurationIntf adapt(final EcasConfigurationIntf c) {


    // Every other setting comes from the wrapped configuration; only forced renew and non-ECAS
    // subject trust are fixed.
    return
    new AbstractEcasConfigurationWrapper(c) {

      public Boolean isForcingRenew() {
        return Boolean.TRUE;
      }

      public Boolean getTrustNonEcasJEESubject() {
        return Boolean.FALSE;
      }
    };
  }

}
