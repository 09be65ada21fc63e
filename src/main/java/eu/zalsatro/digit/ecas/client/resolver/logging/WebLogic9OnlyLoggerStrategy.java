/*
 * Variant used when Log4j is disabled: getContextFactory always returns WebLogic's factory without
 * consulting the class-loader cache, and getLogger returns that factory's loggers directly instead
 * of ContextualLogger wrappers.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogic9LoggerFactory;

final class WebLogic9OnlyLoggerStrategy extends WebLogic9LoggerStrategy {

    WebLogic9OnlyLoggerStrategy() {
    }

    @Override
    public LoggerFactoryIntf getContextFactory() {
        return WebLogic9LoggerFactory.getInstance();
    }

    @Override
    public Logger getLogger(final Class aClass) {
        return getContextFactory().getLogger(aClass);
    }

    @Override
    public Logger getLogger(final String s) {
        return getContextFactory().getLogger(s);
    }
}
