/*
 * Extends the service-ticket SAX handler to also collect the proxy chain from the validation
 * response and to produce a ProxyAuthenticationSuccess. Each proxy element closed inside a proxies
 * element of an authentication success adds its trimmed text to proxyList. At the end of the
 * document an empty list becomes null.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ProxyResultHolderSaxHandler extends ServiceResultHolderSaxHandler {
    static final String PROXIES = "proxies";
    static final String PROXY = "proxy";

    /**
     * Filled in document order, so the first proxy element read is at index 0.
     */
    List proxyList = new ArrayList();

    /**
     * True while parsing inside the proxies element of an authentication success.
     */
    boolean proxyFragment = false;

    @Override
    AuthenticationSuccess newAuthenticationSuccess() {
        MobileDevice mobileDevice = null;
        // The MobileDevice is built only when a device identifier was read; otherwise mobileDevice
        // stays null, though deviceName is still passed to the builder on its own.
        if (null != deviceIdentifier) {
            mobileDevice = MobileDevice.builder()
                    .deviceIdentifier(deviceIdentifier)
                    .deviceManufacturer(deviceManufacturer)
                    .deviceModel(deviceModel)
                    .deviceName(deviceName)
                    .mobileOs(mobileOs)
                    .build();
        }
        // A missing or unparsable loginDate leaves the login date null.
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
    }


    @Override
    public void startElement(final String uri, final String localName,
            final String qName, final Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);

        // A proxies element is tracked only while authenticationSuccess is true; one outside a
        // success is ignored.
        if ((authenticationSuccess) && PROXIES.equals(localName)) {
            // entering the proxies element
            proxyFragment = true;
        }
    }


    @Override
    public void endElement(final String uri, final String localName,
            final String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // super.endElement runs first, and the proxy text is then read from currentText as it
        // stands after that call; closing proxies ends the fragment, so later elements are not
        // collected.
        if (proxyFragment) {
            if (PROXY.equals(localName)) {
                proxyList.add(currentText.toString().trim());
            } else if (PROXIES.equals(localName)) {
                proxyFragment = false;
            }
        }
    }


    @Override
    public void endDocument() throws SAXException {
        if (authenticationSuccess) {
            // Absent and empty proxy chains both end as null, and this happens before
            // super.endDocument() runs.
            if (proxyList.isEmpty()) {
                proxyList = null;
            }
        }

        super.endDocument();
    }

}
