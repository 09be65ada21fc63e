package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

/**
 * Reads the attributes of the ECAS Identity Asserter provider MBean, found through the
 * AuthenticationProviderMBeanLocator that suits the running WebLogic version.
 */
public final class ProviderMBeanAccessorHelper extends AbstractMBeanAccessorHelper {

    private ProviderMBeanAccessorHelper() {
    }

    public static ProviderMBeanAccessorHelper getInstance() {
        return Instance.INSTANCE;
    }

    protected Object getEcasIdentityAsserterMBean() {
        return LocatorFactory.getInstance().getAuthenticationProviderMBeanLocator().getEcasIdentityAsserterMBean();
    }

    /**
     * Holder Class Singleton Design Pattern
     */
    private static class Instance {
        private static final ProviderMBeanAccessorHelper INSTANCE = new ProviderMBeanAccessorHelper();
    }
}
