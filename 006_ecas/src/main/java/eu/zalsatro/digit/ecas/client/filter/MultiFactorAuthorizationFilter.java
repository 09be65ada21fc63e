package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.MultiFactorConfigurationAdapter;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * This is an OPTIONAL filter which can be used to provide multi-factor
 * authorization capabilities to the web Application by providing the following
 * three mandatory properties on web.xml:
 * <ul>
 * <li>ecas.client.notAuthorizedPage - the page where a user is redirected if
 * the access is not authorized.</li>
 * <li>service - the SERVICE parameter for the ecas call.
 * This must be a valid encoded Url which can be correctly parsed by the
 * HttpServletRequest. It may contain the same schema, server and port whcih are
 * used by the incoming request, or be relative to the co9ntext. It is very
 *    important that this is a valid URL which can be translated to the URI
 *    which can be mapped by ECAS.</li>
 *    <li>ecas.client.msg - used to localize the messages dispalyed by ECAS.</li>
 * </ul>
 * This filter can be optionally setup up in web.xml in the form:
 * <pre>
 * <code>
 *  <filter>
 *      <filter-name>
 *          Auxiliary EcasFilter using the injection strategy to add example principals
 *      </filter-name>
 *      <filter-class>
 *         eu.zalsatro.digit.ecas.client.filter.MultiFactorAuthorizationFilter
 *      </filter-class>
 *      <init-param>
 *          <param-name>service</param-name>
 *          <param-value>/examplesWithAuthorization/service/hello</param-value>
 *      </init-param>
 *      <init-param>
 *          <param-name>ecas.client.msg</param-name>
 *          <param-value>authn.msg</param-value>
 *      </init-param>    
 *      <init-param>
 *        <param-name>ecas.client.notAuthorizedPage</param-name>
 *        <param-value>/examplesWithAuthorization/additional-request-auth.jsp</param-value>
 *    </init-param>
 * </filter>
 * <filter-mapping>
 *     <filter-name>Auxiliary EcasFilter using the injection strategy to add example principls</filter-name>
 *     <url-pattern>/*</url-pattern>
 * </filter-mapping>
 * </code>
 * </pre>
 */
public final class MultiFactorAuthorizationFilter extends AuxiliaryEcasFilter {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ConfigurationAdapter initConfigurationAdapter(final FilterConfig filterConfig)
            throws ServletException {
        // The filterConfig argument is not read here. A new MultiFactorConfigurationAdapter is
        // returned on every call, and this override is the class's only difference from
        // AuxiliaryEcasFilter, which cannot be specialized further since the class is final.
        return new MultiFactorConfigurationAdapter();
    }
}
