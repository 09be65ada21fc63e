// Stand-in sign-on server for tests and local runs: signature endpoints, messages signed with an enveloped XML-DSig.
package signon;

import static signon.SignOnServer.csv;
import static signon.SignOnServer.esc;
import static signon.SignOnServer.iso;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;

/**
 * Signature init / sign.do / get, transaction signing and certificate check. A signed message is the posted
 * XMLMessage (or an empty SignedMessage element) with one enveloped ds:Signature: reference 1 URI="" (enveloped
 * signature), reference 2 URI="#EcasId" to the single ds:Object whose first child is SignatureInfo or MessageInfo.
 */
final class SignatureEndpoints {
	private static final Map<String, String> LEVELS = Map.of("10", "LOW", "20", "MEDIUM", "30", "HIGH", "40", "TOP");
	final KeyMaterial signing;
	private final SignOnServer server;
	private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> signatures = new ConcurrentHashMap<>();

	SignatureEndpoints(final SignOnServer server) throws Exception {
		this.server = server;
		signing = new KeyMaterial("signon-signing");
	}

	void init(final HttpExchange x, final Map<String, String> p) throws IOException {
		final boolean badService = !SignOnServer.isUrl(p.get("service"));
		if (badService || null != p.get("XMLMessage") && null == parse(p.get("XMLMessage"))) {
			SignOnServer.sendXml(x, "<signatureRequest><signatureRequestFailure code=\"" + (badService ? "INVALID_SERVICE\">Missing or invalid service" : "INVALID_REQUEST\">XMLMessage is not well-formed")
					+ "</signatureRequestFailure></signatureRequest>");
			return;
		}
		final String id = server.newId("SR");
		requests.put(id, p);
		SignOnServer.sendXml(x, "<signatureRequest><signatureRequestSuccess><signatureRequestId>" + id + "</signatureRequestId></signatureRequestSuccess></signatureRequest>");
	}

	void sign(final HttpExchange x, final Map<String, String> p) throws Exception {
		final String id = p.get("signatureRequestId");
		final Map<String, String> r = null == id ? null : requests.get(id);
		final SignOnServer.User user = server.users.get(String.valueOf(p.get("username")));
		if (null == r) {
			SignOnServer.page(x, 400, "Unknown signature request");
		} else if (null == p.get("username")) {
			SignOnServer.loginForm(x, "/cas/signature/sign.do", p);
		} else if (null == user || !user.password().equals(p.get("password"))) {
			SignOnServer.page(x, 401, "Wrong user name or password");
		} else if (null != r.get("authorizedUids") && !csv(r.get("authorizedUids")).contains(user.name())
				|| null != r.get("acceptStrengths") && !csv(r.get("acceptStrengths")).contains(user.strength())) {
			SignOnServer.page(x, 403, "User or strength not accepted for this signature");
		} else {
			requests.remove(id);
			final String signatureId = server.newId("SIG");
			final String now = iso(System.currentTimeMillis());
			final Document doc = document(r.get("XMLMessage"));
			final Element info = doc.createElementNS(null, "SignatureInfo");
			leaf(info, "SignatureId", signatureId);
			final Element request = child(info, "SignatureRequestInfo");
			leaf(request, "SignatureRequestId", id);
			leaf(request, "Service", r.get("service"));
			leaf(request, "DisplayedDescription", r.get("displayedDescription"));
			leaf(request, "Reason", r.get("reason"));
			leaf(request, "FingerPrint", r.get("fingerprint"));
			leaf(request, "SmsMessage", r.get("smsMessage"));
			list(request, "AcceptedStrengths", "AcceptedStrength", csv(r.get("acceptStrengths")));
			leaf(request, "ApplicationSecurityLevel", LEVELS.get(r.getOrDefault("applicationSecurityLevel", "")));
			list(request, "AuthorizedUids", "AuthorizedUid", csv(r.get("authorizedUids")));
			leaf(request, "SessionIdHash", r.get("sessionId"));
			leaf(request, "SignatureSecretHash", r.get("signatureSecret"));
			leaf(request, "RemoteUserIpAddress", r.get("userAddress"));
			if (null != r.get("extraSignatureParametersType")) {
				final Element extra = child(request, "ExtraParameters");
				extra.setAttribute("Type", r.get("extraSignatureParametersType"));
				r.forEach((name, values) -> {
					if (name.startsWith("extraSigParam:")) {
						final Element parameter = child(extra, "ExtraParameter");
						parameter.setAttribute("Name", name.substring(14));
						list(parameter, null, "ExtraParameterValue", List.of(values.split("\0")));
					}
				});
			}
			final Element signer = child(info, "SignerInfo");
			leaf(signer, "Username", user.name());
			leaf(signer, "FirstName", user.firstName());
			leaf(signer, "LastName", user.lastName());
			leaf(signer, "Email", user.email());
			leaf(signer, "LoginTimeStamp", now);
			leaf(signer, "LoginStrength", user.strength());
			leaf(signer, "SignTimeStamp", now);
			leaf(signer, "SignStrength", user.strength());
			leaf(signer, "UserSigningIpAddress", x.getRemoteAddress().getAddress().getHostAddress());
			signatures.put(signatureId, Map.of("service", r.get("service"), "xml", signed(doc, info),
					"sessionId", r.getOrDefault("sessionId", ""), "secret", r.getOrDefault("signatureSecret", "")));
			SignOnServer.redirect(x, SignOnServer.append(r.get("service"), "signatureId", signatureId));
		}
	}

	/** Hands out a signed user confirmation once, to its service (and session / secret when init sent their hashes). */
	void get(final HttpExchange x, final Map<String, String> p) throws IOException {
		final String id = p.get("signatureId"), service = p.get("service");
		final Map<String, String> s = null == id ? null : signatures.get(id);
		final String code = null == id || null == service ? "INVALID_REQUEST" : null == s ? "INVALID_TICKET" : !s.get("service").equals(service) ? "INVALID_SERVICE"
				: !s.get("sessionId").isEmpty() && !s.get("sessionId").equals(p.get("sessionId"))
						|| !s.get("secret").isEmpty() && !s.get("secret").equals(SignOnServer.doubleHash("SHA-512", p.get("signatureSecret"))) ? "INVALID_REQUEST" : null;
		if (null != code) {
			SignOnServer.sendXml(x, "<signatureResponse><signatureFailure code=\"" + code + "\">Signature " + esc(id) + " cannot be handed out</signatureFailure></signatureResponse>");
		} else {
			signatures.remove(id);
			SignOnServer.sendXml(x, s.get("xml"));
		}
	}

	/** Signs XMLMessage and/or fingerprint on behalf of the user of a proxy ticket issued for service. */
	void transaction(final HttpExchange x, final Map<String, String> p) throws Exception {
		final String id = p.get("ticket"), service = p.get("service"), message = p.get("XMLMessage");
		final SignOnServer.Ticket t = null != id && id.startsWith("PT-") ? server.tickets.remove(id) : null;
		final String code = null == id || null == service || null == message && null == p.get("fingerprint") || null != message && null == parse(message) ? "INVALID_REQUEST"
				: null == t || t.invalid() ? "INVALID_TICKET" : !t.service.equals(service) ? "INVALID_SERVICE" : null;
		if (null != code) {
			SignOnServer.sendXml(x, "<messageAuthentication><messageAuthenticationFailure code=\"" + code + "\">Message cannot be signed with ticket " + esc(id)
					+ "</messageAuthenticationFailure></messageAuthentication>");
			return;
		}
		final Document doc = document(message);
		final Element info = doc.createElementNS(null, "MessageInfo");
		leaf(info, "Service", service);
		leaf(info, "FingerPrint", p.get("fingerprint"));
		final Element authentication = child(info, "AuthenticationInfo");
		leaf(authentication, "Username", t.session.user.name());
		leaf(authentication, "LoginTimeStamp", iso(t.session.loginDate));
		leaf(authentication, "LoginStrength", t.session.strength);
		list(authentication, "Groups", "Group", t.session.user.groups());
		list(authentication, "Proxies", "Proxy", t.proxies);
		SignOnServer.sendXml(x, signed(doc, info));
	}

	boolean isOwn(final String pem) {
		try {
			return Arrays.equals(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z0-9 ]+-----", "")), signing.certificate.getEncoded());
		} catch (Exception e) {
			return false;
		}
	}

	private String signed(final Document doc, final Element info) throws Exception {
		info.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", ""); // no namespace, even inside a message with a default one
		final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		final DigestMethod sha256 = factory.newDigestMethod(DigestMethod.SHA256, null);
		final Transform exclusive = factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null);
		final Reference envelope = factory.newReference("", sha256, List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null), exclusive), null, null);
		final Reference object = factory.newReference("#EcasId", sha256, List.of(exclusive), null, null);
		final KeyInfoFactory keyInfo = factory.getKeyInfoFactory();
		final DOMSignContext context = new DOMSignContext(signing.keyPair.getPrivate(), doc.getDocumentElement());
		context.setDefaultNamespacePrefix("ds");
		factory.newXMLSignature(
				factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
						factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(envelope, object)),
				keyInfo.newKeyInfo(List.of(keyInfo.newX509Data(List.of(signing.certificate)))),
				List.of(factory.newXMLObject(List.of(new DOMStructure(info)), "EcasId", null, null)), null, null).sign(context);
		final StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	private static Document document(final String xml) throws Exception {
		if (null != xml) {
			return parse(xml);
		}
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(null, "SignedMessage"));
		return doc;
	}

	private static Document parse(final String xml) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	private static Element child(final Element parent, final String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(null, name));
	}

	private static void leaf(final Element parent, final String name, final String text) {
		if (null != text) {
			child(parent, name).setTextContent(text);
		}
	}

	/** Adds container/item elements (items straight under parent when container is null); nothing when values is empty. */
	private static void list(final Element parent, final String container, final String item, final List<String> values) {
		if (!values.isEmpty()) {
			final Element list = null == container ? parent : child(parent, container);
			values.forEach(value -> leaf(list, item, value));
		}
	}
}
