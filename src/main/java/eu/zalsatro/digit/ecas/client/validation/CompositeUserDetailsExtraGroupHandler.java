/*
 * Merges several extra-group handlers named in the configuration into one handler that returns the
 * union of their groups. setConfiguration reads a comma-separated list of class names from the
 * configuration parameters and builds each one through ConventionalNameProxy with a resolved class
 * loader. Each instance is wrapped in an adapter that receives the same configuration, and the
 * object is then marked configured. getGroups is usable only after that; it asks every handler in
 * list order and merges the answers in a set, so duplicates disappear and order is not kept.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextReferenceAware;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.Csv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CompositeUserDetailsExtraGroupHandler extends AbstractUserDetailsExtraGroupHandler implements UserDetailsExtraGroupHandlerIntf, ConfigurationDependent, Serializable {
    private static final long serialVersionUID = -1676028513835104986L;

    public static final String COMPOSITE_USER_DETAILS_EXTRA_GROUP_HANDLERS = "composite-extra-group-handlers";

    /**
     * Lifecycle interfaces handed to ConventionalNameProxy together with the handler interfaces
     * when each configured class is built.
     */
    private static final Class[] MIXIN_INTERFACES =
        new Class[]{
            ConfigurationDependent.class,
            ServletContextAware.class,
            ServletContextReferenceAware.class,
            ServletContextDependent.class,
        };

    /**
     * The handler types a configured class is built against; the result is then cast to
     * ExtraGroupHandlerIntf.
     */
    private static final Class[] EXTRA_GROUP_HANDLER_INTERFACES = {
        UserDetailsExtraGroupHandlerIntf.class,
        ExtraGroupHandlerIntf.class,
    };

    private EcasConfigurationIntf configuration;

    private List userDetailsExtraGroupHandlers;

    /**
     * Becomes true only once every configured class has been built and wrapped; getGroups refuses
     * to run before that.
     */
    private boolean configured;

    public void setConfiguration(EcasConfigurationIntf configuration) {
        this.configuration = configuration;

        // A new list is made on every call, so configuring again drops the handlers built earlier.
        configured = false;
        final List udehs = userDetailsExtraGroupHandlers = new ArrayList();

        {
            final String csvStr = (String)configuration.getParams().get(COMPOSITE_USER_DETAILS_EXTRA_GROUP_HANDLERS);
            // For example, "a.B,c.D" yields the two class names "a.B" and "c.D".
            final List list = Csv.csvToList(csvStr, ",", false);

            // The loader falls back from the thread context loader to this class's loader, then to
            // the system loader.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if(null == cl) {
                cl = getClass().getClassLoader();
                if(null == cl) {
                    cl = ClassLoader.getSystemClassLoader();
                }
            }

            final int n = list.size();
            for(int i = 0; i < n; i++) {
                final String className = (String) list.get(i);
                final ExtraGroupHandlerIntf instance;
                try {
                    instance = (ExtraGroupHandlerIntf) ConventionalNameProxy.newDirectOrProxiedInstance(
                        className,
                        cl,
                        EXTRA_GROUP_HANDLER_INTERFACES,
                        MIXIN_INTERFACES
                    );
                }
                catch(Exception ex) {
                    // Any failure to build a handler aborts configuration as an
                    // IllegalStateException that keeps the original exception as its cause.
                    final IllegalStateException ise = new IllegalStateException(ex.toString());
                    ExceptionVersion.initCause(ise, ex);
                    throw ise;
                }
                // The adapter lets each handler be called through the
                // UserDetailsExtraGroupHandlerIntf interface.
                final UserDetailsExtraGroupHandlerAdapter adapter = new UserDetailsExtraGroupHandlerAdapter(instance);
                adapter.setConfiguration(configuration);
                udehs.add(adapter);
            }
        }

        configured = true;
    }

    public EcasConfigurationIntf getConfiguration() {
        return configuration;
    }

    public List getGroups(DetailedAuthenticationSuccess detailedAuthenticationSuccess) throws ExtraGroupHandlingException {
        if(! configured) {
            throw new IllegalStateException(getClass().getName() + " has not been configured yet");
        }

        // For example, handlers returning [a, b] and [b, c] give the three groups a, b and c, in
        // no fixed order.
        final Set result = new HashSet();

        final int n = userDetailsExtraGroupHandlers.size();
        for(int i = 0; i < n; i++) {
            final UserDetailsExtraGroupHandlerIntf groupHandler = (UserDetailsExtraGroupHandlerIntf) userDetailsExtraGroupHandlers.get(i);
            // An exception from any handler propagates and discards the groups gathered so far.
            result.addAll(groupHandler.getGroups(detailedAuthenticationSuccess));
        }

        return new ArrayList(result);
    }

    static Class class$(String className) {
                try { return Class.forName(className); }
                catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
            }
}
