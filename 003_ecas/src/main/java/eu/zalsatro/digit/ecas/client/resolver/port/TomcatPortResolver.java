/*
 * Finds the port of the Tomcat connector that actually received a request. It unwraps the request
 * to its facade, reads the facade's private "request" field by reflection and asks that Catalina
 * request for its connector. The Field and the getPort Method are looked up once and cached on the
 * instance, so both public methods share this state. canResolve just runs the same lookup and
 * reports whether it threw.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.EcasUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;

public class TomcatPortResolver implements ServerPortResolver {

    private Field requestField;
    private Method getPort;

    /**
     * Is this resolver able to resolve (work with) this request?
     */
    public boolean canResolve(HttpServletRequest request) {
        try {
            initAndGetConnector(request);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Returns the port of the Tomcat connector that received the request,
     * which may differ from getServerPort().
     */
    public int getRealServerPort(final HttpServletRequest request) {
        try {
            Connector connector = initAndGetConnector(request);
            // The reflective call returns a boxed Integer that is unboxed here; any failure
            // becomes an IllegalStateException.
            return (Integer) this.getPort.invoke( connector );
        } catch( Exception ex ) {
            throw new IllegalStateException( "Tomcat request.getConnector().getPort() failed: " + ex );
        }
    }

    private Connector initAndGetConnector(final HttpServletRequest requestFacade) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, NoSuchFieldException {
        final HttpServletRequest originalRequestFacade = EcasUtil.getOriginalRequest( requestFacade );
        // The field is taken from the first request's facade class, and later calls reuse it.
        if ( null == this.requestField ) {
            this.requestField = originalRequestFacade.getClass().getDeclaredField( "request" );
            this.requestField.setAccessible( true );
        }
        final Request request = (Request) this.requestField.get( originalRequestFacade );
        final Connector connector = request.getConnector();
        if ( null == this.getPort ) {
            this.getPort = connector.getClass().getMethod( "getPort", (Class[]) null );
        }
        return connector;
    }
}
