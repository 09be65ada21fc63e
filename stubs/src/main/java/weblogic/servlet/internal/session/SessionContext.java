// Stand-in for the WebLogic API.
package weblogic.servlet.internal.session;

public interface SessionContext {
	SessionConfigManager getConfigMgr();
}
