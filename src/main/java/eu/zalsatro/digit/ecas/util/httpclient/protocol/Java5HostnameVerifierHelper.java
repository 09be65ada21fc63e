package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Helper class to verify a hostname specified as a string matches a {@code X509Certificate}.
 */
public class Java5HostnameVerifierHelper
{
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(
			Java5HostnameVerifierHelper.class);

	/*
	 * <verbatim> The following are used as defined in ITU-T standard X.509.
	 *
	 * Name ::= CHOICE {RDNSequence} RDNSequence ::= SEQUENCE OF
	 * RelativeDistinguishedName RelativeDistinguishedName ::= SET OF
	 * AttributeValueAssertion AttributeValueAssertion ::= SEQUENCE
	 * {AttributeType, AttributeValue} AttributeType ::= OBJECT IDENTIFIER
	 * AttributeValue ::= DirectoryString DirectoryString ::= CHOICE {
	 * TeletexString, PrintableString, UniversalString, UTF8String, BMPString }
	 *
	 * TeletexString ::= ...<restricted character string type>... PrintableString
	 * ::= ...<restricted character string type>... UniversalString ::=
	 * ...<restricted character string type>... UTF8String ::= ...<restricted
	 * character string type>... BMPString ::= ...<restricted character string
	 * type>...
	 *
	 * CN = Common Name. This is an attribute field in an X.500 distinguished
	 * name associated with the hostname. This was the most common use of the
	 * certificate in the past and most tools still equate this with the server
	 * hostname. However this field has been superceded in general by the X.509
	 * SubjectAlternateName extension. </verbatim>
	 */

	/**
	 * GeneralName type tags of the subjectAltName entries.
	 */
	private static final int GENERAL_NAME_OTHER_NAME = 0;
	private static final int GENERAL_NAME_RFC822_NAME = 1;
	/**
	 * The tag numbers follow the GeneralName CHOICE; verify only uses the DNS and IP tags.
	 */
	private static final int GENERAL_NAME_DNS_NAME = 2;
	private static final int GENERAL_NAME_X400_ADDRESS = 3;
	private static final int GENERAL_NAME_DIRECTORY_NAME = 4;
	private static final int GENERAL_NAME_EDI_PARTY_NAME = 5;
	private static final int GENERAL_NAME_UNIFORM_RESOURCE_IDENTIFIER = 6;
	private static final int GENERAL_NAME_IP_ADDRESS = 7;
	private static final int GENERAL_NAME_REGISTERED_ID = 8;

	/**
	 * Verifies that the given hostname is valid (matches) the certificate. The CN
	 * of the subject is checked first, then the dNSName and iPAddress entries of
	 * the subjectAlternativeName extension (when present).
	 *
	 * @param hostname
	 *            The hostname of the remote server.
	 * @param peerCertificateChain
	 *            The X509 certificate chain of the server to the local client.
	 * @return True if the specified hostname is a match for the server
	 *         certificate.
	 */
	public boolean verify(final String hostname,
						  final X509Certificate[] peerCertificateChain)
	{
		final boolean debugEnabled = Java5HostnameVerifierHelper.LOG.isDebugEnabled();

		// A null or empty chain is rejected before any name is compared.
		if (peerCertificateChain == null || peerCertificateChain.length == 0)
		{
			if (debugEnabled)
			{
				Java5HostnameVerifierHelper.LOG.debug("No server certificates found!");
			}
			return false;
		}

		// A hostname that cannot be resolved into an address is rejected.
		try
		{
			InetAddress.getByName(hostname);
		} catch (UnknownHostException uhe)
		{
			return false;
		}

		// Only the first (leaf) certificate is matched; the rest of the chain is only logged.
		X509Certificate certificate = peerCertificateChain[0];
		// getName() gives the RFC 2253 form, where a comma inside a value is escaped with a
		// backslash; getCN relies on that.
		String dn = certificate.getSubjectX500Principal().getName();

		if (debugEnabled)
		{
			StringBuilder sbuff = new StringBuilder();

			sbuff.append("Server certificate chain:").append(Line.EOL); //$NON-NLS-1$

			for (int i = 0; i < peerCertificateChain.length; i++)
			{
				sbuff.append("\t-X509Certificate[").append(i).append("]=").append(
						peerCertificateChain[i]);
				sbuff.append(Line.EOL);
			}
			Java5HostnameVerifierHelper.LOG.debug(sbuff.toString());
		}

		// Check against the CN.
		String cn = getCN(dn);
		// A CN match is enough, even when the certificate also has subjectAltName entries.
		if (cn != null && matches(hostname, cn))
		{
			if (debugEnabled)
			{
				Java5HostnameVerifierHelper.LOG.debug("Target hostname valid: " + cn);
			}
			return true;
		}

		// Version 1 certificates carry no extensions, so for them only the CN is tried.
		if (certificate.getVersion() > 1)
		{
			// X509v3
			try
			{
				Collection<List<?>> subjectAlternativeNames = certificate
						.getSubjectAlternativeNames();
				if (null != subjectAlternativeNames)
				{
					for (List<?> subjectAlternativeName : subjectAlternativeNames)
					{
						// Each entry is a two-element list holding the GeneralName tag and its
						// value. Tags other than DNS and IP leave alt null and are skipped.
						Integer type = (Integer) subjectAlternativeName.get(0);
						Object value = subjectAlternativeName.get(1);

						String alt = null;

						switch (type)
						{
							case GENERAL_NAME_DNS_NAME:
								if (debugEnabled)
								{
									Java5HostnameVerifierHelper.LOG.debug(hostname
											+ " possesses dNSName extension: \""
											+ value + "\"");
								}

								alt = (String) value;
								break;

							// IP address entries arrive as text, so they are compared as strings
							// by matches.
							case GENERAL_NAME_IP_ADDRESS:
								if (debugEnabled)
								{
									Java5HostnameVerifierHelper.LOG.debug(hostname
											+ " possesses iPAddress extension: \""
											+ value + "\"");
								}
								alt = (String) value;
								break;
						}
						if (null != alt && matches(hostname, alt))
						{
							if (debugEnabled)
							{
								Java5HostnameVerifierHelper.LOG
										.debug("Target hostname valid: " + alt);
							}
							return true;
						}
					}
				}
			} catch (CertificateParsingException ex)
			{
				if (debugEnabled)
				{
					Java5HostnameVerifierHelper.LOG.debug("HTTPS hostname invalid: expected '"
							+ hostname + "', received '" + cn
							+ "' and unable to process v3 extensions: " + ex, ex);
				}
				// An unreadable extension rejects the hostname instead of ignoring the
				// subjectAltName entries.
				return false;
			}
		}
		if (debugEnabled)
		{
			Java5HostnameVerifierHelper.LOG.debug("HTTPS hostname invalid: expected '"
					+ hostname + "', received '" + cn + "'");
		}
		return false;
	}

	/**
	 * Returns the CN from an X.509 Distinguished Name (dn).
	 *
	 * @param dn
	 *            The X.509 Distinguished Name.
	 * @return the CN as a string, or null if the dn has no CN.
	 */
	private String getCN(String dn)
	{
		// Symbol definitions as defined in ITU-T standard X.509.
		final String x509_TOKEN_CN = "CN=";

		// Only the first CN attribute in the name is used.
		int i = dn.indexOf(x509_TOKEN_CN);
		while (i != -1 && !startsAttribute(dn, i))
		{
			i = dn.indexOf(x509_TOKEN_CN, i + 1);
		}
		if (i == -1)
		{
			return null;
		}

		dn = dn.substring(i + x509_TOKEN_CN.length());

		char[] dncs = dn.toCharArray();
		for (i = 0; i < dncs.length; i++)
		{
			// The scan stops at the first comma not preceded by a backslash; i > 0 keeps dncs[i -
			// 1] in range. For example, "CN=a\,b,O=x" gives "a\,b", with the backslash kept.
			if (dncs[i] == ',' && i > 0)
			{
				if (dncs[i - 1] != '\\')
				{
					break;
				}
			}
		}

		return dn.substring(0, i);
	}

	/**
	 * Tells whether position i of the RFC 2253 name begins an attribute, i.e. it is at the
	 * start or follows a comma or plus sign that is not escaped.
	 */
	static boolean startsAttribute(String dn, int i)
	{
		if (i == 0)
		{
			return true;
		}
		char c = dn.charAt(i - 1);
		if (c != ',' && c != '+')
		{
			return false;
		}
		int slashes = 0;
		for (int j = i - 2; j >= 0 && dn.charAt(j) == '\\'; j--)
		{
			slashes++;
		}
		return slashes % 2 == 0;
	}

	/**
	 * Checks if one string (hostname) matches the other string (CN). The test for
	 * equality is case-insensitive.
	 *
	 * @param hostname
	 *            The hostname of the remote server.
	 * @param cn
	 *            The CN as specified in the X.509 certificate.
	 * @return True if the URL hostname matches the hostname specified in the
	 *         certificate.
	 */
	private boolean matches(final String hostname, final String cn)
	{
		if (cn.startsWith("*."))
		{
			String domain = cn.substring(2);

			int dot = hostname.indexOf('.');
			return dot == -1 ? false : hostname.substring(dot + 1).equalsIgnoreCase(
					domain);
		}
		return hostname.equalsIgnoreCase(cn);
	}
}
