// Stand-in for the WebLogic API.
package weblogic.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpURLConnection extends java.net.HttpURLConnection {
	private static String userAgent;
	private java.net.HttpURLConnection connection;

	public HttpURLConnection(URL url) {
		super(url);
	}

	/**
	 * Unlike WebLogic's own HTTP client, this stub copies its settings and headers onto a JDK
	 * connection for the same URL and passes all I/O to it.
	 */
	public void connect() throws IOException {
		if (connection != null) {
			return;
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url.toString()).openConnection();
		c.setRequestMethod(getRequestMethod());
		c.setDoInput(getDoInput());
		c.setDoOutput(getDoOutput());
		c.setUseCaches(getUseCaches());
		c.setAllowUserInteraction(getAllowUserInteraction());
		c.setInstanceFollowRedirects(getInstanceFollowRedirects());
		c.setConnectTimeout(getConnectTimeout());
		c.setReadTimeout(getReadTimeout());
		if (userAgent != null) {
			c.setRequestProperty("User-Agent", userAgent);
		}
		for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
			for (String value : property.getValue()) {
				c.addRequestProperty(property.getKey(), value);
			}
		}
		prepare(c);
		c.connect();
		connection = c;
		connected = true;
	}

	void prepare(java.net.HttpURLConnection c) throws IOException {
	}

	public InputStream getInputStream() throws IOException {
		connect();
		return connection.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		connect();
		return connection.getOutputStream();
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public boolean usingProxy() {
		return connection != null && connection.usingProxy();
	}
}
