package eu.zalsatro.digit.ecas;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * An embedded Tomcat 9 on 127.0.0.1 (a free port) running one web application "/app" from a web.xml, as a user deploys it.
 */
public final class WebAppFixture implements AutoCloseable {

	private final Path base;
	private final Tomcat tomcat;
	private final Context context;

	/** Held, so that the level stays set (the logging keeps loggers only weakly). */
	private static final java.util.logging.Logger TOMCAT_LOG = java.util.logging.Logger.getLogger("org.apache");

	static {
		TOMCAT_LOG.setLevel(java.util.logging.Level.OFF);
	}

	/** What a test does with a request that reached the application: calls the project's classes on it. */
	public interface Handler {
		void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	private WebAppFixture(final String webXml, final Handler handler) throws Exception {
		base = Files.createTempDirectory("webapp");
		final Path docBase = Files.createDirectories(base.resolve("app/WEB-INF"));
		Files.write(docBase.resolve("web.xml"), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\" metadata-complete=\"true\">"
				+ webXml + "</web-app>").getBytes(StandardCharsets.UTF_8));
		tomcat = new Tomcat();
		tomcat.setBaseDir(base.toString());
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			tomcat.setPort(free.getLocalPort()); // a known port: the client builds service URLs from the connector's port
		}
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		final StandardContext ctx = new StandardContext();
		ctx.setName("/app");
		ctx.setPath("/app");
		ctx.setDocBase(base.resolve("app").toString());
		ctx.setParentClassLoader(WebAppFixture.class.getClassLoader());
		final StandardJarScanner scanner = new StandardJarScanner();
		scanner.setScanClassPath(false);
		scanner.setScanManifest(false);
		ctx.setJarScanner(scanner);
		final ContextConfig config = new ContextConfig();
		config.setDefaultWebXml(Constants.NoDefaultWebXml);
		ctx.addLifecycleListener(config);
		tomcat.getHost().addChild(ctx);
		context = ctx;
		if (null != handler) {
			Tomcat.addServlet(ctx, "handler", new HttpServlet() {
				@Override
				protected void service(final HttpServletRequest req, final HttpServletResponse res) throws java.io.IOException {
					try {
						handler.handle(req, res);
					} catch (Exception | AssertionError e) {
						res.setStatus(500);
						e.printStackTrace(res.getWriter());
					}
				}
			});
			ctx.addServletMappingDecoded("/", "handler");
		}
		tomcat.start();
	}

	/** Starts "/app" with the given web.xml content (what goes inside {@code <web-app>}). */
	public static WebAppFixture start(final String webXml) throws Exception {
		return new WebAppFixture(webXml, null);
	}

	/** Starts "/app" with the given web.xml content and the handler on every path that the web.xml does not map. */
	public static WebAppFixture start(final String webXml, final Handler handler) throws Exception {
		return new WebAppFixture(webXml, handler);
	}

	public Context context() {
		return context;
	}

	/** http://127.0.0.1:port/app */
	public String url() {
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app";
	}

	/** GET (no redirects followed) of an absolute URL or a path below /app, with a Cookie header if not null. */
	public HttpURLConnection get(final String urlOrPath, final String cookie, final String... headers) throws Exception {
		final HttpURLConnection conn = (HttpURLConnection) new URL(urlOrPath.startsWith("http") ? urlOrPath : url() + urlOrPath).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (null != cookie) {
			conn.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		return conn;
	}

	/** The session cookie a response sets, else the one given. */
	public static String sessionCookie(final HttpURLConnection conn, final String previous) {
		final String set = conn.getHeaderField("Set-Cookie");
		return null == set ? previous : set.substring(0, set.indexOf(';'));
	}

	@Override
	public void close() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		try (Stream<Path> paths = Files.walk(base)) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
