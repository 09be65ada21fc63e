/*
 * Collects form parameters as a map from name to a list of values, so one name can carry several
 * values in the order they were added.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a HTML form to be posted to a URL.
 */
final class Form {
    private Map<String, List<String>> parameterNameValues = new HashMap<String, List<String>>();

    public Form() {
    }

    /**
     * Returns the live map, not a copy; changes made through it alter the form.
     */
    Map<String, List<String>> getParameterNameValues() {
        return parameterNameValues;
    }

    void setParameterNameValues(final Map<String, List<String>> parameterNameValues) {
        this.parameterNameValues = parameterNameValues;
    }

    Set<String> getParameterNames() {
        return parameterNameValues.keySet();
    }

    /**
     * Returns null for a name that was never added or set.
     */
    List<String> getParameterValues(final String parameterName) {
        return parameterNameValues.get(parameterName);
    }

    /**
     * Replaces any values already held for the name with the given list.
     */
    void setParameter(final String name, final List<String> values) {
        parameterNameValues.put(name, values);
    }

    /**
     * Creates the list on first use of a name, then appends; duplicates are kept, so adding a=1
     * twice gives [1, 1].
     */
    void addParameter(final String name, final String value) {
        List<String> values = parameterNameValues.get(name);
        if (null == values) {
            values = new ArrayList<String>();
            parameterNameValues.put(name, values);
        }
        values.add(value);
    }
}
