package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter-wrapper that wraps an ExtraGroupHandler in order to expose methods consonant with
 * <pre>UserDetailsExtraGroupHandlerIntf</pre>.
 */
public final class UserDetailsExtraGroupHandlerAdapter
        extends AbstractUserDetailsExtraGroupHandler
        implements UserDetailsExtraGroupHandlerIntf, ConfigurationDependent, Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = -1434547871050126734L;
    /**
     * This must be set through the constructor or setAdaptee before getGroups is called; with
     * null, getGroups fails on the dereference.
     */
    private ExtraGroupHandlerIntf adaptee;
    private EcasConfigurationIntf configuration;

    /**
     * Creates a UserDetailsExtraGroupHandler with no adaptee; the setAdaptee() method can
     * be used to later set an adaptee.
     */
    public UserDetailsExtraGroupHandlerAdapter()
    {
    }

    /**
     * Creates a UserDetailsExtraGroupHandler given an ExtraGroupHandler.
     *
     * @param adaptee to be set
     */
    public UserDetailsExtraGroupHandlerAdapter(final ExtraGroupHandlerIntf adaptee)
    {
        this.adaptee = adaptee;
    }

    /**
     * Sets the configuration for the adaptation and if the adaptee is also configurable
     * propagates down its configuration.
     *
     * @param configuration to be set for the adapter
     */
    public void setConfiguration(final EcasConfigurationIntf configuration)
    {
        this.configuration = configuration;

        // The configuration is forwarded only at this moment; an adaptee set later through
        // setAdaptee does not receive it.
        if (adaptee instanceof ConfigurationDependent)
        {
            ((ConfigurationDependent) adaptee).setConfiguration(configuration);
        }
    }

    /**
     * Gets the configuration for the adaptation
     *
     * @return the configuration for the adaptation
     */
    public EcasConfigurationIntf getConfiguration()
    {
        return configuration;
    }

    /**
     * Gets the adaptee set for this adapter.
     *
     * @return the adaptee set for this adapter
     */
    public ExtraGroupHandlerIntf getAdaptee()
    {
        return adaptee;
    }

    /**
     * Sets an adapted from outside
     *
     * @param adaptee the adaptee to be set for the adapter
     */
    public void setAdaptee(final ExtraGroupHandlerIntf adaptee)
    {
        this.adaptee = adaptee;
    }

    public List getGroups(final DetailedAuthenticationSuccess detailedAuthenticationSuccess)
            throws ExtraGroupHandlingException
    {
        // The detailed overload is preferred when the adaptee offers it. Otherwise only the user
        // id is passed on and the other details are not seen.
        if (adaptee instanceof UserDetailsExtraGroupHandlerIntf)
        {
            return ((UserDetailsExtraGroupHandlerIntf) adaptee).getGroups(detailedAuthenticationSuccess);
        }
        return adaptee.getGroups(detailedAuthenticationSuccess.getUser());
    }
}
