/*
 * SAX handler for proxy ticket validation responses. It reuses the service handler's parsing and
 * also collects the text of each proxy element nested in a proxies element into proxyList.
 * Collection starts only if the inherited authenticationSuccess flag is already set when the
 * opening proxies tag arrives. At the end of the document an empty list becomes null, and
 * newAuthenticationSuccess then turns all the parsed fields into a ProxyAuthenticationSuccess.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Trivial SAX Parser to parse the ECAS proxy response.
 */
final class ProxyResultHolderSaxHandler extends ServiceResultHolderSaxHandler {
    
    // ****************************************
    // Static Constants
    // ****************************************
    
    static final String PROXIES = "proxies";
    static final String PROXY = "proxy";
    
    // ****************************************
    // Properties
    // ****************************************
    
    List proxyList = new ArrayList();
    
    /**
     * True between the opening and closing proxies tags of a success response; endElement records
     * proxy text only while it is set.
     */
    boolean proxyFragment = false;
    
    // ****************************************
    // Implementation
    // ****************************************

    /**
     * Builds an {@link AuthenticationSuccess} from the parsed data.
     * @return The parsed data.
     */
    AuthenticationSuccess newAuthenticationSuccess() {
        // A mobile device is built only when a device identifier was parsed; otherwise null is
        // passed to the builder.
        MobileDevice mobileDevice = null;
        if ( null != deviceIdentifier ) {
            mobileDevice = MobileDevice.builder()
                    .deviceIdentifier(deviceIdentifier)
                    .deviceManufacturer(deviceManufacturer)
                    .deviceModel(deviceModel)
                    .deviceName(deviceName)
                    .mobileOs(mobileOs)
                    .build();
        }
        
        // A missing or unparsable loginDate leaves the login date null. user must be non-null,
        // or build throws IllegalArgumentException.
        return new ProxyAuthenticationSuccess.Builder(user)
                .ticketType(ticketType)
                .proxyGrantingProtocol(proxyGrantingProtocol)
                .assuranceLevel(assuranceLevel)
                .pgtIou(pgtIou)
                .pgtId(pgtId)
                .groups(groupList)
                .authenticationTime(loginDate)
                .strengths(strengths)
                .departmentNumber(departmentNumber)
                .email(email)
                .employeeNumber(employeeNumber)
                .employeeType(employeeType)
                .firstName(firstName)
                .lastName(lastName)
                .domain(domain)
                .domainUsername(domainUsername)
                .telephoneNumber(telephoneNumber)
                .teleworkingPriority(teleworkingPriority)
                .userManager(userManager)
                .timeZone(timeZone)
                .locale(locale)
                .mobilePhoneNumber(mobilePhoneNumber)
                .orgId(orgId)
                .storkId(storkId)
                .tokenCramId(tokenCramId)
                .tokenId(tokenId)
                .registrationLevelVersions(registrationLevelVersions)
                .deviceName(deviceName)
                .mobileDevice(mobileDevice)
                .extendedAttributes(extendedAttributes)
                .fromSingleSignOn(fromSingleSignOn)
                .proxies(proxyList)
                .build();
    }   // newAuthenticationSuccess()
    
    // ****************************************
    // Overrides 
    // ****************************************
    
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // super runs first, so any state it updates for this same element is already visible to
        // this check.
        if ( authenticationSuccess && PROXIES.equals(localName) ) {
            proxyFragment = true;
        }
    }
    
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        if ( proxyFragment ) {
            if ( PROXY.equals(localName)) {
                // Reads currentText after super has handled the closing tag and trims it; for
                // example, <proxy> app1 </proxy> adds app1. A proxy tag outside a proxies block is
                // ignored.
                proxyList.add(currentText.toString().trim());
            } else if ( PROXIES.equals(localName) ) {
                proxyFragment = false;
            }
        }
    }
    
    public void endDocument() throws SAXException {
        // Set to null before super.endDocument, so both the parent's end-of-document work and the
        // result built later see null, not an empty list, when a success response has no proxies.
        if ( authenticationSuccess && proxyList.isEmpty() ) {
            this.proxyList = null;
        }
        super.endDocument();
    }
    
}   // ProxyResultHolderSaxHandler{}
