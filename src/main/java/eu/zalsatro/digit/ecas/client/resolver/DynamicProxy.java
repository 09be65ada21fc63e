package eu.zalsatro.digit.ecas.client.resolver;

/**
 * DynamicProxy.
 * <p>
 * Interface added to proxies created by {@link ConventionalNameProxy} to give access to the proxied object.
 * 
 */

public interface DynamicProxy {

    /**
     * Access the inner wrapped object that the proxy represents
     * 
     * @return The non-proxied object wrapped in a DynamicProxy.
     */
    public Object getProxiedObject();
}
