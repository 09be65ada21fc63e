/*
 * Parses an XML configuration stream once, while the object is being constructed, and keeps what
 * it finds in separate maps of strings, integers, booleans and lists, keyed by configuration
 * parameter names that the getters then read. The constructor calls parse(), which runs a pooled
 * non-validating SAX reader with this object as its content handler. During parsing, startElement
 * clears the text buffer and opens list or param context, characters appends text, and endElement
 * passes this handler and the trimmed text to a shared helper built from a static table of
 * per-element actions; those actions write into this handler's fields. At the end of the document,
 * endDocument publishes the collected lists and records every stored key as a property name. Empty
 * boolean, integer and list elements are stored as BaseConfigurator removal sentinels instead of
 * being left out.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.xml.LocalNameAccessor;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementAction;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementHelper;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementTextAccessor;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for ECAS client XML configuration.
 */
final class XMLPopulatorHandler extends DefaultHandler implements PopulatorHandler
{

    /**
     * Shared by all instances and used only by parse(), which logs a failed parse here before
     * rethrowing it.
     */
    private static final Logger LOG =
            ClientFactory.getInstance().getLogger(XMLPopulatorHandler.class);

    /**
     * Scalar strings keyed by the *_PARAM names the actions write, plus the prefixed param
     * entries. A key is absent when its element never appeared, and also when a login URL,
     * validate URL or application server element was empty.
     */
    private final Map strings;
    /**
     * Integers converted from element text; an empty element is stored as
     * BaseConfigurator.REMOVE_INTEGER instead of being skipped.
     */
    private final Map integers;
    /**
     * Booleans converted from element text; an empty element is stored as
     * BaseConfigurator.REMOVE_BOOLEAN.
     */
    private final Map booleans;
    /**
     * Filled only by endDocument from the list fields below, so it stays empty while parsing is
     * still running.
     */
    private final Map lists;
    /**
     * Union of the keys of the four maps, added by endDocument; it is empty if the document never
     * reached its end.
     */
    private final Set propertyNames;
    /**
     * Read once by parse(); nothing in this class closes it.
     */
    private final InputStream inputStream;
    /**
     * Cleared on every start tag and appended to by characters(), so at an end tag it holds all
     * character data since the most recent start tag. For example, in <groups><group>a</group>
     * </groups> it holds "a" at the group end tag and "a " at the groups end tag.
     */
    private final CharArrayWriter currentText = new CharArrayWriter(128);

    /**
     * Each list stays null until its container start tag creates a fresh ArrayList, which the
     * child actions then add to. A second container of the same kind replaces the list and drops
     * the earlier entries. A child such as proxy that comes before its container finds the list
     * null, so the add throws and the whole parse fails.
     */
    private List proxies;    
    private List groups;    
    private List strengths;    
    private List authEventListeners;    
    private List acceptedTicketTypes;    
    private List trustedCertificates;
    
    /**
     * Set by the param start tag and cleared by the param end action; name and value elements are
     * recorded only while it is true.
     */
    private boolean inParamElement;
    
    /**
     * Name and value of the param currently open, held until the param end tag stores them and
     * clears both.
     */
    private String paramName;
    private String paramValue;
    

    /**
     * Built once by the static block below and shared by every instance; the actions it holds keep
     * no state of their own.
     */
    private static final SAXEndElementHelper END_ELEMENT_HELPER;
    static
    {
        // Keys are element local names, some taken from *_KEY constants and some written as
        // literals. Each action casts the ContentHandler it receives back to XMLPopulatorHandler,
        // so the helper must be invoked with an instance of this class; endElement does this by
        // passing this.
        Map elementsToActions = new HashMap();
        
        // Most scalar entries follow this pattern: the trimmed text goes through getStringElem,
        // getIntegerElem or getBooleanElem and is put under the matching *_PARAM key. Because each
        // put replaces the earlier value, a repeated element keeps only its last value.
        elementsToActions.put(CasConfiguration.SERVER_NAME_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(CasConfiguration.SERVER_NAME_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(CasConfiguration.SERVICE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(CasConfiguration.SERVICE_URL_PARAM, handler.getStringElem(value));
            }
        });

        // Unlike the getStringElem entries, the login URL is stored only when non-empty, so an
        // empty element leaves no key and getString returns null instead of "".
        elementsToActions.put(CasConfiguration.LOGIN_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.strings.put(CasConfiguration.LOGIN_URL_PARAM, value);
                }
            }
        });

        // Same non-empty rule as the login URL.
        elementsToActions.put(CasConfiguration.VALIDATE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.strings.put(CasConfiguration.VALIDATE_URL_PARAM, value);
                }
            }
        });

        // Conversion rule: "true" in any letter case gives TRUE, any other non-empty text gives
        // FALSE, and empty text gives the removal sentinel.
        elementsToActions.put(CasConfiguration.RENEW_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.booleans.put(CasConfiguration.RENEW_PARAM, handler.getBooleanElem(value));
            }
        });

        // A single authorized proxy is stored as a string, separate from the proxies list built
        // from proxy children.
        elementsToActions.put(CasConfiguration.AUTHORIZED_PROXY_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(CasConfiguration.AUTHORIZED_PROXY_PARAM, handler.getStringElem(value));
            }
        });

        // Integer entries: text such as "8080" becomes 8080. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException, which ends the parse and is wrapped by
        // parse() into a ConfigurationException.
        elementsToActions.put(EcasConfiguration.SERVER_PORT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.SERVER_PORT_PARAM, handler.getIntegerElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.SERVER_SSL_PORT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.SERVER_SSL_PORT_PARAM, handler.getIntegerElem(value));
            }
        });

        // List children add their text only if it is non-empty, so <proxy/> or a whitespace-only
        // proxy contributes nothing. A container holding only such children is turned into
        // REMOVE_LIST by endDocument.
        elementsToActions.put("proxy", new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.proxies.add(value);
                }
            }
        });

        elementsToActions.put(EcasConfiguration.PROXY_CHAIN_TRUST_HANDLER_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.PROXY_CHAIN_TRUST_HANDLER_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.PROXY_CALLBACK_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.PROXY_CALLBACK_URL_PARAM, handler.getStringElem(value));
            }
        });

        // Like the login URL, an empty application server element is skipped rather than stored as
        // "".
        elementsToActions.put(EcasConfiguration.APPLICATION_SERVER_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.strings.put(EcasConfiguration.APPLICATION_SERVER_PARAM, value);
                }
            }
        });

        // Requires an enclosing groups start tag earlier in the document, since that tag is what
        // creates the list.
        elementsToActions.put("group", new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.groups.add(value);
                }
            }
        });

        // Strengths collected here are published under two keys by endDocument.
        elementsToActions.put("strength", new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.strengths.add(value);
                }
            }
        });

        elementsToActions.put(EcasConfiguration.MAX_CONNECTIONS_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.MAX_CONNECTIONS_PARAM, handler.getIntegerElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.CONNECTION_TIMEOUT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.CONNECTION_TIMEOUT_PARAM, handler.getIntegerElem(value));
            }
        });

        // Any value other than "true", in any letter case, turns strict hostname verification off;
        // for example "yes" gives FALSE.
        elementsToActions.put(EcasConfiguration.STRICT_SSL_HOSTNAME_VERIFICATION_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.booleans.put(EcasConfiguration.STRICT_SSL_HOSTNAME_VERIFICATION_PARAM,
                                     handler.getBooleanElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.EXTRA_GROUP_HANDLER_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.EXTRA_GROUP_HANDLER_PARAM, handler.getStringElem(value));
            }
        });

        // Listener texts are kept in document order, as ArrayList appends them.
        elementsToActions.put("listener", new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.authEventListeners.add(value);
                }
            }
        });

        elementsToActions.put(CasConfiguration.PROXY_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(CasConfiguration.PROXY_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.CONFIGURATION_ORDER_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.CONFIGURATION_ORDER_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.INIT_SIGNATURE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.INIT_SIGNATURE_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.RETRIEVE_SIGNATURE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.RETRIEVE_SIGNATURE_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.TRANSACTION_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.TRANSACTION_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.SIGNATURE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.SIGNATURE_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.CERTIFICATE_REVOCATION_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.CERTIFICATE_REVOCATION_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_SERVER_DIRECT_HOST_NAME_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.ECAS_SERVER_DIRECT_HOST_NAME_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_PARAM,
                                     handler.getIntegerElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_PARAM,
                                     handler.getIntegerElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_HOST_NAME_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_HOST_NAME_PARAM,
                                    handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_PORT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.integers.put(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_PORT_PARAM, handler.getIntegerElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.ECAS_BASE_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.ECAS_BASE_URL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.CONFIGURATION_ID_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.CONFIGURATION_ID_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.REQUESTING_USER_DETAILS_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.booleans.put(EcasConfiguration.REQUESTING_USER_DETAILS_PARAM, handler.getBooleanElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.SERVER_PROTOCOL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.SERVER_PROTOCOL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.SERVER_CONTEXT_ROOT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.SERVER_CONTEXT_ROOT_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.SERVICE_RESOLVER_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.SERVICE_RESOLVER_PARAM, handler.getStringElem(value));
            }
        });

        // At the param end tag, if a name was seen, two entries are stored, each keyed by a prefix
        // plus "." plus the name. For example,
        // <param><name>timeout</name><value>30</value></param> gives PARAM_NAME_PREFIX_PARAM +
        // ".timeout" mapped to "timeout" and PARAM_VALUE_PREFIX_PARAM + ".timeout" mapped to "30".
        elementsToActions.put(EcasConfigurationConstant.PARAM.toString(), new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                // With no name element nothing is stored. With a name but no value element, the
                // value entry holds null. A repeated name overwrites the earlier pair.
                if (null != handler.paramName)
                {
                    // store the last name / value pair
                    handler.strings.put(EcasConfiguration.PARAM_NAME_PREFIX_PARAM + '.' + handler.paramName, handler.paramName);
                    handler.strings.put(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM + '.' + handler.paramName, handler.paramValue);
                }

                // reset context
                handler.inParamElement = false;
                // Cleared so the next param does not inherit this one's name or value. A name or
                // value element outside any param is then ignored by the two actions below.
                handler.paramName = null;
                handler.paramValue = null;
            }
        });
        
        // The name is taken as the trimmed text directly. An empty name element still sets a
        // non-null name, so <name/> produces keys that end in ".".
        elementsToActions.put(EcasConfigurationConstant.NAME.toString(), new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (handler.inParamElement)
                {
                    handler.paramName = value; 
                }
            }
        });

        // The value passes through getStringElem, so an empty value element stores "" rather than
        // leaving the value null.
        elementsToActions.put(EcasConfigurationConstant.VALUE.toString(), new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (handler.inParamElement)
                {
                    handler.paramValue = handler.getStringElem(value);
                }
            }
        });

        // Stored under the system property's string form rather than a *_PARAM key, so getString
        // must be asked with that same string.
        elementsToActions.put(EcasConfigurationConstant.CONFIG_FILE.toString(), new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(SystemProperty.CONFIG_FILE.toString(), handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.LOGIN_DATE_VALIDATOR_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.LOGIN_DATE_VALIDATOR_PARAM, handler.getStringElem(value));
            }
        });

        // Uses the same boolean rule, so an empty element is stored as REMOVE_BOOLEAN rather than
        // false.
        elementsToActions.put(EcasConfiguration.RE_SUBMIT_POSTS_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.booleans.put(EcasConfiguration.RE_SUBMIT_POSTS_PARAM, handler.getBooleanElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.HTTP_REDIRECTOR_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.HTTP_REDIRECTOR_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.INIT_LOGIN_URL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.INIT_LOGIN_URL_PARAM, handler.getStringElem(value));
            }
        });
        
        elementsToActions.put(EcasConfiguration.TRUST_NON_ECAS_JEE_SUBJECT_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.booleans.put(EcasConfiguration.TRUST_NON_ECAS_JEE_SUBJECT_PARAM, handler.getBooleanElem(value));
            }
        });
        
        // Requires the accepted ticket types container to have opened the list first; empty
        // entries are skipped.
        elementsToActions.put("ticketType", new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.acceptedTicketTypes.add(value);
                }
            }
        });

        elementsToActions.put(EcasConfiguration.ASSURANCE_LEVEL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.ASSURANCE_LEVEL_PARAM, handler.getStringElem(value));
            }
        });

        elementsToActions.put(EcasConfiguration.PROXY_GRANTING_PROTOCOL_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                handler.strings.put(EcasConfiguration.PROXY_GRANTING_PROTOCOL_PARAM, handler.getStringElem(value));
            }
        });

        // Each certificate is kept as its trimmed element text; nothing here checks its format.
        elementsToActions.put(EcasConfiguration.TRUSTED_CERTIFICATE_KEY, new SAXEndElementAction()
        {
            public void execute(ContentHandler contentHandler, String value) throws SAXException
            {
                XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
                if (value.length() > 0)
                {
                    handler.trustedCertificates.add(value);
                }
            }
        });
        
        // The helper receives the finished table. The map is only read after this point, since no
        // other code touches elementsToActions.
        END_ELEMENT_HELPER = new SAXEndElementHelper(elementsToActions);
    }
    
    /**
     * Every action receives the text from here. For example, "  8080\n  " becomes "8080", so a
     * length of 0 in an action means the element held nothing or only whitespace.
     */
    private static final SAXEndElementTextAccessor END_ELEMENT_TEXT_ACCESSOR = new SAXEndElementTextAccessor()
    {
        public String getValue(ContentHandler contentHandler)
        {
            XMLPopulatorHandler handler = (XMLPopulatorHandler) contentHandler;
            return handler.currentText.toString().trim();
        }
    };
    
    

    /**
     * Creates a new {@link XMLPopulatorHandler}.
     * 
     * @param inputStream data input stream
     * @throws ConfigurationException if an error occurs while parsing the configuration
     */
    protected XMLPopulatorHandler(InputStream inputStream) throws ConfigurationException
    {
        // All fields must be assigned before parse() runs, because the SAX callbacks it triggers
        // write into these maps; currentText is already set by its field initializer.
        this.inputStream = inputStream;
        this.strings = new HashMap();
        this.integers = new HashMap();
        this.booleans = new HashMap();
        this.lists = new HashMap();
        this.propertyNames = new HashSet();

        // The whole parse happens inside the constructor, so once it returns the maps no longer
        // change. A parse failure is thrown from here, and no instance is produced.
        parse();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getString(java.lang.String)
     */
    public String getString(String parameter) throws ConfigurationException
    {
        // Returns null for a key that was never stored, and "" for an empty element handled
        // through getStringElem.
        return (String) strings.get(parameter);
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getInteger(java.lang.String)
     */
    public Integer getInteger(String parameter) throws ConfigurationException
    {
        // Returns null when the element was absent and REMOVE_INTEGER when it was empty.
        return (Integer) integers.get(parameter);
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getBoolean(java.lang.String)
     */
    public Boolean getBoolean(String parameter) throws ConfigurationException
    {
        // Returns null when the element was absent and REMOVE_BOOLEAN when it was empty.
        return (Boolean) booleans.get(parameter);
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getList(java.lang.String, java.lang.String, boolean)
     */
    public List getList(String parameter, String delim, boolean toUpperCase)  throws ConfigurationException
    {
        // Returns the list endDocument stored, or REMOVE_LIST for an empty container, or null when
        // the container never appeared. For strengths the same list object comes back under both
        // of its keys.
        return (List) lists.get(parameter);
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getPropertyNames()
     */
    public Set getPropertyNames() throws ConfigurationException
    {
        // Returns the field itself rather than a copy; it was filled once at the end of the
        // document.
        return propertyNames;
    }


    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument() throws SAXException
    {
        // nothing
    }


    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
     *      java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes)
    {
        // Clearing first keeps text that came before this tag, such as whitespace between
        // siblings, out of this element's value.
        currentText.reset();
        
        // Only container elements and param need work on open; every other element is handled only
        // at its end tag.
        if (EcasConfiguration.AUTHORIZED_PROXIES_KEY.equals(localName))
        {
            proxies = new ArrayList();
        }
        else if (EcasConfiguration.GROUPS_KEY.equals(localName))
        {
            groups = new ArrayList();
        }
        else if (EcasConfiguration.ACCEPT_STRENGTHS_KEY.equals(localName) || 
                 "acceptStrength".equals(localName))
        {
            // The ACCEPT_STRENGTHS_KEY element and the literal "acceptStrength" element both start
            // the same strengths list.
            strengths = new ArrayList();
        }
        else if (EcasConfiguration.AUTH_EVENT_LISTENERS_KEY.equals(localName))
        {
            authEventListeners = new ArrayList();
        }
        else if (EcasConfigurationConstant.PARAM.toString().equals(localName))
        {
            // Stays true until the param end action clears it, so name and value elements anywhere
            // inside the param are captured.
            inParamElement = true;
        }
        else if (EcasConfiguration.ACCEPTED_TICKET_TYPES_KEY.equals(localName))
        {
            acceptedTicketTypes = new ArrayList();
        }
        else if (EcasConfiguration.TRUSTED_CERTIFICATES_KEY.equals(localName))
        {
            trustedCertificates = new ArrayList();
        }
    }


    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
    {
        // SAX may deliver one text node in several calls, so the pieces are appended; the buffer
        // grows past its initial 128 characters as needed.
        currentText.write(ch, start, length);
    }

    /**
     * Returns a String element.
     * 
     * @param element String element
     * @return String element
     */
    private String getStringElem(String element)
    {
        // Text is returned as given, so an empty element is stored as "". This differs from the
        // URL and application server actions, which skip empty text.
        if (element.length() == 0)
        {
            element = "";
        }
        return element;
    }

    
    /**
     * Returns a Boolean element.
     * 
     * @param element Boolean element
     * @return Boolean element
     */
    private Boolean getBooleanElem(String element)
    {
        Boolean boolElem = null;
        // Length 0 means the element was empty or whitespace-only, because the text accessor trims
        // before any action runs.
        if (element.length() == 0)
        {
            boolElem = BaseConfigurator.REMOVE_BOOLEAN;
        }
        else
        {
            // Boolean.valueOf is case-insensitive for "true" and returns FALSE for everything
            // else, so "TRUE" gives TRUE and "1" gives FALSE.
            boolElem = Boolean.valueOf(element);
        }
        return boolElem;
    }

    
    /**
     * Returns a Integer element.
     * 
     * @param element Integer element
     * @return Integer element
     */
    private Integer getIntegerElem(String element)
    {
        Integer integerElem = null;
        if (element.length() == 0)
        {
            // An empty element is returned as the removal sentinel instead of null, so it is still
            // stored in the integers map.
            integerElem = BaseConfigurator.REMOVE_INTEGER;
        }
        else
        {
            // The text is parsed as decimal, so "-1" gives -1 and "0443" gives 443. Text outside
            // the int range, or containing any non-digit such as "80a", throws
            // NumberFormatException.
            integerElem = Integer.valueOf(element);
        }
        return integerElem;
    }


    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // This handler is passed in so the actions can cast it back. The local-name accessor and
        // trimmed-text accessor are passed alongside the element names.
        END_ELEMENT_HELPER.endElement(this, LocalNameAccessor.getInstance(), END_ELEMENT_TEXT_ACCESSOR, uri, localName, qName);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument() throws SAXException
    {
        // A list is published only if its container appeared, and an empty container is replaced
        // by the sentinel. For example, <groups></groups> stores REMOVE_LIST under GROUPS_PARAM,
        // while a document without groups stores no key.
        if (null != proxies)
        {
            if (proxies.isEmpty())
            {
                proxies = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.AUTHORIZED_PROXIES_PARAM, proxies);
        }
        if (null != groups)
        {
            if (groups.isEmpty())
            {
                groups = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.GROUPS_PARAM, groups);
        }
        if (null != strengths)
        {
            if (strengths.isEmpty())
            {
                strengths = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.ACCEPT_STRENGTHS_PARAM, strengths);
            // The same list object is stored under both keys, so a change made through one key is
            // visible through the other.
            lists.put(EcasConfiguration.ACCEPT_STRENGTH_PARAM, strengths);
        }
        if (null != authEventListeners)
        {
            if (authEventListeners.isEmpty())
            {
                authEventListeners = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.AUTH_EVENT_LISTENERS_PARAM, authEventListeners);
        }
        if (null != acceptedTicketTypes)
        {
            if (acceptedTicketTypes.isEmpty())
            {
                acceptedTicketTypes = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.ACCEPTED_TICKET_TYPES_PARAM, acceptedTicketTypes);
        }
        if (null != trustedCertificates)
        {
            if (trustedCertificates.isEmpty())
            {
                trustedCertificates = BaseConfigurator.REMOVE_LIST;
            }
            lists.put(EcasConfiguration.TRUSTED_CERTIFICATES_PARAM, trustedCertificates);
        }
        // Runs after the lists are stored, so list keys are included; a key present in more than
        // one map appears once, because the target is a set.
        propertyNames.addAll(strings.keySet());
        propertyNames.addAll(integers.keySet());
        propertyNames.addAll(booleans.keySet());
        propertyNames.addAll(lists.keySet());
    }


    /**
     * Parses the XML configuration.
     * 
     * @throws ConfigurationException if an error occurs while parsing the configuration
     */
    private void parse() throws ConfigurationException
    {
        // The pool is non-validating, so the document is not checked against any schema or DTD
        // before the actions see it.
        XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
        XMLReader xmlReader = null;
        try
        {
            xmlReader = nonValidatingPool.get();
            // Setting the handler before parse() is required, since the reader comes from a pool
            // and otherwise keeps whatever handler it had before.
            xmlReader.setContentHandler(this);
            xmlReader.parse(new InputSource(inputStream));
        }
        catch (Exception ex)
        {
            // Catches every Exception, including SAXException, IOException and the
            // NumberFormatException from getIntegerElem. The isFatalEnabled check skips building
            // the message when fatal logging is off.
            if (LOG.isFatalEnabled())
            {
                LOG.fatal("XML Configuration error: " + ex, ex);
            }
            throw new ConfigurationException(ex);
        }
        finally
        {
            // Only a reader that was actually obtained is returned to the pool; if get() itself
            // threw, xmlReader is still null.
            if (null != xmlReader)
            {
                nonValidatingPool.release(xmlReader);
            }
        }
    }
}
