/*
 * Builds the session handler from the servlet context. Setting the context reference checks that
 * the context is still present and runs a subclass hook. It then asks the mapping factory for that
 * context's session mapping and passes the mapping to the subclass factory method. Until the
 * reference has been set, getSessionHandler returns null.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

import javax.servlet.ServletContext;

/**
 * An abstract class that contains the requisite components of a SingleLogOutHandler
 *
 */
public abstract class AbstractSessionMappingCasSingleLogOutHandler extends AbstractCasSingleLogOutHandler implements ServletContextDependent
{
    private SingleLogOutSessionHandler sessionHandler;

    protected abstract SingleLogOutSessionHandler createSingleLogOutSessionHandler(final SingleLogOutSessionMapping sessionMapping);

    protected void handleServletContext(final ServletContextReference servletContextReference)
    {
        // NO-OP
    }

    public final SingleLogOutSessionHandler getSessionHandler()
    {
        return sessionHandler;
    }

    public final void setServletContextReference(final ServletContextReference servletContextReference)
    {
        final ServletContext servletContext = servletContextReference.getServletContext();

        // The reference can lose its context, so an absent context fails with
        // IllegalStateException before the hook or the factory runs.
        if (null == servletContext)
        {
            throw new IllegalStateException("ServletContext has been reclaimed");
        }

        handleServletContext(servletContextReference);

        final SingleLogOutSessionMapping singleLogOutSessionMapping = SingleLogOutSessionMappingFactory.createSingleLogOutSessionMapping(servletContext);

        // Each call replaces the handler, so setting a new reference rebuilds it on the new
        // context's mapping.
        sessionHandler = createSingleLogOutSessionHandler(singleLogOutSessionMapping);
    }
}
