package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;

import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionConfigManager;
import weblogic.servlet.internal.session.SessionContext;

/**
 * A web application context as WebLogic gives it: context path, session configuration and class loader. WebLogic's
 * context is a concrete class; the stand-in leaves the servlet API to WebLogic, so this class is made concrete by
 * clearing the abstract flag of its class file, and the servlet API it does not need stays unimplemented.
 */
abstract class WebLogicContext extends WebAppServletContext {

	private final String contextPath;
	private final SessionContext sessions;

	WebLogicContext(String contextPath, SessionContext sessions) {
		this.contextPath = contextPath;
		this.sessions = sessions;
	}

	static WebAppServletContext create(String contextPath, SessionConfigManager sessions) throws Exception {
		byte[] bytes;
		try (InputStream in = WebLogicContext.class.getResourceAsStream("WebLogicContext.class")) {
			bytes = in.readAllBytes();
		}
		ByteBuffer b = ByteBuffer.wrap(bytes).position(8);
		for (int i = 1, n = b.getShort() & 0xffff; i < n; i++) {
			int tag = b.get();
			int skip = tag == 1 ? b.getShort() & 0xffff : tag == 5 || tag == 6 ? 8 : tag == 15 ? 3 : tag == 7 || tag == 8 || tag >= 16 && tag != 17 && tag != 18 ? 2 : 4;
			b.position(b.position() + skip);
			i += tag == 5 || tag == 6 ? 1 : 0;
		}
		b.putShort(b.position(), (short) (b.getShort(b.position()) & ~0x0400));
		return (WebAppServletContext) MethodHandles.lookup().defineHiddenClass(bytes, true).lookupClass()
				.getDeclaredConstructor(String.class, SessionContext.class).newInstance(contextPath, (SessionContext) () -> sessions);
	}

	public String getContextPath() {
		return contextPath;
	}

	public SessionContext getSessionContext() {
		return sessions;
	}

	public ClassLoader getServletClassLoader() {
		return WebLogicContext.class.getClassLoader();
	}
}
