// Stand-in for the WebLogic API.
package weblogic.servlet.internal.session;

public class SessionConfigManager {
	private final String cookieName;
	private String cookiePath;
	private final boolean sessionCookiesEnabled;
	private final boolean sessionTrackingEnabled;

	public SessionConfigManager(String cookieName, String cookiePath, boolean sessionCookiesEnabled, boolean sessionTrackingEnabled) {
		this.cookieName = cookieName;
		this.cookiePath = cookiePath;
		this.sessionCookiesEnabled = sessionCookiesEnabled;
		this.sessionTrackingEnabled = sessionTrackingEnabled;
	}

	public String getCookieName() {
		return cookieName;
	}

	public String getCookiePath() {
		return cookiePath;
	}

	public void setCookiePath(String cookiePath) {
		this.cookiePath = cookiePath;
	}

	public boolean isSessionCookiesEnabled() {
		return sessionCookiesEnabled;
	}

	public boolean isSessionTrackingEnabled() {
		return sessionTrackingEnabled;
	}

	public String getWLSAuthCookieName() {
		return "_WL_AUTHCOOKIE_" + cookieName;
	}
}
