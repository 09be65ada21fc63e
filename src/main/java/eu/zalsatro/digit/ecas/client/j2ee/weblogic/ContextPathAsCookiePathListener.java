/*
 * When a web application starts, sets its WebLogic session cookie path to the application's
 * context path, adding a leading "/" when one is missing. The SessionConfigManager setter is tried
 * first. If the value read back still differs, the manager's private cookiePath field and the
 * cookie path of its session descriptor bean are written through reflection. A missing session
 * context or config manager is only logged.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.lang.reflect.Field;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import weblogic.j2ee.descriptor.wl.SessionDescriptorBean;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionConfigManager;
import weblogic.servlet.internal.session.SessionContext;

public final class ContextPathAsCookiePathListener implements ServletContextListener {
    private static final Logger LOG = ClientFactory.getInstance().getLogger(ContextPathAsCookiePathListener.class);

    public void contextDestroyed(final ServletContextEvent servletContextEvent) {
        // nop
    }

    public void contextInitialized(final ServletContextEvent servletContextEvent) {
	final WebAppServletContext webAppServletContext = (WebAppServletContext) servletContextEvent
		.getServletContext();
	final SessionContext sessionContext = webAppServletContext.getSessionContext();
	final String contextPath = webAppServletContext.getContextPath();
	if (null != sessionContext) {
	    final SessionConfigManager sessionConfigManager = sessionContext.getConfigMgr();
	    if (null != sessionConfigManager) {
		String cookiePath = contextPath;
		// The root context "" becomes "/", and "app" becomes "/app"; "/app" is kept as it is.
		if (cookiePath.length() == 0 || cookiePath.charAt(0) != '/') {
		    cookiePath = "/" + cookiePath;
		}
		// When the path is already correct, nothing is changed and nothing is logged.
		if (cookiePath.equals(sessionConfigManager.getCookiePath())) {
		    // nop
		} else {
		    sessionConfigManager.setCookiePath(cookiePath);
		    // The value is read back because the setter alone may leave it unchanged; reflection
		    // is used only in that case.
		    if (!cookiePath.equals(sessionConfigManager.getCookiePath())) {
			// the setter did not take effect: set the private field directly
			try {
			    final Field cookiePathField = SessionConfigManager.class
				    .getDeclaredField("cookiePath");
			    cookiePathField.setAccessible(true);
			    cookiePathField.set(sessionConfigManager, cookiePath);
			} catch (Exception ex) {
			    if (LOG.isErrorEnabled()) {
				LOG.error("The Web application at context-path \"" + contextPath
					+ "\" cannot have its cookiePath changed to a correct value: \""
					+ sessionConfigManager.getCookiePath() + "\"", ex);
			    }
			    // Failing to write the field stops application startup, after the cookie path
			    // still in effect has been logged.
			    throw new IllegalStateException(ex);
			}
			// Also sets the cookiePath on the session descriptor bean; failures are only logged.
			try {
			    // The descriptor bean is taken from the manager's private sdBean field so that it
			    // carries the same path just forced into the manager.
			    final Field sdBeanPathField = SessionConfigManager.class.getDeclaredField("sdBean");
			    sdBeanPathField.setAccessible(true);
			    final SessionDescriptorBean sdBean = (SessionDescriptorBean) sdBeanPathField
				    .get(sessionConfigManager);
			    sdBean.setCookiePath(cookiePath);
			} catch (Exception ex) {
			    if (LOG.isErrorEnabled()) {
				LOG.error("The Web application at context-path \""
					+ contextPath + "\" cannot have its SessionDescriptorBean configured", ex);
			    }
			}
		    }
		    // This is logged whenever the path differed, whether the setter or reflection applied
		    // it.
		    if (LOG.isInfoEnabled()) {
			LOG.info("The Web application at context-path \"" + contextPath
				+ "\" has just been configured to have its session cookie-path=\"" + cookiePath
				+ "\"");
		    }
		}
	    }
	    else {
		if (LOG.isErrorEnabled()) {
		    LOG.error("The Web application at context-path \"" + contextPath
			    + "\" has no SessionConfigManager");
		}		
	    }
	}
	else {
	    if (LOG.isErrorEnabled()) {
		LOG.error("The Web application at context-path \"" + contextPath + "\" has no SessionContext");
	    }
	}
    }
}
