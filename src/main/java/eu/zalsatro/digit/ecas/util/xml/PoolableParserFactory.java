package eu.zalsatro.digit.ecas.util.xml;

import eu.zalsatro.digit.ecas.util.commons.pool.PoolableObjectFactory;

import java.util.Map;

/**
 * Base of the object pool factories creating XML parsers according to a {@link Configuration}.
 * Subclasses make the parsers and reset them when they go back to the pool; the other life-cycle
 * steps do nothing and every parser is valid.
 */
public abstract class PoolableParserFactory implements PoolableObjectFactory
{
    private final Configuration configuration;

    protected PoolableParserFactory(Configuration configuration)
    {
        this.configuration = configuration;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public void destroyObject(Object obj)
    {
    }

    public boolean validateObject(Object obj)
    {
        return true;
    }

    public void activateObject(Object obj)
    {
    }

    public void passivateObject(Object obj) throws Exception
    {
    }

    /**
     * The configuration of the parsers: features (name to Boolean), properties (name to value),
     * validation and namespace awareness.
     */
    public static class Configuration
    {
        private final Map features;
        private final Map properties;
        private final boolean validating;
        private final boolean nameSpaceAware;

        public Configuration(Map features, Map properties, boolean validating, boolean nameSpaceAware)
        {
            this.features = features;
            this.properties = properties;
            this.validating = validating;
            this.nameSpaceAware = nameSpaceAware;
        }

        public Map getFeatures()
        {
            return features;
        }

        public Map getProperties()
        {
            return properties;
        }

        public boolean isValidating()
        {
            return validating;
        }

        public boolean isNameSpaceAware()
        {
            return nameSpaceAware;
        }
    }
}
