// Stand-in for the WebLogic API.
package weblogic.servlet.internal;

public class HttpServer {
	private final String listenAddress;
	private final String frontendHost;
	private final int frontendHTTPPort;
	private final int frontendHTTPSPort;

	public HttpServer(String listenAddress, String frontendHost, int frontendHTTPPort, int frontendHTTPSPort) {
		this.listenAddress = listenAddress;
		this.frontendHost = frontendHost;
		this.frontendHTTPPort = frontendHTTPPort;
		this.frontendHTTPSPort = frontendHTTPSPort;
	}

	public int getFrontendHTTPPort() {
		return frontendHTTPPort;
	}

	public int getFrontendHTTPSPort() {
		return frontendHTTPSPort;
	}

	public String getFrontendHost() {
		return frontendHost;
	}

	public String getListenAddress() {
		return listenAddress;
	}
}
