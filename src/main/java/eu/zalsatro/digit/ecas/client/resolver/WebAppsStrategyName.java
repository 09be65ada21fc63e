package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Each name is a key prefix in WebAppsVersionResolver mappings, e.g. "cookiePreserver" with
 * "cookiePreserver.default".
 */
public final class WebAppsStrategyName
        extends AbstractConstant
        implements StrategyName, Serializable {
        /**
         * Changing this value stops previously serialised constants from deserialising.
         */
        private static final long serialVersionUID = -512302607920459780L;

        // our strategies
        public static final WebAppsStrategyName WEB_APP_LOGGING =
                new WebAppsStrategyName("webAppLogging");
        public static final WebAppsStrategyName AUTHENTICATION =
                new WebAppsStrategyName("authentication");
        public static final WebAppsStrategyName CONTAINER_CONFIG =
                new WebAppsStrategyName("containerConfig");
        public static final WebAppsStrategyName SINGLE_SIGN_OUT_HANDLER =
                new WebAppsStrategyName("singleSignOutHandler");
        public static final WebAppsStrategyName COOKIE_PRESERVER =
                new WebAppsStrategyName("cookiePreserver");


        /**
         * Creates a new instance of the strategy with the specific name.
         *
         * @param name the name of the strategy.
         */
        protected WebAppsStrategyName(final String name) {
            super(name);
        }

// serialization support

        // nothing reaches inside the constructor, its safe to do this:
        private static int nextOrdinal = 0;
        /**
         * Ordinals follow declaration order (WEB_APP_LOGGING 0 through COOKIE_PRESERVER 4). VALUES
         * must keep that order, so new constants are appended to both.
         */
        private final int ordinal = nextOrdinal++;

        // we bypass the constructor
        private static final WebAppsStrategyName[] VALUES = {WEB_APP_LOGGING, AUTHENTICATION, CONTAINER_CONFIG, SINGLE_SIGN_OUT_HANDLER, COOKIE_PRESERVER};

        /**
         * The serialised ordinal picks the canonical constant, so deserialised copies are replaced
         * by the shared instances.
         */
        Object readResolve() throws ObjectStreamException {
          return VALUES[ordinal];
        }

    }
