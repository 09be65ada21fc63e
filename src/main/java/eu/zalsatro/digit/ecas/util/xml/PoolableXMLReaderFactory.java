/*
 * Creates and recycles pooled SAX XMLReader instances. makeObject builds a reader from a freshly
 * configured SAXParserFactory and then resets it, and passivateObject resets a returned reader
 * before it goes back into the pool. A reset applies every configured feature and property again
 * and clears the reader's handlers, so a new reader and a recycled one start in the same state.
 * Features and properties the parser does not recognise are logged at debug level and skipped,
 * while unsupported ones propagate. Two volatile flags hold state shared by all resets on this
 * factory: one keeps the first-use debug output, one selects how handlers are cleared.
 */
package eu.zalsatro.digit.ecas.util.xml;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * PoolableXMLReaderFactory is an object pool factory for the {@link XMLReader}
 * instances.
 */
public final class PoolableXMLReaderFactory extends PoolableParserFactory
{
    // Constants
    //---------------------------------------------------------------
    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(PoolableXMLReaderFactory.class);

    /**
     * A single handler instance, shared by every reader of every factory of this class, that is
     * installed in place of null on readers that reject null handlers.
     */
    private static final DefaultHandler DEFAULT_HANDLER;
    /**
     * True only when DEFAULT_HANDLER is a DefaultHandler2, which also implements LexicalHandler;
     * resetLexicalHandler depends on this before passing it as the lexical-handler property.
     */
    private static final boolean USING_DEFAULT_HANDLER_V2;
    
    // Class methods
    //---------------------------------------------------------------
    
    /**
     * Statically initializes the class constants.
     */
    static
    {
        // Locals are used so each static final field is assigned exactly once, after whichever
        // branch below has run.
        DefaultHandler resolveHandler;
        boolean usingDefaultHandlerV2;
        try
        {
            // DefaultHandler2 is loaded by name, so the class still initialises when that SAX
            // extension class is absent; each of the three failures falls back to a plain
            // DefaultHandler with the flag false.
            final Class handlerClass =
                    Class.forName("org.xml.sax.ext.DefaultHandler2");
            if (LOG.isDebugEnabled())
            {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 was found");
            }

            // The cast holds because DefaultHandler2 extends DefaultHandler.
            resolveHandler = (DefaultHandler) handlerClass.newInstance();
            usingDefaultHandlerV2 = true;
        }
        catch (ClassNotFoundException cnfe)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be found");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        }
        catch (IllegalAccessException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be accessed");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        }
        catch (InstantiationException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("org.xml.sax.ext.DefaultHandler2 could not be instantiated");
            }

            resolveHandler = new DefaultHandler();
            usingDefaultHandlerV2 = false;
        }

        DEFAULT_HANDLER = resolveHandler;
        USING_DEFAULT_HANDLER_V2 = usingDefaultHandlerV2;
    }

    
    // Member variables
    //---------------------------------------------------------------
    private volatile boolean firstLog = true;
    /**
     * Starts true and is only ever set to false, never back. It is volatile so that threads
     * creating or passivating readers see the switch made by another thread.
     */
    private volatile boolean sax202Supported = true;
    
    
    // Constructors
    //---------------------------------------------------------------
    
    /**
     * Creates a {@link org.apache.commons.pool.PoolableObjectFactory PoolableObjectFactory}
     * creating {@link org.xml.sax.XMLReader XMLReader} instances
     * using the specified <tt>configuration</tt>.
     * 
     * @param configuration the parser configuration
     */
    public PoolableXMLReaderFactory(Configuration configuration)
    {
        super(configuration);
    }
    
    
    // PoolableObjectFactory interface
    //---------------------------------------------------------------
    public Object makeObject() throws SAXNotRecognizedException, SAXNotSupportedException, SAXException,
            ParserConfigurationException 
    {
        // Resetting right after creation gives a brand-new reader the same features, properties
        // and handlers as a reader returned to the pool.
        final XMLReader xmlReader = newParser();
        resetParser(xmlReader);
        return xmlReader;
    }
    
    /**
     * Clears the handlers a borrower may have set. The cast assumes the pool only holds objects
     * made by makeObject.
     */
    public void passivateObject(Object reader) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        final XMLReader xmlReader = (XMLReader) reader;
        resetParser(xmlReader);
    }
    
    
    // Private
    //---------------------------------------------------------------
    private SAXParserFactory newSAXParserFactory() throws SAXNotSupportedException, ParserConfigurationException
    {
        final Configuration configuration = getConfiguration();
        
        // Each reader gets its own factory, obtained through the standard JAXP lookup of
        // SAXParserFactory.newInstance.
        final SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        
        // Configure the SAX parser factory...
        saxFactory.setNamespaceAware(configuration.isNameSpaceAware());
        saxFactory.setValidating(configuration.isValidating());

        // Now set the features...
        final Iterator features = configuration.getFeatures().entrySet().iterator();
        // Keys must be String and values Boolean, otherwise the casts throw ClassCastException.
        // The same features are applied to the reader again in resetParser.
        while (features.hasNext())
        {
            final Map.Entry entry = (Map.Entry) features.next();
            setFeature(saxFactory, (String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
        }
        
        return saxFactory;
    }
    
    private void setFeature(SAXParserFactory saxFactory, String featureName, boolean featureValue)
            throws ParserConfigurationException, SAXNotSupportedException
    {
        try
        {
            // Only SAXNotRecognizedException is swallowed; SAXNotSupportedException and
            // ParserConfigurationException reach makeObject's caller.
            saxFactory.setFeature(featureName, featureValue);
        }
        catch (SAXNotRecognizedException snre)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("The SAX feature \"" + featureName + "\" is not recognised and " +
                        "will be ignored: " + snre, snre);
            }
        }
    }

    private void setFeature(XMLReader xmlReader, String featureName, boolean featureValue)
            throws SAXNotSupportedException
    {
        try
        {
            // Same rule as the factory variant: an unrecognised feature is skipped and an
            // unsupported one propagates.
            xmlReader.setFeature(featureName, featureValue);
        }
        catch (SAXNotRecognizedException snre)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("The SAX feature \"" + featureName + "\" is not recognised and " +
                        "will be ignored: " + snre, snre);
            }
        }
    }
    
    private void setProperty(XMLReader xmlReader, String propertyName, Object propertyValue)
            throws SAXNotSupportedException
    {
        try
        {
            // Property values are passed through uncast, so any object type the reader accepts for
            // that property name is allowed.
            xmlReader.setProperty(propertyName, propertyValue);
        }
        catch (SAXNotRecognizedException snre)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("The SAX property \"" + propertyName + "\" is not recognised and " +
                        "will be ignored: " + snre, snre);
            }
        }
    }
    
    private XMLReader newParser() throws SAXNotRecognizedException, SAXNotSupportedException, SAXException,
            ParserConfigurationException
    {
        final SAXParserFactory saxParserFactory = newSAXParserFactory();
        final XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
        
        // firstLog is cleared only in resetParser, which runs after this method, so the first
        // makeObject on a factory prints this dump and later ones skip it.
        if (firstLog && LOG.isDebugEnabled())
        {
            LOG.debug("Using SAX configuration: " + Line.EOL +
                    "\tSAXParserFactory instance: " + saxParserFactory + Line.EOL +
                    "\tSAXParserFactory class: " + saxParserFactory.getClass().getName() + Line.EOL +
                    "\tXMLReader instance: " + xmlReader + Line.EOL + 
                    "\tXMLReader class: " + xmlReader.getClass().getName() + Line.EOL +
                    "\tXMLReader specification: \"" +
                            xmlReader.getClass().getPackage().getSpecificationTitle() + "\"" + Line.EOL +
                    "\tXMLReader version: \"" +
                            xmlReader.getClass().getPackage().getSpecificationVersion() + "\"" + Line.EOL +
                    "\txmlReader.getContentHandler(): " + xmlReader.getContentHandler() + Line.EOL +
                    "\txmlReader.getDTDHandler(): " + xmlReader.getDTDHandler() + Line.EOL +
                    "\txmlReader.getEntityResolver(): " + xmlReader.getEntityResolver() + Line.EOL +
                    "\txmlReader.getErrorHandler(): " + xmlReader.getErrorHandler());
        }
        
        return xmlReader;
    }

    private void resetParser(XMLReader xmlReader) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Set all the configured features and properties onto the xml reader...
        final Configuration configuration = getConfiguration();
        
        // Set the features
        final Iterator features = configuration.getFeatures().entrySet().iterator();
        while (features.hasNext())
        {
            final Map.Entry entry = (Map.Entry) features.next();
            setFeature(xmlReader, (String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
        }
        
        // Set the properties
        final Iterator properties = configuration.getProperties().entrySet().iterator();
        while (properties.hasNext())
        {
            final Map.Entry entry = (Map.Entry) properties.next();
            setProperty(xmlReader, (String) entry.getKey(), entry.getValue());
        }
        
        // Reset the content handler hierarchy
        if (sax202Supported)
        {
            // Setting null is tried first. A reader that accepts null for every handler here is
            // reported as supporting SAX 2.0.2.
            try
            {
                // Reset handlers to null
                xmlReader.setContentHandler(null);
                xmlReader.setDTDHandler(null);
                xmlReader.setEntityResolver(null);
                xmlReader.setErrorHandler(null);
                // This sets DEFAULT_HANDLER rather than null, and only when
                // USING_DEFAULT_HANDLER_V2 is true.
                resetLexicalHandler(xmlReader);
            }
            catch (NullPointerException npe)
            {
                // The first NullPointerException switches this factory permanently to the fallback
                // branch below for all later resets. All handlers are replaced there with the
                // default handler instead of null.
                sax202Supported = false;
                
                // Retry, this time with DefaultHandler (or DefaultHandler2)
                xmlReader.setContentHandler(DEFAULT_HANDLER);
                xmlReader.setDTDHandler(DEFAULT_HANDLER);
                xmlReader.setEntityResolver(DEFAULT_HANDLER);
                xmlReader.setErrorHandler(DEFAULT_HANDLER);
                resetLexicalHandler(xmlReader);
            }
            
            // On the first makeObject, newParser logs the configuration dump, then this block logs
            // the SAX 2.0.2 result and clears the flag, so both messages appear once per factory.
            // This block sits inside the sax202Supported branch, which is always taken on the
            // first reset.
            if (firstLog)
            {
                firstLog = false;
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("SAX 2.0.2 is " + (sax202Supported ? "" : "NOT ") + "supported by: " +
                            xmlReader.getClass().getName());
                }
            }
        }
        else
        {
            // Once the flag has been switched off, the null attempt is skipped and every handler
            // is replaced with the shared default handler.
            xmlReader.setContentHandler(DEFAULT_HANDLER);
            xmlReader.setDTDHandler(DEFAULT_HANDLER);
            xmlReader.setEntityResolver(DEFAULT_HANDLER);
            xmlReader.setErrorHandler(DEFAULT_HANDLER);
            resetLexicalHandler(xmlReader);
        }
    }
    
    private void resetLexicalHandler(XMLReader xmlReader) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // The lexical-handler property is set without catching SAXNotRecognizedException, so a
        // reader that does not recognise it makes makeObject or passivateObject throw.
        if (USING_DEFAULT_HANDLER_V2)
        {
            // Only reset the LexicalHandler when DefaultHandler2 is available,
            // since a plain DefaultHandler is not a LexicalHandler.
            xmlReader.setProperty(
                    "http://xml.org/sax/properties/lexical-handler",
                    DEFAULT_HANDLER);
        }
    }
}
