package eu.zalsatro.digit.ecas.client.logging;

/**
 * LoggerFactory interface
 */
public interface LoggerFactoryIntf {
    /**
     * Implementations may look loggers up either by class or by plain name.
     */
    Logger getLogger(Class clazz);

    Logger getLogger(String name);

    /**
     * Remove any associations with <code>classLoader</code> after its destruction.
     *
     * @param classLoader
     */
    void release(ClassLoader classLoader);

    /**
     * Pushes a message onto the thread specific context.
     *
     * @param message added to the thread specific context.
     * @see #NDCPop()
     * @see #NDCRemove()
     */
    void NDCPush(String message);

    /**
     * Removes the last string at the top of the thread specific context.
     *
     * @see #NDCPush(String)
     * @see #NDCRemove()
     */
    String NDCPop();

    /**
     * Discards the thread specific context that NDCPush builds and NDCPop unwinds.
     */
    void NDCRemove();


}
