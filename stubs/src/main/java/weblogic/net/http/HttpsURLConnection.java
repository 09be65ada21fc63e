// Stand-in for the WebLogic API.
package weblogic.net.http;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import weblogic.security.SSL.HostnameVerifier;
import weblogic.security.SSL.TrustManager;

public class HttpsURLConnection extends HttpURLConnection {
	private HostnameVerifier hostnameVerifier;
	private TrustManager trustManager;

	public HttpsURLConnection(URL url) {
		super(url);
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	void prepare(java.net.HttpURLConnection c) throws IOException {
		javax.net.ssl.HttpsURLConnection https = (javax.net.ssl.HttpsURLConnection) c;
		final HostnameVerifier verifier = hostnameVerifier;
		if (verifier != null) {
			https.setHostnameVerifier((host, session) -> verifier.verify(host, session));
		}
		final TrustManager callback = trustManager;
		if (callback != null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new javax.net.ssl.TrustManager[] {new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						throw new CertificateException("client side only");
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						// Unlike WebLogic, which validates the chain first and passes the outcome,
						// the callback here always gets 0 and is the only check on the server
						// chain.
						if (!callback.certificateCallback(chain, 0)) {
							throw new CertificateException("refused by the trust manager");
						}
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}}, null);
				https.setSSLSocketFactory(context.getSocketFactory());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}
}
