package eu.zalsatro.digit.ecas.client.session;

import java.io.Serializable;

/**
 * Default implementation of the SingleSignOutHandler interface.
 */
public final class DefaultSingleSignOutHandler extends AbstractSingleSignOutHandler
        implements SingleSignOutHandler, Serializable {
}
