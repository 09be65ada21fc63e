/*
 * Turns a proxy callback URL that starts with "/" into an absolute https URL. It builds that URL
 * from the request's configured server name, SSL port and context path, and returns a copy of the
 * validation config carrying it. Null or already absolute URLs return the config unchanged.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.resolver.hostname.ServerNameResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.sslport.SslPortResolverFactory;

import javax.servlet.http.HttpServletRequest;

public final class DefaultValidationConfigurationDecorator implements ValidationConfigurationDecorator {

    public EcasValidationConfigIntf decorate(EcasValidationConfigIntf ecasValidationConfig, HttpServletRequest request) {
        String proxyCallbackUrl = ecasValidationConfig.getEcasProxyCallbackUrl();

        if ((null != proxyCallbackUrl)  && proxyCallbackUrl.startsWith("/"))
        {
            StringBuffer proxyCallbackUrlBuff = new StringBuffer("https://");
            final String server = ServerNameResolverFactory.getInstance().getResolver().getConfiguredServerName(request);
            proxyCallbackUrlBuff.append(server);
            final int sslServerPort = SslPortResolverFactory.getInstance().getResolver().getConfiguredSslPort(request);
                if(sslServerPort > 0 && sslServerPort != 443)
                {
                    proxyCallbackUrlBuff.append(':').append(sslServerPort);
                }
            String contextPath = request.getContextPath();
            if (! proxyCallbackUrl.startsWith(contextPath))
            {
                proxyCallbackUrlBuff.append(contextPath);
            }
            proxyCallbackUrlBuff.append(proxyCallbackUrl);
            final String absoluteProxyCallbackUrl = proxyCallbackUrlBuff.toString();

            return new EcasValidationConfig.Builder(ecasValidationConfig).proxyCallbackUrl(absoluteProxyCallbackUrl).build();

        } else {
            return ecasValidationConfig;
        }
    }
}
