package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;

import java.io.ObjectStreamException;

/**
 * Singleton returns an abstract logging interface on top of weblogic.logging package for WebLogic 9.
 *
 */
public final class WebLogic9LoggerFactory
        implements LoggerFactoryIntf {

    /**
     * Singleton is private to this factory class.
     */
    private WebLogic9LoggerFactory() {
    }

    /**
     * Instance for the Singleton Design Pattern that uses holder classes to implement laziness.
     *
     * @return
     *          The WebLogic9LoggerFactory Singleton
     */
    public static WebLogic9LoggerFactory getInstance() {
        // Created lazily through holder class initialisation, which is thread-safe.
        return Instance.INSTANCE;
    }

    /**
     * Implementation of the Factory Method that returns a simple implementation of the Logger, using the
     * logging APIs supplied with WebLogic directly
     *
     * @param clazz The class for which this is a logger
     * @return Logger
     */
    @Override
    public Logger getLogger(Class clazz) {
        // The class argument is ignored; every caller shares one logger, so entries are not told
        // apart by class.
        return WebLogic9Logger.getInstance();
    }

    /** 
     * Returns the shared WebLogic 9 logger, whatever the name.
     * @param clazzName
     */
    @Override
    public Logger getLogger(String clazzName) {
        // The name is ignored; the same single instance is returned as for the Class form.
        return WebLogic9Logger.getInstance();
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
        // Callers get an empty string, never null, so no null check is needed.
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
        private static final WebLogic9LoggerFactory INSTANCE = new WebLogic9LoggerFactory();
    }

    /** Handle deserialization of a single instance */
    private Object readResolve() throws ObjectStreamException {
        // Any deserialized copy is replaced by the singleton.
        return getInstance();
    }
}
