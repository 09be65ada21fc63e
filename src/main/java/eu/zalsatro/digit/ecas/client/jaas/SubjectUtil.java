package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Utility methods for Users in JAAS Subjects.
 */
public final class SubjectUtil {

    /**
     * Chosen once when the class loads and never reassigned. It is never null, because the JAAS
     * strategy always reports itself available.
     */
    private static SubjectAccessorStrategy SUBJECT_ACCESSOR;

    static {
        // Order matters: WebLogic is tried before JACC, and plain JAAS is the fallback, so on a
        // server offering both, the WebLogic call wins.
        if (WebLogicSubjectAccessor.INSTANCE.isAvailable()) {
            SUBJECT_ACCESSOR = WebLogicSubjectAccessor.INSTANCE;
        } else if (JACCSubjectAccessor.INSTANCE.isAvailable()) {
            SUBJECT_ACCESSOR = JACCSubjectAccessor.INSTANCE;
        } else {
            SUBJECT_ACCESSOR = JAASSubjectAccessor.INSTANCE;
        }
    }

    /**
     * Returns a String representation of the contents of a given JAAS Subject.
     * @param subject The Subject. [Required]
     * @return The String containing Subject synthesis.
     * @throws NullPointerException if subject is null.
     */
    public static String toString(final Subject subject) {
        // Private credentials are never listed; only principals and public credentials are shown.
        final StringBuffer sbuff = new StringBuffer();

        final Set principals = subject.getPrincipals();
        // The set's lock is held while iterating, so changes to the Subject from other threads
        // cannot interleave with the walk.
        synchronized (principals) {
            final Iterator principalIterator = principals.iterator();
            sbuff.append("Subject ");
            if (principalIterator.hasNext()) {
                sbuff.append(Line.EOL).append("\tPrincipals: ").append(Line.EOL);
                while (principalIterator.hasNext()) {
                    final Principal principal = (Principal) principalIterator.next();
                    sbuff.append("\t\t-");
                    sbuff.append(principal.getClass().getName()).append(": ").append(principal.toString());
                    sbuff.append(Line.EOL);
                }
            } else {
                // With no principals the output starts "Subject  with no principal" with two
                // spaces, since "Subject " already ends in one.
                sbuff.append(" with no principal").append(Line.EOL);
            }
        }

        final Set publicCredentials = subject.getPublicCredentials();
        synchronized (publicCredentials) {
            final Iterator pubCredIter = publicCredentials.iterator();
            // An empty public credential set adds nothing, not even a heading.
            if (pubCredIter.hasNext()) {
                sbuff.append(Line.EOL).append("\tPublic credentials: ").append(Line.EOL);
                while (pubCredIter.hasNext()) {
                    final Object cred = pubCredIter.next();
                    sbuff.append("\t\t-");
                    sbuff.append(cred.getClass().getName()).append(": ").append(cred.toString());
                    sbuff.append(Line.EOL);
                }
            }
        }

        return sbuff.toString();
    }

    /**
     * Returns the first user principal embedded in a JAAS Subject as an instance of a given class.
     * @param subject The Subject (can be null).
     * @param userPrincipalClass The class of the User Principal.
     * @return The first embeded user Principal of the specified class, or null if none has been found.
     */
    public static Principal getUserPrincipal(final Subject subject, final Class userPrincipalClass) {
        // A null subject or no matching principal gives null. When several match, the result is
        // whichever one the set's iterator returns first.
        if (null != subject) {
            final Set userPrincipalSet = subject.getPrincipals(userPrincipalClass);
            if (null != userPrincipalSet) {
                final Iterator i = userPrincipalSet.iterator();
                if (i.hasNext()) {
                    return (Principal) i.next();
                }
            }
        }
        return null;
    }

    /**
     * Resolved lazily and cached without locking. Racing threads may each look it up, but
     * Class.forName returns the same Class each time.
     */
    static Class detailedUserClass;

    /**
     * Returns the ECAS-AuthN DetailedUser located in a JAAS Subject.
     * @param subject The Subject (can be null).
     * @return The embeded DetailedUser, or null if none has been found.
     */
    public static DetailedUser getDetailedUser(final Subject subject) {
        // getPrincipals(Class) returns only instances of that class, so the cast to DetailedUser
        // holds.
        return (DetailedUser) getUserPrincipal(subject,
                detailedUserClass == null ? (detailedUserClass = classForName("eu.zalsatro.digit.ecas.client.jaas.DetailedUser")) : detailedUserClass);
    }

    /**
     * Returns the subject currently active in the thread or,
     * in a J2EE container, associated with the caller (using the container's current subject cache).
     * @return the active subject
     * @throws SubjectNotFoundException if no subject can be found in the current context
     */
    public static Subject getCurrentSubject() throws SubjectNotFoundException {
        return SUBJECT_ACCESSOR.getCurrentSubject();
    }

    /**
     * Returns the DetailedUser located in the JAAS current Subject.
     * @return The embeded DetailedUser. Can throw SubjectNotFoundException if no user can be found.
     */
    public static DetailedUser getCurrentEcasUser() throws SubjectNotFoundException {
        // Missing subject propagates as SubjectNotFoundException. For the error message the
        // current subject is looked up a second time, which can itself throw.
        final DetailedUser detailedUser = getDetailedUser(getCurrentSubject());
        if (null != detailedUser) {
            return detailedUser;
        } else {
            throw new SubjectNotFoundException(
                    "No DetailedUser in current Subject: " + toString(getCurrentSubject()));
        }
    }

    /**
     * Reorders Principals in Subject so that first Principal is-a DetailedUser.
     * @param subject The Subject to reorder.
     * @return true if the Subject has been modified.
     */
    public static boolean reorderPrincipalsInSubject(Subject subject) {
        // A read-only Subject is never modified and gives false.
        if (!subject.isReadOnly()) {
            final Set detailedUsers = subject.getPrincipals(detailedUserClass == null ? (detailedUserClass = classForName("eu.zalsatro.digit.ecas.client.jaas.DetailedUser")) : detailedUserClass);
            if (!detailedUsers.isEmpty()) {
                // This set is backed by the Subject, so the removes and the addAll below change
                // the Subject itself.
                final Set backedPrincipals = subject.getPrincipals();
                final List poppedPrincipals = new ArrayList();
                // Principals ahead of the first DetailedUser are taken out, then re-added so they
                // fall behind it. This relies on the set iterating in insertion order.
                for (final Iterator i = backedPrincipals.iterator(); i.hasNext();) {
                    final Principal principal = (Principal) i.next();
                    if (principal instanceof DetailedUser) {
                        break;
                    } else {
                        poppedPrincipals.add(principal);
                        i.remove();
                    }
                }
                // True when something was moved; false when a DetailedUser was already first and
                // nothing was removed.
                return backedPrincipals.addAll(poppedPrincipals);
            }
        }
        return false;
    }

    /**
     * Helper method that translates ClassNotFoundExceptions to NoClassDefFoundError.
     * @param className The name of the class to locate.
     * @return The Class.
     */
    static Class classForName(final String className) {
        // Turns the checked exception into an Error, so a missing class surfaces as
        // NoClassDefFoundError and callers need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * Private to prevent instantiation.
     */
    private SubjectUtil() {
        super();
    }

    /**
     * Strategy for accessing the current Subject in the context.
     */
    private static abstract class SubjectAccessorStrategy {
        abstract Subject getCurrentSubject() throws SubjectNotFoundException;
        abstract boolean isAvailable();
    }

    /**
     * Strategy for accessing the current Subject in JAAS context.
     */
    private static class JAASSubjectAccessor extends SubjectAccessorStrategy {
        static final JAASSubjectAccessor INSTANCE = new JAASSubjectAccessor();

        /**
         * Always available.
         * @see eu.zalsatro.digit.ecas.client.jaas.SubjectUtil.SubjectAccessorStrategy#isAvailable()
         */
        boolean isAvailable() {
            return true;
        }

        /**
         * @see eu.zalsatro.digit.ecas.client.jaas.SubjectUtil.SubjectAccessorStrategy#getCurrentSubject()
         */
        Subject getCurrentSubject() throws SubjectNotFoundException {
            // Finds only a Subject bound to the current access control context, for example
            // through Subject.doAs. A null result is reported as not found.
            final Subject subject = Subject.getSubject(AccessController.getContext());
            if (null != subject) {
                return subject;
            } else {
                throw new SubjectNotFoundException("JAAS Subject cannot be found in current context");
            }
        }

        /**
         * Private to prevent instantiation.
         */
        private JAASSubjectAccessor() {
            super();
        }
    }

    /**
     * Strategy for accessing the current Subject in JACC context.
     */
    private static class JACCSubjectAccessor extends SubjectAccessorStrategy {
        /**
         * Key under which JACC's PolicyContext holds the container's caller Subject.
         */
        static final String SUBJECT_CONTEXT_KEY = "javax.security.auth.Subject.container";

        static final JACCSubjectAccessor INSTANCE = new JACCSubjectAccessor();

        private final Class policyContextClass;
        private final Method getContextMethod;
        private final boolean available;

        /**
         * Private to prevent instantiation.
         */
        private JACCSubjectAccessor() {
            super();
            Class policyContextClass = null;
            Method getContextMethod = null;
            boolean available;
            try {
                // Looked up by reflection so the JACC API need not be present. Any failure, such
                // as a missing class or method, just marks the strategy unavailable.
                policyContextClass = Class.forName("javax.security.jacc.PolicyContext");
                getContextMethod = policyContextClass.getMethod("getContext", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                available = true;
            } catch (Exception ex) {
                available = false;
            }

            this.policyContextClass = policyContextClass;
            this.getContextMethod = getContextMethod;
            this.available = available;
        }

        /**
         * Must stay without an initializer: INSTANCE is built first and sets it, and an
         * initializer would run afterwards and reset it.
         */
        static Class stringClass;

        boolean isAvailable() {
            return available;
        }

        Subject getCurrentSubject() throws SubjectNotFoundException {
            if (available) {
                try {
                    try {
                        // getContext is static, so the target argument is ignored. A null Subject
                        // falls through to the not-found exception.
                        final Subject subject = (Subject) getContextMethod.invoke(policyContextClass, SUBJECT_CONTEXT_KEY);
                        if (null != subject) {
                            return subject;
                        }
                    } catch (InvocationTargetException ite) {
                        // Unwraps the reflection wrapper so the container's own throwable becomes
                        // the cause of the SubjectNotFoundException.
                        throw ite.getTargetException();
                    }
                } catch (Throwable ex) {
                    throw new SubjectNotFoundException(ex);
                }
            }
            throw new SubjectNotFoundException("JACC Subject cannot be found in current context");
        }

        static Class classForName(final String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError(classNotFoundException.getMessage());
            }
        }

    }

    /**
     * Strategy for accessing the current Subject in WebLogic context.
     */
    private static class WebLogicSubjectAccessor extends SubjectAccessorStrategy {
        static final WebLogicSubjectAccessor INSTANCE = new WebLogicSubjectAccessor();

        private final Class securityClass;
        private final Method getCurrentSubjectMethod;
        private final boolean available;

        /**
         * Private to prevent instantiation.
         */
        private WebLogicSubjectAccessor() {
            super();
            Class securityClass = null;
            Method getCurrentSubjectMethod = null;
            boolean available;

            try {
                // Reflection keeps WebLogic classes off the compile path. Outside WebLogic the
                // lookup fails and the strategy reports unavailable.
                securityClass = Class.forName("weblogic.security.Security");
                getCurrentSubjectMethod = securityClass.getMethod("getCurrentSubject", ArraysUtil.EMPTY_CLASS_ARRAY);
                available = true;
            } catch (Exception ex) {
                available = false;
            }

            this.securityClass = securityClass;
            this.getCurrentSubjectMethod = getCurrentSubjectMethod;
            this.available = available;
        }

        boolean isAvailable() {
            return available;
        }

        Subject getCurrentSubject() throws SubjectNotFoundException {
            if (available) {
                try {
                    try {
                        // Static method, so the target is ignored. A null Subject, or any failure,
                        // ends as SubjectNotFoundException.
                        final Subject subject = (Subject) getCurrentSubjectMethod.invoke(securityClass, ArraysUtil.EMPTY_OBJECT_ARRAY);
                        if (null != subject) {
                            return subject;
                        }
                    } catch (InvocationTargetException ite) {
                        throw ite.getTargetException();
                    }
                } catch (Throwable ex) {
                    throw new SubjectNotFoundException(ex);
                }
            }
            throw new SubjectNotFoundException("WebLogic Subject cannot be found in current context");
        }

    }

}
