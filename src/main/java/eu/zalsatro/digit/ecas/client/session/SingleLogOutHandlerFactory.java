/*
 * Creates the single log-out handler, from the class named in a context init parameter or else
 * from the package's default provider, and stores it as a context attribute.
 * getSingleLogOutHandler reads that attribute back with a type check.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import javax.servlet.ServletContext;

/** Factory for SingleLogOutHandler. */
final class SingleLogOutHandlerFactory {

  static SingleLogOutHandler createSingleLogOutHandler(ServletContext servletContext) {
    /* retrieve from configuration file */
    String singleLogOutHandlerClassName =
        servletContext.getInitParameter(ContextConstant.SINGLE_LOG_OUT_HANDLER_CLASS.getName());

    SingleLogOutHandler singleLogOutHandler;
    // Only a missing parameter selects the default; any non-null value, even a blank one, is
    // handed to ClassHelper as a class name.
    if (null != singleLogOutHandlerClassName)
      singleLogOutHandler = newSingleLogOutHandler(singleLogOutHandlerClassName);
    else singleLogOutHandler = newDefaultSingleLogOutHandler();

    // Overwrites any earlier attribute; under the servlet API a null handler removes the attribute
    // instead.
    servletContext.setAttribute(ContextConstant.SINGLE_LOG_OUT_HANDLER.getName(), singleLogOutHandler);

    return singleLogOutHandler;
  }

  static SingleLogOutHandler getSingleLogOutHandler(ServletContext servletContext) {
    CommonUtils.checkNotNull(servletContext, "servletContext");

    Object handler =
        servletContext.getAttribute(ContextConstant.SINGLE_LOG_OUT_HANDLER.getName());

    // An attribute of the wrong type fails with its class name, while absence yields null.
    if (null != handler && !(handler instanceof SingleLogOutHandler)) {
      throw new IllegalStateException(
          ContextConstant.SINGLE_LOG_OUT_HANDLER
              + " has been configured with an invalid class: "
              + handler.getClass().getName());
    }

    return (SingleLogOutHandler) handler;
  }


  private static SingleLogOutHandler newDefaultSingleLogOutHandler() {
    return SessionCoexistingStrategyFactory.createDefaultSingleLogOutHandler();
  }

  private static SingleLogOutHandler newSingleLogOutHandler(String className) {
    return (SingleLogOutHandler) ClassHelper.newInstance(SingleLogOutHandler.class, className);
  }
  
  private SingleLogOutHandlerFactory () {
    // NOP
  }
}
