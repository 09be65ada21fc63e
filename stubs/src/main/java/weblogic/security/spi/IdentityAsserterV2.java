// Stand-in for the WebLogic API.
package weblogic.security.spi;

import javax.security.auth.callback.CallbackHandler;
import weblogic.security.service.ContextHandler;

public interface IdentityAsserterV2 {
	CallbackHandler assertIdentity(String tokenType, Object token, ContextHandler contextHandler) throws IdentityAssertionException;
}
