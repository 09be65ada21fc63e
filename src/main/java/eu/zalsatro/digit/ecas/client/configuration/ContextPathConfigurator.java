package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Extension of the {@link EmptyConfigurator} which supplies the context path passed in the
 * constructor.
 *
 * @see EmptyConfigurator
 */
public final class ContextPathConfigurator
        extends EmptyConfigurator {

    /** Context path to populate. */
    private final String contextPath;

    /**
     * Single constructor.
     * 
     * @param contextPath to populate.
     */
    public ContextPathConfigurator(String contextPath) {
        // The path is stored as given, null included, with no trimming or slash normalisation.
        this.contextPath = contextPath;
    }

    /**
     * Returns the contextPath populated with the {@link #ContextPathConfigurator(String)}
     * constructor
     * 
     * @return {@link #contextPath}
     */
    protected String getContextPath() {
        // Returns exactly the value passed to the constructor.
        return this.contextPath;
    }
}
