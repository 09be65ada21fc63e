/*
 * Supplies the session side of a session-mapping based single log-out handler: given the mapping,
 * it returns a DefaultSingleLogOutSessionHandler working on it, and the rest comes from
 * AbstractSessionMappingCasSingleLogOutHandler. The nested provider passes the
 * CoexistingSingleLogOutHandler interface class, loaded by name, to
 * AvailableCoexistingImplementationProvider.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;

/**
 * Default coexisting single log-out handler based on a session mapping.
 */
final class DefaultSingleLogOutHandler extends AbstractSessionMappingCasSingleLogOutHandler
        implements CoexistingSingleLogOutHandler {

    private static final class CoexistingProvider
            extends AvailableCoexistingImplementationProvider {
        static Class coexistingSingleLogOutHandlerClass;

        private CoexistingProvider() {
            // The interface class is looked up by name only on first construction and reused
            // afterwards; a missing class surfaces as NoClassDefFoundError from loadClass.
            super(coexistingSingleLogOutHandlerClass == null ? (coexistingSingleLogOutHandlerClass = loadClass("eu.zalsatro.digit.ecas.client.session.CoexistingSingleLogOutHandler")) : coexistingSingleLogOutHandlerClass, 0);
        }

        static Class loadClass(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
    }

    /**
     * Creates the session handler working on the given session mapping.
     */
    protected SingleLogOutSessionHandler createSingleLogOutSessionHandler(final SingleLogOutSessionMapping sessionMapping) {
        return new DefaultSingleLogOutSessionHandler(sessionMapping);
    }

}
