/*
 * Reads line.separator once during class initialization and exposes it as EOL.
 */
package eu.zalsatro.digit.ecas.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Class that simply wraps current line.separator system property.
 */
public final class Line {

    /**
     * Current line separator.
     */
    public static final String EOL;

    static {
        String rv = null;
        try {
          // The "\n" default covers an unset property, and the catch falls back to "\n" when a
          // security manager refuses the read.
          rv = (String)AccessController.doPrivileged(new PrivilegedAction() {
              public Object run() {
                  return System.getProperty("line.separator", "\n");
              }
          });
        } catch (SecurityException sex) {
            rv = "\n";
        }
        EOL = rv;
    }

    /**
     * Private constructor for static utility class
     */
    private Line() {
    }
}
