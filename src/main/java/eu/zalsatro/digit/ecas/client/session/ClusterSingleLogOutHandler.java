package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;

/**
 * A {@link SingleLogOutHandler} whose session handler is a
 * {@link ClusterSingleLogOutSessionHandler} built on the servlet context's session mapping.
 *
 */
final class ClusterSingleLogOutHandler extends AbstractSessionMappingCasSingleLogOutHandler
        implements CoexistingSingleLogOutHandler
{
    /**
     * Available provider for {@link CoexistingSingleLogOutHandler}.
     */
    private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider
    {
        private CoexistingProvider()
        {
            // Declares this handler as an available implementation of
            // CoexistingSingleLogOutHandler.
            super(CoexistingSingleLogOutHandler.class, 1);
        }
    }

    /**
     * Called from setServletContextReference; every call builds a fresh session handler over that
     * context's mapping.
     */
    protected SingleLogOutSessionHandler createSingleLogOutSessionHandler(
            final SingleLogOutSessionMapping sessionMapping)
    {
        return new ClusterSingleLogOutSessionHandler(sessionMapping);
    }
}
