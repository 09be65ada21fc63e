package eu.zalsatro.digit.ecas.client.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Resolves options for initializing version and strategies.
 *
 */
public abstract class AbstractOptionResolver {

   /** Holds the properties */
   protected Properties properties;

   /**
    * Construct a new OptionResolver and load its properties.
    */
   protected AbstractOptionResolver() {
      // Runs before subclass field initializers and constructors, so overrides of loadProperties
      // or getOptionFile must not depend on subclass fields.
      loadProperties();
   }


   /**
    * Obtain the name of the options.properties file for the current resolver instance.
    *
    * @return The filename.
    */
   protected String getOptionFile() {
      // the properties file always has the name of the class with .properties after it
      return getClass().getName().replace('.', '/') + ".properties";
   }

   /**
    * Obtain a String Option from the version file.
    *
    * @param option        The option to obtain if it exists.
    * @param defaultOption The optional default option if the required one does not exist.
    *
    * @return The value.
    */
   protected String getOption(final String option,
                              final String defaultOption) {
           // try the real option first
           final String propValue = properties.getProperty(option);
           // The default is used only when the option key is absent, not when its value is empty.
           // Null is returned when both keys are absent.
           if (null != propValue) {
             return propValue;
           }

           // otherwise resort to the default
           return properties.getProperty(defaultOption);
   }

   /**
    * Obtain a String Option from the version file.
    *
    * @param option The option to obtain.
    *
    * @return The value.
    */
   protected String getOption(final String option) {
      // Returns null when the key is absent.
      return properties.getProperty(option);
   }

   /** Load the properties from the option file of this class. */
   protected void loadProperties() {
      // get the classloader of this class
      ClassLoader cl = getClass().getClassLoader();
      // A null loader stands for the bootstrap loader, which cannot be asked for this resource
      // here, so the system loader is used instead.
      if (null == cl) {
         // try the system classloader
         cl = ClassLoader.getSystemClassLoader();
      }
      // A new Properties object replaces the old one, so reloading drops every previously loaded
      // value.
      properties = new Properties();

      // load the file
      InputStream inputStream = null;
      // The path is built from the runtime class, e.g. class a.b.MyResolver reads
      // a/b/MyResolver.properties. If the file is missing, getResourceAsStream returns null and
      // a MissingResourceException naming the file is thrown.
      try {
         // obtain the stream
         inputStream = cl.getResourceAsStream(getOptionFile());
         if (null == inputStream) {
            throw new MissingResourceException("Unable to load strategy file: \"" +
               getOptionFile() + "\"", getClass().getName(), getOptionFile());
         }
         // load it
         properties.load(inputStream);
      } catch (IOException ioe) {
         ioe.printStackTrace();
         // Turned into an unchecked exception, so a read failure aborts construction of the
         // resolver.
         throw new MissingResourceException("Unable to load strategy file: \"" +
            getOptionFile() + "\": error: " + ioe,
                                            getClass().getName(),
                                            getOptionFile());
      } finally {
         // A failure on close is only printed and does not replace the outcome of the load.
         if (null != inputStream) {
            try {
               inputStream.close();
            } catch (IOException ignore) {
               ignore.printStackTrace();
            }
         }
      }
   }
}
