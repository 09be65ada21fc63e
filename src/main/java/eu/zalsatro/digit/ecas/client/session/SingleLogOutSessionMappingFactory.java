/*
 * Picks the single-log-out session mapping implementation for a web application from its servlet
 * context init parameters. If the parameter is set, the named class is instantiated against the
 * SingleLogOutSessionMapping interface; if it is absent, the default mapping comes from
 * SessionCoexistingStrategyFactory.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.constants.ContextConstant;

import javax.servlet.ServletContext;

final class SingleLogOutSessionMappingFactory {
    static Class singleLogOutSessionMappingClass;

    private SingleLogOutSessionMappingFactory() {
    }

    static SingleLogOutSessionMapping createSingleLogOutSessionMapping(ServletContext context) {
        final String className = context.getInitParameter(ContextConstant.SINGLE_LOG_OUT_SESSION_MAPPING_CLASS.getName());

        // Only a missing parameter selects the default; a present but empty value still goes down
        // the named-class path.
        return (null != className) ? newSingleLogOutSessionMapping(className) : newDefaultSingleLogOutSessionMapping();
    }

    private static SingleLogOutSessionMapping newDefaultSingleLogOutSessionMapping() {
        return SessionCoexistingStrategyFactory.createDefaultSingleLogOutSessionMapping();
    }

    private static SingleLogOutSessionMapping newSingleLogOutSessionMapping(final String className) {
        // The interface Class is loaded on first use and cached in the static field, then handed
        // with the configured name to ClassHelper.newInstance; the cast fails with
        // ClassCastException if the result is not a SingleLogOutSessionMapping.
        return (SingleLogOutSessionMapping) ClassHelper.newInstance(
                (null == singleLogOutSessionMappingClass)
                        ? (singleLogOutSessionMappingClass = classForName("eu.zalsatro.digit.ecas.client.session.SingleLogOutSessionMapping"))
                        :
                singleLogOutSessionMappingClass, className);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error so callers need no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
