package eu.zalsatro.digit.ecas.client.reverseproxy;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The client address behind a reverse proxy, as logged and sent with ticket validations.
 */
public class BluecoatReverseProxyHelperTest {

	/** A request from the proxy at 10.0.0.9 carrying the given Client-IP and X-Forwarded-For headers. */
	private static HttpServletRequest request(final String clientIp, final String forwardedFor) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> {
					if ("getRemoteAddr".equals(method.getName())) {
						return "10.0.0.9";
					}
					if ("getHeader".equals(method.getName())) {
						return BluecoatReverseProxyHelper.CLIENT_IP_HEADER.equals(args[0]) ? clientIp
								: BluecoatReverseProxyHelper.X_FORWARDED_FOR_HEADER.equals(args[0]) ? forwardedFor : null;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	public void theClientIsTheFirstForwardedAddress() {
		BluecoatReverseProxyHelper helper = BluecoatReverseProxyHelper.getInstance();
		assertEquals("192.0.2.7", helper.getRemoteAddr(request(null, "192.0.2.7, 10.0.0.5")));
		assertEquals("192.0.2.7", helper.getRemoteAddr(request("", "192.0.2.7")));
		assertEquals("10.0.0.9", helper.getRemoteAddr(request(null, null)));
	}
}
