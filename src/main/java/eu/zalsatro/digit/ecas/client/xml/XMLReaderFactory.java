package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This uses the {@link javax.xml.parsers.SAXParserFactory} to create instances of {@link
 * org.xml.sax.XMLReader} configured according to the {@link ParserConfiguration} given at
 * instantiation time.
 */
final class XMLReaderFactory {

    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(XMLReaderFactory.class);

    private static final DefaultHandler DEFAULT_HANDLER;
    private static final boolean USING_DEFAULT_HANDLER_V2;

    static {
        DefaultHandler resolveHandler;
        boolean usingDefaultHandlerV2;
        try {
            final Class<?> defaultHandler2 = Class.forName("org.xml.sax.ext.DefaultHandler2");
            if (LOG.isDebugEnabled()) {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 was found");
            }

            // The cast holds because DefaultHandler2 extends DefaultHandler. Only the three caught
            // exceptions fall back; any other failure here aborts class initialisation.
            resolveHandler = (DefaultHandler) defaultHandler2.newInstance();
            usingDefaultHandlerV2 = true;
        } catch (ClassNotFoundException cnfe) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be found");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        } catch (IllegalAccessException iae) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be accessed");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        } catch (InstantiationException ie) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be instantiated");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        }
        DEFAULT_HANDLER = resolveHandler;
        USING_DEFAULT_HANDLER_V2 = usingDefaultHandlerV2;
    }


    /**
     * Fallback SAXParserFactory implementations, tried in order, used when the default
     * implementation is known to be insecure.
     */
    private static final String[] FALLBACK_FACTORIES = new String[]{
            "weblogic.xml.jaxp.WebLogicSAXParserFactory",
            "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl",
            "org.apache.xerces.jaxp.SAXParserFactoryImpl"
    };

    /**
     * Stays true until the first reset completes, so the configuration dump and the SAX 2.0.2
     * message appear once per factory instance.
     */
    private final AtomicBoolean firstLog = new AtomicBoolean(true);

    /**
     * Volatile so that a switch to DefaultHandler made by one thread's reset is seen by resets on
     * other threads.
     */
    private volatile boolean sax202Supported = true;

    private final ParserConfiguration configuration;


    XMLReaderFactory(ParserConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Create a new SAX XMLReader with the configured settings.
     */
    public XMLReader create() throws ParserConfigurationException, SAXException {
        final XMLReader xmlReader = newParser();
        // New readers are reset straight away, so a fresh reader carries the same handler state as
        // a pooled reader after passivate.
        resetParser(xmlReader);
        return xmlReader;
    }

    private XMLReader newParser() throws ParserConfigurationException, SAXException {
        // get the SAX Factory
        final SAXParserFactory saxParserFactory = newSAXParserFactory();

        // get the SAX reader from the factory
        final XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();

        if (firstLog.get() && LOG.isDebugEnabled()) {
            LOG.debug("Using SAX configuration: " + Line.EOL
                    + "\tSAXParserFactory instance: " + saxParserFactory + Line.EOL
                    + "\tSAXParserFactory class: "
                    + saxParserFactory.getClass().getName() + Line.EOL
                    + "\tXMLReader instance: " + xmlReader + Line.EOL
                    + "\tXMLReader class: " + xmlReader.getClass().getName() + Line.EOL
                    + "\tXMLReader specification: \""
                    + xmlReader.getClass().getPackage().getSpecificationTitle() + "\"" + Line.EOL
                    + "\tXMLReader version: \""
                    + xmlReader.getClass().getPackage().getSpecificationVersion() + "\"" + Line.EOL
                    + "\txmlReader.getContentHandler(): " + xmlReader.getContentHandler()
                    + Line.EOL
                    + "\txmlReader.getDTDHandler(): " + xmlReader.getDTDHandler() + Line.EOL
                    + "\txmlReader.getEntityResolver(): " + xmlReader.getEntityResolver() + Line.EOL
                    + "\txmlReader.getErrorHandler(): " + xmlReader.getErrorHandler()
            );
        }

        return xmlReader;
    }

    private SAXParserFactory newSAXParserFactory() {
        // if weblogic is in use then set the property that disables external DTD access
        preventXxeOobForWebLogic();

        // get the SAX Factory
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();

        // The replacement happens before any feature is set, so the configured features go to the
        // factory that is actually returned and not to a discarded oracle.xml one.
        saxFactory = getSecureSaxParserFactory(saxFactory);

        // set any features
        saxFactory.setNamespaceAware(configuration.isNameSpaceAware());
        saxFactory.setValidating(configuration.isValidating());

        // xinclude is explicitly turned off because a parser may automatically enable it
        saxFactory.setXIncludeAware(false);

        // now set any factory features
        for (Map.Entry<String, Boolean> feature : configuration.getFeatures().entrySet()) {
            // Values are unboxed at this call, outside setFeature's handling, so a null value in
            // the features map throws NullPointerException here.
            setFeature(saxFactory, feature.getKey(), feature.getValue());
        }

        return saxFactory;
    }

    // Ensure that WebLogic does not allow external dtds to be processed
    private static void preventXxeOobForWebLogic() {
        // Privileged so the property can be set with this code's own permissions under a security
        // manager. A SecurityException is swallowed, leaving the property unset.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                try {
                    // weblogic defines a non-standard property that enables external DTD
                    // processing; it is explicitly disabled here
                    System.setProperty("weblogic.xml.jaxp.allow.externalDTD", "false");
                } catch (SecurityException sx) {
                    // ignored when the security manager does not permit setting the property
                }
                return null;
            }
        });
    }

    /*
     * Determines whether WebLogic's RegistrySAXParserFactory wraps an insecure (oracle.xml)
     * SAXParserFactory.
     */
    private static boolean isInsecureFactoryInWebLogicRegistry(final SAXParserFactory saxFactory) {
        // Only a factory whose class name is exactly WebLogic's RegistrySAXParserFactory is
        // inspected. Every other class returns false without reflection.
        boolean insecureFactoryInWLS = false;
        // if we are on WebLogic, test to see whether we are configured with an insecure SAX Factory
        if (saxFactory.getClass().getName().equals("weblogic.xml.jaxp.RegistrySAXParserFactory")) {
            try {
                insecureFactoryInWLS = AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>() {
                    public Boolean run() throws IllegalStateException {
                        try {
                            // Reads the private "factory" field of WebLogic's registry wrapper. A
                            // missing field, denied access or a null wrapped factory all end in
                            // IllegalStateException, so creation fails instead of treating the
                            // factory as acceptable.
                            Field factoryField = saxFactory.getClass().getDeclaredField("factory");
                            factoryField.setAccessible(true);
                            SAXParserFactory factory = (SAXParserFactory) factoryField.get(saxFactory);
                            return factory.getClass().getName().startsWith("oracle.xml");
                        } catch (Exception ex) {
                            // This unchecked exception propagates out of doPrivileged to the
                            // caller of create().
                            throw new IllegalStateException("weblogic.xml.jaxp.RegistrySAXParserFactory: Unable to determine the SAXParserFactory class due to: " + ex, ex);
                        }
                    }
                });
            } catch (PrivilegedActionException pae) {
                if (pae.getException() instanceof IllegalStateException) {
                    throw (IllegalStateException) pae.getException();
                } else {
                    throw new IllegalStateException(pae.getException());
                }
            }
        }
        return insecureFactoryInWLS;
    }


    private SAXParserFactory getSecureSaxParserFactory(SAXParserFactory saxFactory) {
        boolean insecureFactoryInWebLogicRegistry = isInsecureFactoryInWebLogicRegistry(saxFactory);
        // A factory is also insecure when it is itself an oracle.xml implementation, not just when
        // it sits inside the WebLogic registry.
        boolean insecureFactory = insecureFactoryInWebLogicRegistry ||
                saxFactory.getClass().getName().startsWith("oracle.xml");

        if (!insecureFactory) {
            // The SAX Factory is okay so there is nothing to do
            return saxFactory;
        }

        // The SAX Factory is known to be insecure so it is replaced by the first fallback
        // factory that can be loaded, instantiated explicitly.
        Class<?> saxFactoryClass = null;

        // The first class that loads wins, in array order. Only ClassNotFoundException moves on to
        // the next name; an instantiation failure below throws rather than trying the rest.
        for (String factoryName : FALLBACK_FACTORIES) {
            try {
                saxFactoryClass = Class.forName(factoryName);
            } catch (ClassNotFoundException cnfe) {
                // ignore - move to try the next implementation
                continue;
            }
            break; // the implementation was found
        }

        // None of the fallback classes could be loaded, so no factory is returned at all.
        if (null == saxFactoryClass) {
            throw new IllegalStateException("Unable to instantiate any SAXParserFactory");
        }

        try {
            return (SAXParserFactory) saxFactoryClass.newInstance();
        } catch (InstantiationException ie) {
            throw new IllegalStateException(
                    "Unable to instantiate the SAXParserFactory: \"" + saxFactoryClass.getName() + "\": " + ie, ie);
        } catch (IllegalAccessException iae) {
            throw new IllegalStateException(
                    "Unable to instantiate the SAXParserFactory: \"" + saxFactoryClass.getName() + "\": " + iae, iae);
        }
    }

    /**
     * Restores the configured features, properties and handlers on a reader that has already been
     * used.
     */
    public void reset(XMLReader xmlReader) {
        resetParser(xmlReader);
    }

    private void resetLexicalHandler(final XMLReader xmlReader) {
        // With a plain DefaultHandler the lexical-handler property is left untouched, so a lexical
        // handler set earlier on the reader stays in place.
        if (USING_DEFAULT_HANDLER_V2) {
            // DefaultHandler2 implements LexicalHandler, so setting it replaces any
            // lexical-handler previously set on the reader
            setProperty(xmlReader, "http://xml.org/sax/properties/lexical-handler", DEFAULT_HANDLER);
        }
    }

    /**
     * Order matters: features, then properties, then handlers. A lexical-handler given in the
     * configured properties is overwritten below whenever DefaultHandler2 is available.
     */
    private void resetParser(XMLReader xmlReader) {

        // configure SAX Parser  features
        for (Map.Entry<String, Boolean> feature : configuration.getFeatures().entrySet()) {
            // The same feature map is applied again on the reader, because a factory may ignore a
            // feature the reader accepts. A null value fails here as well.
            setFeature(xmlReader, feature.getKey(), feature.getValue());
        }

        // configure SAX Parser properties
        for (Map.Entry<String, Object> property : configuration.getProperties().entrySet()) {
            setProperty(xmlReader, property.getKey(), property.getValue());
        }

        /*
         * Some SAX implementations don't implement SAX 2.0.2 correctly and throw
         * NullPointerExceptions when null is passed to these methods.  In that case
         * the DefaultHandler is used instead.
         */

        if (sax202Supported) {
            try {
                xmlReader.setContentHandler(null);
                xmlReader.setDTDHandler(null);
                xmlReader.setEntityResolver(null);
                xmlReader.setErrorHandler(null);
                resetLexicalHandler(xmlReader);
            } catch (NullPointerException npe) {
                // This flag only ever goes from true to false. After one NullPointerException,
                // every later reset by this factory takes the else branch without trying null
                // again.
                sax202Supported = false;
                xmlReader.setContentHandler(DEFAULT_HANDLER);
                xmlReader.setDTDHandler(DEFAULT_HANDLER);
                xmlReader.setEntityResolver(DEFAULT_HANDLER);
                xmlReader.setErrorHandler(DEFAULT_HANDLER);
                resetLexicalHandler(xmlReader);
            }

            // compareAndSet lets only one thread log this. Clearing the flag also stops the
            // configuration dump in newParser, which checks it without atomicity, so concurrent
            // first creates may dump more than once.
            if (firstLog.compareAndSet(true, false) && LOG.isDebugEnabled()) {
                LOG.debug("SAX 2.0.2 is " + (sax202Supported ? "" : "NOT ") + "supported by: " + xmlReader.getClass().getName());
            }
        } else {
            xmlReader.setContentHandler(DEFAULT_HANDLER);
            xmlReader.setDTDHandler(DEFAULT_HANDLER);
            xmlReader.setEntityResolver(DEFAULT_HANDLER);
            xmlReader.setErrorHandler(DEFAULT_HANDLER);
            resetLexicalHandler(xmlReader);
        }
    }


    /**
     * Sets the provided feature on the factory, handling failures accordingly.
     *
     * @param saxFactory   The factory on which to configure the feature.
     * @param featureName  The feature to configure.
     * @param featureValue The feature's value.
     */
    private void setFeature(SAXParserFactory saxFactory, final String featureName,
                            final boolean featureValue) {
        try {
            // Every failure is logged and swallowed, so a requested feature can be silently
            // missing from the factory. Unrecognised and unsupported features log at debug,
            // anything else at warn.
            saxFactory.setFeature(featureName, featureValue);
        } catch (SAXNotRecognizedException snre) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Factory feature \""
                        + featureName
                        + "\" is not recognised and "
                        + "will be ignored: " + snre);
            }
        } catch (SAXNotSupportedException snse) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Factory feature \""
                        + featureName
                        + "\" is not supported and "
                        + "will be ignored: " + snse);
            }
        } catch (ParserConfigurationException pce) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Factory feature \""
                                + featureName
                                + "\" caused a parser configuration exception and "
                                + "will be ignored: " + pce,
                        pce);
            }
        } catch (Exception ex) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("The SAX Factory feature \""
                                + featureName
                                + "\" caused an unexpected exception and "
                                + "will be ignored: " + ex,
                        ex);
            }
        }
    }

    /**
     * Sets the provided feature on the SAX XMLReader, handling failures accordingly.
     *
     * @param xmlReader    The XMLReader on which to configure the feature.
     * @param featureName  The feature to configure.
     * @param featureValue The feature's value.
     */
    private void setFeature(XMLReader xmlReader, String featureName, boolean featureValue) {
        try {
            xmlReader.setFeature(featureName, featureValue);
        } catch (SAXNotRecognizedException snre) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Parser feature \""
                        + featureName
                        + "\" is not recognised and "
                        + "will be ignored: " + snre);
            }
        } catch (SAXNotSupportedException snse) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Parser feature \""
                        + featureName
                        + "\" is not supported and "
                        + "will be ignored: " + snse);
            }
        } catch (Exception ex) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("The SAX Parser feature \""
                                + featureName
                                + "\" caused an unexpected exception and "
                                + "will be ignored: " + ex,
                        ex);
            }
        }
    }


    /**
     * Sets the provided property on the SAX XMLReader, handling failures accordingly.
     *
     * @param xmlReader     The XMLReader on which to configure the property.
     * @param propertyName  The property to configure.
     * @param propertyValue The property's value.
     */
    private void setProperty(XMLReader xmlReader, String propertyName, Object propertyValue) {
        try {
            // As with features, a property that cannot be set is logged and skipped, and the
            // reader is still returned.
            xmlReader.setProperty(propertyName, propertyValue);
        } catch (SAXNotRecognizedException snre) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Parser property \""
                        + propertyName
                        + "\" is not recognised and "
                        + "will be ignored: " + snre);
            }
        } catch (SAXNotSupportedException snse) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The SAX Parser property \""
                        + propertyName
                        + "\" is not supported and "
                        + "will be ignored: " + snse);
            }
        } catch (Exception ex) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("The SAX Parser property \""
                                + propertyName
                                + "\" caused an unexpected exception and "
                                + "will be ignored: " + ex,
                        ex);
            }
        }
    }
}
