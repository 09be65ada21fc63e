package eu.zalsatro.digit.ecas.client.jaas;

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
 * Static utility methods for simplifying operations on {@link javax.security.auth.Subject}s.
 */
public final class SubjectUtil {

    /**
     * Chosen once at class load and never changed afterwards.
     */
    private static SubjectAccessorStrategy SUBJECT_ACCESSOR;

    static {
        // Order matters here. WebLogic wins over JACC when both load, and JAAS is the fallback
        // because it always reports itself available.
        if (WebLogicSubjectAccessor.INSTANCE.isAvailable()) {
            SUBJECT_ACCESSOR = WebLogicSubjectAccessor.INSTANCE;
        } else if (JACCSubjectAccessor.INSTANCE.isAvailable()) {
            SUBJECT_ACCESSOR = JACCSubjectAccessor.INSTANCE;
        } else {
            SUBJECT_ACCESSOR = JAASSubjectAccessor.INSTANCE;
        }
    }

    /**
     * Returns the String representation of the passed {@link javax.security.auth.Subject} in a human-friendly
     * readable format.
     *
     * @param subject The {@link javax.security.auth.Subject} to convert.
     * @return The String representation of the passed {@link javax.security.auth.Subject}.
     */
    public static String toString(final Subject subject) {

        // Requires a non-null subject. Principals are listed one per line, or "with no principal"
        // is written. The public credentials section appears only when that set is non-empty.
        final StringBuffer sbuff = new StringBuffer();

        final Set principals = subject.getPrincipals();

        // The set's lock is held while iterating so that changes made through the Subject cannot
        // interleave with the walk.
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
                sbuff.append(" with no principal").append(Line.EOL);
            }
        }

        final Set publicCredentials = subject.getPublicCredentials();

        synchronized (publicCredentials) {
            final Iterator pubCredIter = publicCredentials.iterator();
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
     * Returns the first instance of the {@link Principal} in the
     * passed {@link Subject} which matches the passed {@link Principal}-extending {@link Class}.
     *
     * @param subject               The {@link Subject} to search.
     * @param userPrincipalClass    The {@link Class}
     *                              to search for in the passed {@link Subject}. May be an instance of {@link Principal} or one of its
     *                              extended interfaces, such as {@link DetailedUser}.
     * @return The first {@link Principal} from the passed {@link Subject} matching the passed {@link Class} or
     *         null if the {@link Class} was not found in the passed {@link Subject} or if the subject is null.
     * @see {@link Subject}
     */
    public static Principal getUserPrincipal(final Subject subject, final Class userPrincipalClass) {

        if (null == subject) {
            return null;
        }

        // Subject.getPrincipals(Class) throws NullPointerException for a null class, so only a
        // null subject is tolerated.
        final Set userPrincipalSet = subject.getPrincipals(userPrincipalClass);

        if (null == userPrincipalSet) {
            return null;
        }

        // Returns on the first element. Which element is first follows the set's iteration order.
        for (Iterator i = userPrincipalSet.iterator(); i.hasNext(); ) {
            return (Principal) i.next();
        }

        return null;
    }

    /**
     * Returns the first instance of the {@link eu.zalsatro.digit.ecas.client.jaas.DetailedUser} in the passed
     * {@link Subject}.
     *
     * @param subject The {@link Subject} to search.
     * @return The first {@link eu.zalsatro.digit.ecas.client.jaas.DetailedUser} from the passed {@link Subject} or
     *         null if no {@link eu.zalsatro.digit.ecas.client.jaas.DetailedUser} was found in the passed {@link Subject} or
     *         if the parameter is null.
     * @see {@link Subject}
     */
    public static DetailedUser getDetailedUser(final Subject subject) {
        return (DetailedUser) getUserPrincipal(subject, DetailedUser.class);
    }

    /**
     * Returns the first instance of the {@link Subject} associated with the current authenticated thread.
     * If no such object is found, this method throws a {@link eu.zalsatro.digit.ecas.client.jaas.SubjectNotFoundException}
     * (a subclass of {@link LoginException}).
     *
     * @return The first {@link Subject} assigned to the current authenticated thread.
     * @throws eu.zalsatro.digit.ecas.client.jaas.SubjectNotFoundException if no {@link Subject} is
     *                                                             associated with the current authenticated thread.
     * @see {@link Subject}
     */
    public static Subject getCurrentSubject()
            throws SubjectNotFoundException {
        return SUBJECT_ACCESSOR.getCurrentSubject();
    }

    /**
     * Returns the first {@link DetailedUser} found in the current {@link Subject}.
     * This method uses {@link #getCurrentSubject() getCurrentSubject()}.
     *
     * @return the current {@link DetailedUser}.
     * @throws SubjectNotFoundException if there is no {@link DetailedUser} associated
     *                                  with the current principal
     */
    public static DetailedUser getCurrentEcasUser() throws SubjectNotFoundException {
        // A SubjectNotFoundException from the accessor propagates unchanged. A found Subject that
        // holds no DetailedUser also ends in one.
        final DetailedUser detailedUser = getDetailedUser(getCurrentSubject());

        if (null != detailedUser) {
            return detailedUser;
        }

        throw new SubjectNotFoundException("No DetailedUser in current Subject: "
                + SubjectUtil.toString(SubjectUtil.getCurrentSubject()));
    }

    /**
     * Reorganizes the order of the principals in a {@link Subject} so that
     * the {@link DetailedUser} is first, followed by all other subsequent
     * {@link Principal}s.
     * <p/>
     * This method will not perform a reorganization if the {@link Subject} is read-only,
     * or if there is no {@link DetailedUser} in the {@link Subject}.
     *
     * @param subject the {@link Subject} to reorganize.
     * @return true if the principals in the {@link Subject} were reorganized
     */
    public static boolean reorderPrincipalsInSubject(final Subject subject) {
        // Requires a non-null subject.
        if (subject.isReadOnly()
                || subject.getPrincipals(DetailedUser.class).isEmpty()) {
            return false;
        }

        // The set is backed by the subject, so i.remove() and addAll change the subject itself.
        // This assumes insertion-order iteration. For example, [A, B, DetailedUser, C] becomes
        // [DetailedUser, C, A, B].
        final Set backedPrincipals = subject.getPrincipals();
        final List poppedPrincipals = new ArrayList();

        for (Iterator i = backedPrincipals.iterator(); i.hasNext(); ) {
            final Principal principal = (Principal) i.next();

            if (principal instanceof DetailedUser) {
                break;
            } else {
                poppedPrincipals.add(principal);
                i.remove();
            }
        }

        // Returns false when the DetailedUser was already first, because nothing is re-added.
        return backedPrincipals.addAll(poppedPrincipals);
    }

    private SubjectUtil() {
        super();
    }

    /**
     * Each strategy either returns a non-null Subject or throws SubjectNotFoundException.
     */
    private static abstract class SubjectAccessorStrategy {

        abstract Subject getCurrentSubject()
                throws SubjectNotFoundException;

        abstract boolean isAvailable();

    }

    /**
     * Default {@link AccessController}-based {@link SubjectAccessorStrategy}.
     */
    private static class JAASSubjectAccessor
            extends SubjectAccessorStrategy {

        static final JAASSubjectAccessor INSTANCE = new JAASSubjectAccessor();

        private JAASSubjectAccessor() {
            super();
        }

        /**
         * Reads the Subject bound to the caller's access control context, for example by
         * Subject.doAs.
         */
        Subject getCurrentSubject()
                throws SubjectNotFoundException {
            final Subject subject = Subject.getSubject(AccessController.getContext());

            if (null != subject) {
                return subject;
            }

            throw new SubjectNotFoundException("JAAS Subject cannot be found in current context");
        }

        boolean isAvailable() {
            return true;
        }

    }

    /**
     * JACC-based {@link SubjectAccessorStrategy} implementation.
     * <p/>
     * Reflection is used to reference the {@link javax.security.jacc.PolicyContext}
     * and its getContext {@link Method}.
     */
    private static class JACCSubjectAccessor
            extends SubjectAccessorStrategy {

        static final String SUBJECT_CONTEXT_KEY = "javax.security.auth.Subject.container";

        static final JACCSubjectAccessor INSTANCE = new JACCSubjectAccessor();

        private final Class policyContextClass;
        private final Method getContextMethod;
        private final boolean available;

        /**
         * Any exception while resolving the class or method leaves both fields null and marks this
         * accessor unavailable.
         */
        private JACCSubjectAccessor() {
            super();
            Class policyContextClass = null;
            Method getContextMethod = null;
            boolean available;

            try {
                policyContextClass = Class.forName("javax.security.jacc.PolicyContext");
                getContextMethod = policyContextClass.getMethod("getContext",
                        new Class[]{String.class});
                available = true;
            } catch (Exception ex) {
                available = false;
            }
            this.policyContextClass = policyContextClass;
            this.getContextMethod = getContextMethod;
            this.available = available;
        }

        Subject getCurrentSubject()
                throws SubjectNotFoundException {

            if (available) {
                try {
                    try {
                        // getContext is static, so the target object passed to invoke is ignored.
                        final Subject subject = (Subject)
                                getContextMethod.invoke(policyContextClass, new Object[]{SUBJECT_CONTEXT_KEY});

                        if (null != subject) {
                            return subject;
                        }
                    } catch (final InvocationTargetException ite) {
                        // Unwrapped so that the exception thrown inside the call, not the
                        // reflection wrapper, becomes the root cause.
                        throw ite.getTargetException();
                    }
                } catch (final Throwable ex) {
                    throw new SubjectNotFoundException(ex);
                }
            }

            // Reached when the accessor is unavailable or the context holds no Subject.
            throw new SubjectNotFoundException("JACC Subject cannot be found in current context");
        }

        boolean isAvailable() {
            return available;
        }

    }

    /**
     * WebLogic-based {@link SubjectAccessorStrategy} implementation.
     * <p/>
     * Reflection is used to return the WebLogic-specific current {@link Subject}.
     */
    private static class WebLogicSubjectAccessor
            extends SubjectAccessorStrategy {

        static final WebLogicSubjectAccessor INSTANCE = new WebLogicSubjectAccessor();

        private final Class securityClass;
        private final Method getCurrentSubjectMethod;
        private final boolean available;

        /**
         * Any exception while resolving the class or method leaves both fields null and marks this
         * accessor unavailable.
         */
        private WebLogicSubjectAccessor() {
            super();
            Class securityClass = null;
            Method getCurrentSubjectMethod = null;
            boolean available;

            try {
                securityClass = Class.forName("weblogic.security.Security");
                getCurrentSubjectMethod = securityClass.getMethod("getCurrentSubject", new Class[0]);
                available = true;
            } catch (Exception ex) {
                available = false;
            }
            this.securityClass = securityClass;
            this.getCurrentSubjectMethod = getCurrentSubjectMethod;
            this.available = available;
        }

        Subject getCurrentSubject()
                throws SubjectNotFoundException {

            if (available) {
                try {
                    try {
                        final Subject subject = (Subject)
                                getCurrentSubjectMethod.invoke(securityClass, new Object[0]);

                        if (null != subject) {
                            return subject;
                        }
                    } catch (final InvocationTargetException ite) {
                        // Unwrapped so that the exception thrown inside the call becomes the root
                        // cause.
                        throw ite.getTargetException();
                    }
                } catch (final Throwable ex) {
                    throw new SubjectNotFoundException(ex);
                }
            }

            // Reached when the accessor is unavailable or the call returned null.
            throw new SubjectNotFoundException("WebLogic Subject cannot be found in current context");
        }

        boolean isAvailable() {
            return available;
        }

    }

}
