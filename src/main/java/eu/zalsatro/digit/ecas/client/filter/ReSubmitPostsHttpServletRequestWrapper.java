package eu.zalsatro.digit.ecas.client.filter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * This request wrapper replays stored POST parameters: it reports the request method as POST
 * and serves the stored parameters in preference to those of the wrapped request.<br>
 * The <i>eu.zalsatro.digit.ecas.client.filter</i> package is contained in the EcasClient Library.
 *
 * An application which reads POST contents as a stream will not see the stored parameters.
 */

public class ReSubmitPostsHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * The stored POST parameters.
     */
    private final Map storedPostMap;

    /**
     * The only constructor.
     * @param request used by the equally named superclass constructor (see servlet API).
     * @param storedPostMap the stored POST parameters, mapping names to String arrays (always a non-null Map).
     */
    public ReSubmitPostsHttpServletRequestWrapper(HttpServletRequest request, Map storedPostMap) {
        super(request);
        // The map is read on every call, so later changes to it show through this wrapper.
        this.storedPostMap = storedPostMap;
    }

    /**
     * Forced as a POST.
     * @return always POST.
     */
    public String getMethod() {
        // Reported as POST whatever the wrapped request's method is.
        return "POST";
    }

    /**
     * Prefer stored POST Map if necessary.
     * @param param the parameter Name.
     * @return the primary String for this Key.
     */
    public String getParameter(String param) {
        String[] values = (String []) this.storedPostMap.get(param);
        if (null == values) {
            return getRequest().getParameter(param);
        } else {
            // Each stored array must hold at least one value, or this throws
            // ArrayIndexOutOfBoundsException.
            return values[0];
        }
    }

    /**
     * The merged map is a super-set of the original; stored values override the original ones.
     * @return a new merged read-only Map.
     */
    public Map getParameterMap() {
        Map lastMap = getRequest().getParameterMap();
        Map mergedMap = new HashMap(lastMap.size() + this.storedPostMap.size());
        mergedMap.putAll(lastMap);
        // Stored entries are put second, so they replace original values under the same name.
        mergedMap.putAll(this.storedPostMap);
        return Collections.unmodifiableMap(mergedMap);
    }

    /**
     * Enumerates the keys of the merged parameter map.
     * @return a new Enumeration of Keys.
     */
    public Enumeration getParameterNames() {
        // A new merged map is built on every call. Its names come in HashMap order, not request
        // order.
        Map mergedMap = getParameterMap();
        final Iterator iterator = mergedMap.keySet().iterator();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            public Object nextElement() {
                return iterator.next();
            }
        };
    }

    /**
     * @param param the parameter Name.
     * @return the primary StringArray for this Key.
     */
    public String [] getParameterValues(String param) {
        String[] values = (String []) this.storedPostMap.get(param);
        if (null == values) {
            return getRequest().getParameterValues(param);
        } else {
            // The stored array itself is returned, so a caller changing it changes what later
            // calls see.
            return values;
        }
    }

}
