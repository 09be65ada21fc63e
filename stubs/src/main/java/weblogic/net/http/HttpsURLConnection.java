// Stand-in for the WebLogic API.
package weblogic.net.http;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;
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
		if (trustManager instanceof javax.net.ssl.TrustManager) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new javax.net.ssl.TrustManager[] {(javax.net.ssl.TrustManager) trustManager}, null);
				https.setSSLSocketFactory(context.getSocketFactory());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}
}
