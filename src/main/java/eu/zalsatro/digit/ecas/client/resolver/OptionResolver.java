package eu.zalsatro.digit.ecas.client.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * An Option resolver resolves the classes to be loaded for specific strategies
 * based on the ECAS-client version and/or application server.
 *
 *
 */
public abstract class OptionResolver {
    // a reference to the loaded configuration mappings
    private Properties properties;

    /**
     * Runs the overridable loadProperties and getOptionFile from the constructor, before subclass
     * fields are set; overrides may only rely on compile-time constants.
     */
    protected OptionResolver() {
        loadProperties();
    }

    /**
     * Gets the name of the properties file that contains the strategies for this version.
     *
     * @return the name of the properties file.
     */
    protected String getOptionFile() {
        // Example: class a.b.Foo loads resource a/b/Foo.properties through its own class loader.
        return getClass().getName().replace('.', '/') + ".properties";
    }

    /**
     * Gets the class name that must be used for the given option.
     *
     * @param optionName The strategy name that must be mapped to a Class instance.
     * @param defaultOption The default strategy.
     * 
     * @return the class name as a String
     */
    protected String getOption(String optionName, String defaultOption) {
        // A missing key falls back to the value stored under the defaultOption key, not to
        // defaultOption itself. The result is null when neither key exists.
        String propValue = properties.getProperty(optionName);
        if (null != propValue) {
            return propValue;
        } else {
            return properties.getProperty(defaultOption);
        }
    }

    protected String getOption(String optionName) {
        return properties.getProperty(optionName);
    }

    /**
     * Loads the properties from the properties file.
     *
     */
    protected void loadProperties() {
        ClassLoader classLoader = getClass().getClassLoader();
        // Classes loaded by the bootstrap loader report a null loader, so the system loader is
        // used instead.
        if (null == classLoader) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        properties = new Properties();

        InputStream inputStream = null;
        try {
            inputStream = classLoader.getResourceAsStream(getOptionFile());
            if (null == inputStream) {
                throw new MissingResourceException("Unable to find strategy file: \"" + getOptionFile() + "\"",
                                                   getClass().getName(),
                                                   getOptionFile());
            }
            properties.load(inputStream);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // An unreadable file becomes an unchecked MissingResourceException naming this class
            // and the resource.
            throw new MissingResourceException("Unable to load strategy file: \"" + getOptionFile() +
                                               "\": error: " + ioe,
                                               getClass().getName(),
                                               getOptionFile());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                    // ignore
                    ignore.printStackTrace();
                }
            }
        }

    }
}
