/*
 * Expands ${key} placeholders in a string with the values of matching JVM system properties, and
 * leaves unresolved placeholders as they were. expandProperties first scans the input into
 * PlaceHolder records that share one KeyValue per distinct key, then resolves all keys in one
 * privileged pass, and finally rebuilds the string from the recorded positions. Setting the
 * CONFIG_FILE_EXPAND_PROPERTIES system property to false turns expansion off. Properties are read
 * on every call, so a changed property takes effect on the next call.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Replaces the pattern "${system.property.key}" in a String with the value of the system property whose key
 * is "system.property.key", if it exists. <br>
 * MT-Safe
 *
 */
final class SystemPropertyExpander {
    
    /**
     * Holder idiom: the singleton is created when getInstance first touches Instance, and class
     * initialization guarantees that this happens only once across threads.
     */
    private static final class Instance {
        private static final SystemPropertyExpander INSTANCE;
        
        static {
            INSTANCE = new SystemPropertyExpander();
        }
    }
    
    private static final String PROPERTY_START = "${";
    private static final String PROPERTY_END = "}";
    private static final int PROPERTY_START_LENGTH = PROPERTY_START.length();
    private static final int PROPERTY_END_LENGTH = PROPERTY_END.length();
    
    /**
     * One instance exists per distinct key, shared by every placeholder with that key, so each
     * property is read once. Its value stays null until populateSystemProperties runs, and remains
     * null when the property is undefined.
     */
    static final class KeyValue {
        private final String key;
        private String value;
        
        KeyValue(final String key) {
            this.key = key;
        }
        
        String getKey() {
            return this.key;
        }
        
        String getValue() {
            return this.value;
        }
        
        void setValue(final String value) {
            this.value = value;
        }
    }
    
    static final class PlaceHolder {
        private final KeyValue systemProperty;
        private final int index;
        private final int offset;
        
        PlaceHolder(final KeyValue systemProperty, final int index) {
            this.systemProperty = systemProperty;
            this.index = index;
            // Position just past the closing brace. For "a${x}b" the placeholder at index 1 with
            // key "x" gives 1 + 2 + 1 + 1 = 5, which is the index of "b".
            this.offset = index + PROPERTY_START_LENGTH + systemProperty.getKey().length() + PROPERTY_END_LENGTH;
        }
        
        KeyValue getSystemProperty() {
            return this.systemProperty;
        }
        
        int getIndex() {
            return this.index;
        }
        
        int getOffset() {
            return this.offset;
        }
    }
    
    static SystemPropertyExpander getInstance() {
        return Instance.INSTANCE;
    }
    
    private SystemPropertyExpander() {
        super();
    }
    
    String expandProperties(final String value) {
        // Null, empty or all-blank input is returned as it is, without scanning.
        if (null == value || value.trim().length() == 0) {
            return value;
        }
        
        int searchFrom = 0;
        int searchResult;
        final Map systemProperties = new HashMap();
        final List placeHolders = new ArrayList();
        // searchFrom moves to the closing brace of each match, so the next "${" is searched after
        // it. An unterminated "${" ends the scan and stays literal. For "${user.home}/conf" the
        // key is "user.home".
        while ((searchResult = value.indexOf(PROPERTY_START, searchFrom)) >= 0 &&
                (searchFrom = value.indexOf(PROPERTY_END, searchResult)) > 0) {
            
            final String systemPropertyKey = value.substring(searchResult + PROPERTY_START.length(), searchFrom);
            KeyValue systemProperty = (KeyValue) systemProperties.get(systemPropertyKey);
            if (null == systemProperty) {
                systemProperty = new KeyValue(systemPropertyKey);
                systemProperties.put(systemPropertyKey, systemProperty);
            }
            placeHolders.add(new PlaceHolder(systemProperty, searchResult));
        }
        if (systemProperties.isEmpty()) {
            return value;
        }
        
        populateSystemProperties(systemProperties);
        
        // populateSystemProperties clears the map when expansion is disabled, and this check turns
        // that into an unchanged return.
        if (systemProperties.isEmpty()) {
            return value;
        }
        
        // If no key resolved to a value, the input is returned as is rather than building an
        // identical copy.
        boolean replacementToDo = false;
        final int placeHolderCount = placeHolders.size();
        for (int k = 0; k < placeHolderCount; k++) {
            final PlaceHolder placeHolder = (PlaceHolder) placeHolders.get(k);
            if (null != placeHolder.getSystemProperty().getValue()) {
                replacementToDo = true;
                break;
            }
        }
        if (!replacementToDo) {
            return value;
        }
        
        final StringBuffer result = new StringBuffer(value.length());
        int cursor = 0;
        final int total = placeHolders.size();
        // Placeholders are recorded left to right, so cursor only moves forward. For "x${a}y${b}z"
        // with a set to "1" and b undefined, the loop appends "x1", then "y${b}" verbatim, then
        // the tail "z", giving "x1y${b}z". Substituted values are not scanned again.
        for (int k = 0; k < total; k++) {
            final PlaceHolder placeHolder = (PlaceHolder) placeHolders.get(k);
            final int index = placeHolder.getIndex();
            final int offset = placeHolder.getOffset();
            final KeyValue systemProperty = placeHolder.getSystemProperty();
            final String systemPropertyReplaced = systemProperty.getValue();
            if (null == systemPropertyReplaced) {
                // Unknown property: keep the placeholder as is
                result.append(value.substring(cursor, offset));
            } else {
                result.append(value.substring(cursor, index)).append(systemPropertyReplaced);
            }
            cursor = offset;
        }
        if (cursor < value.length()) {
            result.append(value.substring(cursor));
        }
        
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    private void populateSystemProperties(final Map systemProperties) {
        // Runs under doPrivileged so that, when a security manager is active, the property reads
        // are checked against this code's own permissions rather than every caller's.
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                final String expandProperties = System.getProperty(
                        SystemProperty.CONFIG_FILE_EXPAND_PROPERTIES.toString());
                // Only the exact string "false" disables expansion; any other value, or an unset
                // property, leaves it on.
                if ("false".equals(expandProperties)) {
                    systemProperties.clear();
                    return null;
                }
                final Iterator iterator = systemProperties.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final String systemPropertyKey = (String) entry.getKey();
                    final KeyValue systemProperty = (KeyValue) entry.getValue();
                    final String value = systemPropertyKey.length() == 0 ? null : System.getProperty(systemPropertyKey);
                    systemProperty.setValue(value);
                }
                return null;
            }
        });
    }
    
}
