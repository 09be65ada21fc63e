// Stand-in for the WebLogic API.
package weblogic.net.http;

public class HttpClient {
	private static boolean keepAliveProp = true;
}
