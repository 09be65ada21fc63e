package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.Group;
import eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.catalina.Realm;

/**
 * Implementation of {@link EcasServletAuthentication} for Tomcat.
 * It creates a {@link TicketCallbackHandler} with some information about this targetService and the given ticket.
 * Then it invokes a {@link TicketLoginModule} initialized with this ticketCallbackHandler.
 * The login module returns a Subject with a DetailedUser.
 */
public class TomcatServletAuthentication implements EcasServletAuthentication, Serializable {
	
	
	/**
	 * Lazy instantiation
	 */
	static final class Instance {
		/**
		 * The holder class defers creating INSTANCE until getInstance first runs, and JVM class
		 * initialization makes that creation thread-safe.
		 */
		static final TomcatServletAuthentication INSTANCE = new TomcatServletAuthentication();
	} 

	/**
	 * Hidden
	 */
	private TomcatServletAuthentication() {		
	}
	
	public static TomcatServletAuthentication getInstance() {
		return Instance.INSTANCE;
	}
	
	/**
	 * Invokes a {@link TicketLoginModule} and returns as result a Subject containing a {@link DetailedUser}
	 */
	public Subject authenticate(String ticket, String targetService, EcasValidationConfigIntf ecasConfig, HttpServletRequest request) throws LoginException {
		TicketCallbackHandler ticketCbh = new TicketCallbackHandler(ticket, targetService, ecasConfig, request);
		Subject subject = new Subject();
		TicketLoginModule loginModule = new TicketLoginModule(subject, ticketCbh, new HashMap(), new HashMap());
		// If login returns false, commit is skipped and the caller gets a Subject with no
		// principals. Failures that throw LoginException propagate instead.
		if (loginModule.login()){
			loginModule.commit();
		}
		return subject;

	}

	/**
	 * Invokes a {@link TicketLoginModule} and returns as result a Subject containing a {@link DetailedUser}
	 */
	public Subject authenticateSignedUserConfirmationMessage (UserConfirmationMessage signedUserConfirmationMessage, String targetService, EcasValidationConfigIntf ecasConfig, HttpServletRequest request) throws LoginException {
		SignedUserConfirmationMessageCallbackHandler signedMessageCbh = new SignedUserConfirmationMessageCallbackHandler(signedUserConfirmationMessage, targetService, ecasConfig, request);
		Subject subject = new Subject();
		TicketLoginModule loginModule = new TicketLoginModule(subject, signedMessageCbh, new HashMap(), new HashMap());
		if (loginModule.login()){
			loginModule.commit();
		}
		return subject;

	}
	
	/**
	 * Invokes a {@link TicketLoginModule} and returns as result a Subject containing a {@link DetailedUser}
	 */
	public Subject authenticateSignedAuthenticatedMessage (AuthenticatedMessage signedAuthenticatedMessage, String targetService, EcasValidationConfigIntf ecasConfig, HttpServletRequest request) throws LoginException {
		SignedAuthenticatedMessageCallbackHandler signedMessageCbh = new SignedAuthenticatedMessageCallbackHandler(signedAuthenticatedMessage, targetService, ecasConfig, request);
		Subject subject = new Subject();
		TicketLoginModule loginModule = new TicketLoginModule(subject, signedMessageCbh, new HashMap(), new HashMap());
		if (loginModule.login()){
			loginModule.commit();
		}
		return subject;

	}	
	

	public void impersonate(Subject subject, HttpServletRequest request) {
		try {
			// The subject must hold a DetailedUser. Otherwise next() throws
			// NoSuchElementException, which the outer catch turns into IllegalStateException.
			DetailedUser user = subject.getPrincipals(DetailedUser.class).iterator().next();
			String name = user.getName();
			Set groups=subject.getPrincipals(Group.class);
			List groupList = new ArrayList(groups.size());
			for (Iterator it = groups.iterator(); it.hasNext(); ) {		    		    
				Group 	group = (Group) it.next();
				groupList.add(group.getName());
			}
			// we need to "cast" by reflection the request and the response to org.apache.catalina.Request and Response
			// because the tomcat container could wrap the original request/response
			ServletRequest originalRequest=request;
			// Every wrapper layer is peeled off, so only the innermost request is checked against
			// RequestFacade.
			while (originalRequest instanceof HttpServletRequestWrapper){
				originalRequest=((HttpServletRequestWrapper)originalRequest).getRequest();
			}
			if (!originalRequest.getClass().getName().equals("org.apache.catalina.connector.RequestFacade")){
				throw new IllegalStateException("Request is not instance of RequestFacade: "+originalRequest.getClass().getName());
			}
			// The private field named "request" inside RequestFacade holds the container's Request
			// object.
			Field field = originalRequest.getClass().getDeclaredField("request");
			field.setAccessible(true);
			Object catalinaRequest = field.get(originalRequest);
			Object catalinaResponse = catalinaRequest.getClass().getMethod("getResponse", new Class[]{}).invoke(catalinaRequest, new Object[]{});			
			Object catalinaContext = catalinaRequest.getClass().getMethod("getContext", new Class[]{}).invoke(catalinaRequest, new Object[]{});
			Object catalinaPipeline = catalinaContext.getClass().getMethod("getPipeline", new Class[]{}).invoke(catalinaContext, new Object[]{});
			Object valves= catalinaPipeline.getClass().getMethod("getValves", new Class[]{}).invoke(catalinaPipeline, new Object[]{});
			Object catalinaAuthValve=null;
			if (null!=valves){
				// Valves are matched by class name, and the first EcasAuthenticator found is used.
				for (int i=0;i<Array.getLength(valves);i++){
					Object valve=Array.get(valves, i);
					if ("eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator".equals(valve.getClass().getName())){
						catalinaAuthValve=valve;
						break;
					}
				}
			}
			if (null!=catalinaAuthValve){
				String authenticationType="ECAS";
				String authenticationPassword=null;
				Object catalinaRealm = catalinaContext.getClass().getMethod("getRealm", new Class[]{}).invoke(catalinaContext, new Object[]{});
				// from the tomcat classloader, load the class eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasPrincipal
				// and retrieve a constructor with 5 arguments 
				Class ecasPrincipalClass=Class.forName("eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasPrincipal", true, catalinaRealm.getClass().getClassLoader());			
				Constructor[] constructors=ecasPrincipalClass.getConstructors();
				Constructor ecasPrincipalConstructor5=null;
				for (int i=0;i<constructors.length;i++){
					Constructor constructor=constructors[i];
					Class[] types=constructor.getParameterTypes();
					// Parameter 4 is compared by name because DetailedUser may come from another
					// class loader. If no constructor matches, the variable stays null, and
					// newInstance then throws NullPointerException, which is wrapped as
					// IllegalStateException.
					if (types.length==5 && types[4].getName().equals("eu.zalsatro.digit.ecas.client.jaas.DetailedUser") && 
							types[0]==Realm.class &&
							types[1]==String.class &&
							types[2]==String.class &&
							types[3]==List.class){
						ecasPrincipalConstructor5=constructor;
						break;
					}
				}
				// load class eu.zalsatro.digit.ecas.client.jaas.DetailedUser, might be of different classloader.
				Class detailedUserClass_fromTomcatClassLoader=Class.forName("eu.zalsatro.digit.ecas.client.jaas.DetailedUser", true, catalinaRealm.getClass().getClassLoader());
				Object userEcasJ2ee;
				// If the two DetailedUser classes differ, the webapp's user cannot be passed as
				// the container's type, so a wrapper typed as the container's class is passed
				// instead.
				if (DetailedUser.class!=detailedUserClass_fromTomcatClassLoader){			
					// we need to wrap it
					userEcasJ2ee=ConventionalNameProxy.newInstance(user, new Class[]{detailedUserClass_fromTomcatClassLoader});
				}
				else{
					userEcasJ2ee=user;
				}
				// create the principal to register
				Principal principal=(Principal)ecasPrincipalConstructor5.newInstance(new Object[]{catalinaRealm, name, null, groupList, userEcasJ2ee});
				// call EcasAuthenticator valve register method 
				// register(Request request, Response response, Principal principal, String authType, String username, String password)
				Method[] methods = catalinaAuthValve.getClass().getDeclaredMethods();
				// getDeclaredMethods skips inherited methods, so register must be declared on the
				// valve's own class. If no such method exists, nothing is registered and the
				// method still returns normally.
				for (int i=0;i<methods.length;i++){
					Method method = methods[i];
					if (method.getName().equals("register")){
						method.setAccessible(true);
						try{
							method.invoke(catalinaAuthValve, new Object[]{catalinaRequest,catalinaResponse,principal,authenticationType,name, authenticationPassword});
						} catch(InvocationTargetException ite){
							Throwable targetEx=ite.getTargetException();
							// The target exception is unwrapped so callers see the real cause. A
							// non-Exception Throwable is wrapped in IllegalStateException with the
							// cause kept.
							if (targetEx instanceof Exception) {
								throw (Exception)targetEx;
							} else {                
								IllegalStateException runtimeEx = new IllegalStateException(targetEx.getMessage());
								ExceptionVersion.initCause(runtimeEx, targetEx);
								throw runtimeEx;
							}
						}
						break;
					}
				}
				return;
			}
			else{
				throw new IllegalStateException("The ECAS Authenticator/Valve is not configured, check your Tomcat installation!" );
			}
		} catch(IllegalStateException ise){
			throw ise;
		} catch(Exception ex){
			IllegalStateException ise=new IllegalStateException(ex.getMessage());
			ExceptionVersion.initCause(ise, ex);
			throw ise;
		}
	}
	
	/**
	 * DO NOTHING!
	 * Only relevant for Form-authentication, which is not usually done in case of ECAS.
	 */
	public String getAbsoluteTargetURLForFormAuthentication(HttpServletRequest request) throws ServletException {
		return null;
	}

	/**
	 * DO NOTHING!
	 * Only relevant for Form-authentication, which is not usually done in case of ECAS.
	 */
	public void setAbsoluteTargetURLForFormAuthentication(HttpServletRequest request, String requestedURLWithoutTicket) throws ServletException {
		// do nothing
	}

	public void ensureFormAuthBehaviour(Object principal) {
		// DO NOTHING
		
	}

	public void cleanUpAfterAuthentication(Object object) {
		// DO NOTHING
		
	}

	/**
	 * Deserialization returns the shared instance, which keeps a single instance per class loader.
	 */
	private Object readResolve() throws ObjectStreamException {
		// replace this Object by a instance of TomcatServletAuthentication
		return getInstance();
	}    
	
}
