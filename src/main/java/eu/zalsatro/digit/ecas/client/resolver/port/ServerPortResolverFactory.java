/*
 * Picks one ServerPortResolver by asking the registered strategies, in array order, whether they
 * can handle a request, and keeps the first that answers true. The choice is stored in a static
 * field on the first call and returned unchanged for every later request, so canResolve is never
 * asked again. The strategy list lives in a nested holder class, so the configured strategy is
 * only built when the first lookup happens.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * This class declares and instantiates all ServerPortResolver implementations the code has
 * knowledge about.
 *
 *
 */
public final class ServerPortResolverFactory {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(ServerPortResolverFactory.class);

    /**
     * Null until the first successful lookup.
     */
    private static ServerPortResolver resolver;

    /**
     * Declaration and instantiation of all different strategy implementations. The first working
     * should stop the execution. ATTENTION: pay attention to the order here!
     */
    private static class RegisteredResolvers {

        /**
         * Order matters: the configured strategy is tried first, then getLocalPort by reflection,
         * and LegacyPortResolver last. LegacyPortResolver always accepts, so the loop always ends
         * with a choice.
         */
        private static final ServerPortResolver[] RESOLVERS = new ServerPortResolver[] {
                (ServerPortResolver) CommonVersionResolver.getInstance().getNewStrategyInstance(
                        CommonStrategyName.SERVER_PORT, ServerPortResolverFactory.class.getClassLoader()),
                new Servlet24PortResolver(), new LegacyPortResolver() };
    }

    private ServerPortResolverFactory() {
        // private
    }

    /**
     * Searches for the correct port resolver for the given runtime.
     *
     * @param request The HTTP request
     * @return The server port resolver
     */
    public static ServerPortResolver getServerPortResolver(final HttpServletRequest request) {
        if (null == resolver) {
            for (int i = 0; i < RegisteredResolvers.RESOLVERS.length; i++) {
                if (RegisteredResolvers.RESOLVERS[i].canResolve(request)) {
                    resolver = RegisteredResolvers.RESOLVERS[i];
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("using ServerPortResolver: " + resolver +
                                "");
                    }
                    break;
                }
            }
        }
        return resolver;
    }

}
