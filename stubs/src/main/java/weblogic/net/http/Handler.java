// Stand-in for the WebLogic API.
package weblogic.net.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) throws IOException {
		return "https".equalsIgnoreCase(url.getProtocol()) ? new HttpsURLConnection(url) : new HttpURLConnection(url);
	}
}
