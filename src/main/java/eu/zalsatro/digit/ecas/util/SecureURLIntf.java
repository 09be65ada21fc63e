package eu.zalsatro.digit.ecas.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * SecureURL provides HTTPS Get and Post methods for client
 * applications.
 * <p/>
 */
public interface SecureURLIntf {

    /**
     * @param url the URL to get
     * @return the response
     * @throws java.io.IOException on a communication error
     */
    String doGet(String url) throws IOException;

    /**
     * @param url the URL to post to
     * @param queryStrings the request parameters
     * @return the response
     * @throws java.io.IOException on a communication error
     */
    String doPost(String url, NameValuePairIntf[] queryStrings) throws IOException;

    /**
     * @param url the URL to post to
     * @param queryStrings the request parameters
     * @return the response as an InputStream
     * @throws java.io.IOException on a communication error
     */
    InputStream doStreamPost(String url, NameValuePairIntf[] queryStrings) throws IOException;
}
