/*
 * Creates the default session-related strategies by asking CoexistingImplementationProviderLocator
 * for the selected provider of an interface and casting the instance it makes to the expected
 * type. Each interface class is loaded by name on first use and cached in a static field; a
 * missing class becomes NoClassDefFoundError.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.CoexistingImplementationProviderLocator;

final class SessionCoexistingStrategyFactory {
    static Class httpSessionIdListenerAdderClass;
    static Class coexistingSessionMappingStorageClass;
    static Class coexistingSingleLogOutHandlerClass;
    static Class coexistingSingleLogOutSessionMappingClass;

    static HttpSessionIdListenerAdder createDefaultHttpSessionIdListenerAdder() {
        // Unlike the other three, this looks up HttpSessionIdListenerAdder itself rather than a
        // Coexisting interface.
        return (HttpSessionIdListenerAdder) CoexistingImplementationProviderLocator.getSelectedProvider(httpSessionIdListenerAdderClass == null ? (httpSessionIdListenerAdderClass = loadClass("eu.zalsatro.digit.ecas.client.session.HttpSessionIdListenerAdder")) : httpSessionIdListenerAdderClass).newInstance();
    }

    static SessionMappingStorage createDefaultSessionMappingStorage() {
        // The provider is chosen for CoexistingSessionMappingStorage but the result is returned as
        // SessionMappingStorage; an instance of another type fails with ClassCastException.
        return (SessionMappingStorage) CoexistingImplementationProviderLocator.getSelectedProvider(coexistingSessionMappingStorageClass == null ? (coexistingSessionMappingStorageClass = loadClass("eu.zalsatro.digit.ecas.client.session.CoexistingSessionMappingStorage")) : coexistingSessionMappingStorageClass).newInstance();
    }

    static SingleLogOutHandler createDefaultSingleLogOutHandler() {
        return (SingleLogOutHandler) CoexistingImplementationProviderLocator.getSelectedProvider(coexistingSingleLogOutHandlerClass == null ? (coexistingSingleLogOutHandlerClass = loadClass("eu.zalsatro.digit.ecas.client.session.CoexistingSingleLogOutHandler")) : coexistingSingleLogOutHandlerClass).newInstance();
    }

    static SingleLogOutSessionMapping createDefaultSingleLogOutSessionMapping() {
        return (SingleLogOutSessionMapping) CoexistingImplementationProviderLocator.getSelectedProvider(coexistingSingleLogOutSessionMappingClass == null ? (coexistingSingleLogOutSessionMappingClass = loadClass("eu.zalsatro.digit.ecas.client.session.CoexistingSingleLogOutSessionMapping")) : coexistingSingleLogOutSessionMappingClass).newInstance();
    }

    private SessionCoexistingStrategyFactory() {
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so the lookup expressions in this
     * class need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
