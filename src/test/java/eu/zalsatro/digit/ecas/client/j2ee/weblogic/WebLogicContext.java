package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionConfigManager;
import weblogic.servlet.internal.session.SessionContext;

/**
 * A web application context as WebLogic gives it: context path, session configuration and class loader. The
 * stand-in leaves the rest of the servlet API to WebLogic, so it stays unanswered here.
 */
final class WebLogicContext {

	private WebLogicContext() {
	}

	static WebAppServletContext create(String contextPath, SessionConfigManager sessions) {
		WebAppServletContext context = mock(WebAppServletContext.class, withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
		doReturn(contextPath).when(context).getContextPath();
		doReturn((SessionContext) () -> sessions).when(context).getSessionContext();
		doReturn(WebLogicContext.class.getClassLoader()).when(context).getServletClassLoader();
		return context;
	}
}
