package eu.zalsatro.digit.ecas.client.j2ee.logging.weblogic;

import eu.zalsatro.digit.ecas.client.j2ee.logging.Logger;
import eu.zalsatro.digit.ecas.client.j2ee.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.weblogic.PropertyNonCatalogLogger;

import java.io.ObjectStreamException;

/**
 * This is a singleton that returns the WebLogic implementation of the
 * Logging interface; the NDC operations do nothing.
 */
public final class WebLogicLoggerFactory implements LoggerFactoryIntf {
    
    /* Singleton pattern. */
    private static class Instance {
        /**
         * Held in a nested class so the instance is created on the first getInstance() call; class
         * initialization makes that thread-safe.
         */
        private static final WebLogicLoggerFactory INSTANCE =
            new WebLogicLoggerFactory();
    }
    
    private WebLogicLoggerFactory() {}
    
    /* Singleton pattern. */
    public static WebLogicLoggerFactory getInstance() {return Instance.INSTANCE;}
    
    /** 
     * @param clazz the class that we are getting a logger for.
     *
     * @return the Logger for this class.
     */
    public Logger getLogger(Class clazz) {
        // The class is ignored: every caller shares the one PropertyNonCatalogLogger.
        return PropertyNonCatalogLogger.getInstance();
    }
    
    /** 
     * @param name the name of the Logger that we are getting a logger for.
     *
     * @return the Logger for this class.
     */
    public Logger getLogger(String name) {
        // The name is ignored as well.
        return PropertyNonCatalogLogger.getInstance();
    }
    
    // NDCPush - does nothing.
    public void NDCPush(String item) {
    }
    
    // NDCPop - does nothing and returns an empty string.
    public String NDCPop() {
        // Returns an empty string, never null, since nothing is ever pushed.
        return "";
    }
    
    // NDCRemove - does nothing.
    public void NDCRemove() {
    }
    
    /* Keeps the singleton instance on deserialization. */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
