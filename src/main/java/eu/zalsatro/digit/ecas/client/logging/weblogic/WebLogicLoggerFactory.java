package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;

import java.io.ObjectStreamException;

/**
 * Singleton returns an abstract logging interface on top of weblogic.logging package.
 *
 */
public final class WebLogicLoggerFactory
        implements LoggerFactoryIntf {

    /**
     * Singleton is private to this factory class.
     */
    private WebLogicLoggerFactory() {
    }

    /**
     * Instance for the Singleton Design Pattern that uses holder classes to implement laziness.
     *
     * @return the WebLogicLoggerFactory Singleton
     */
    public static WebLogicLoggerFactory getInstance() {
        // Created lazily through holder class initialisation, which is thread-safe.
        return Instance.INSTANCE;
    }

    /**
     * Implementation of the Factory Method that returns the PropertyNonCatalogLogger for WebLogic
     *
     * @param clazz The class for which this is a logger
     * @return Logger
     */
    @Override
    public Logger getLogger(Class clazz) {
        // The class argument is ignored.
        return PropertyNonCatalogLogger.getInstance();
    }

    /** 
     * Returns the shared PropertyNonCatalogLogger, whatever the name.
     * @param clazzName
     */
    @Override
    public Logger getLogger(String clazzName) {
        // The name is ignored; every caller shares the same logger.
        return PropertyNonCatalogLogger.getInstance();
    }

    /** 
     * Nested diagnostic contexts are not supported; does nothing.
     * @param data
     */
    @Override
    public void NDCPush(String data) {
    }

    /** 
     * Nested diagnostic contexts are not supported; always returns an empty string.
     */
    @Override
    public String NDCPop() {
        // Callers get an empty string, never null.
        return "";
    }

    /** 
     * Nested diagnostic contexts are not supported; does nothing.
     */
    @Override
    public void NDCRemove() {
    }

    /** 
     * Nothing to release.
     * @param cl
     */
    @Override
    public void release(ClassLoader cl) {
    }

    /**
     * Holder Class Singleton Design Pattern
     */
    private static class Instance {
        private static final WebLogicLoggerFactory INSTANCE = new WebLogicLoggerFactory();
    }

    /** Handle deserialization of a single instance */
    private Object readResolve() throws ObjectStreamException {
        // Any deserialized copy is replaced by the singleton.
        return getInstance();
    }
}
