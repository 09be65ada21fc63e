package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.metrology.PreciseInterval;
import eu.zalsatro.digit.ecas.util.metrology.TimeInterval;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * This is a concrete listener which collects authentication
 * statistics.
 * <br>
 * All instances share a single statistics holder.
 */
public class StatsEventListener implements AuthenticationEventListener, Serializable{

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 6030233596563359890L;

    /**
     * This is an immutable class.
     */
    public static class UserEntry implements Serializable {
        /**
         * Serial version UID
         */
        private static final long serialVersionUID = 3578756522710678012L;

        private final String ipAddr;
        private final String username;
        private final long time;
        private final String url;

        /**
         * Package-private, so entries are created only by this listener. The time is in
         * milliseconds since the epoch.
         */
        UserEntry(final String ipAddr,
                  final String username,
                  final long time,
                  final String url) {
            this.ipAddr = ipAddr;
            this.username = username;
            this.time = time;
            this.url = url;
        }

        /**
         * @return  the ipAddr
         */
        public String getIpAddr() {
            return ipAddr;
        }

        /**
         * @return  the username
         */
        public String getUsername() {
            return username;
        }

        /**
         * @return  the time
         */
        public long getTime() {
            return time;
        }

        /**
         * @return  the url
         */
        public String getUrl() {
            return url;
        }

        /**
         * toString method.
         * @return  string representation
         */
        public String toString() {
            // Date's default format renders the time in the JVM's local time zone.
            return new StringBuffer()
                    .append(new Date(time))
                    .append(" - ")
                    .append(ipAddr)
                    .append(" - '")
                    .append(username)
                    .append("' - ")
                    .append(url)
                    .toString();

        }
    }

    /**
     * Holds all the statistics. Every StatsEventListener delegates to the one static INSTANCE, so
     * separate listener objects share the same counters and user list.
     */
    private static class Instance implements AuthenticationEventListener, Serializable {
        /**
         * Sole constructor.
         */
        Instance() {
            // With MAX at 1000, the list is trimmed once it reaches 1000 entries.
            this.maxSize = MAX;
        }

        /**
         * Method used for delegated listeners.
         *
         * @param authenticationEvent
         *            the instance of the {@link AuthenticationEvent} sub-classes
         */
        public void handle(final AuthenticationEvent authenticationEvent) {
            // Goes through the same runtime-type dispatch as the typed overloads, so the count
            // does not depend on which overload was called.
            innerHandle(authenticationEvent);
        }

        void innerHandle(final AuthenticationEvent authenticationEvent) {

            // The checks run in this order. A failure subtype such as an invalid ticket counts as
            // failed. AlreadyAuthenticatedEventIntf matches none of the checks and is not counted.
            if (authenticationEvent instanceof TicketNotFoundEventIntf) {

                incrementRequested();

            } else if (authenticationEvent instanceof AuthenticatedEventIntf) {

                incrementAuthenticated();

                // we add the entry to the log
                final AuthenticatedEventIntf event = (AuthenticatedEventIntf) authenticationEvent;
                // The request is read while the event is being handled, so the listener must run
                // during that request.
                final HttpServletRequest request = event.getHttpServletRequestHolder().getHttpServletRequest();
                final String ipAddr = request.getRemoteAddr();
                // Dereferences the subject, so a null subject throws NullPointerException here.
                final String username = getUserName(event.getSubject());
                // This is wall-clock time at handling, not a time carried by the event.
                final long time = System.currentTimeMillis();
                String url = null;
                try {
                    // A ServletException or a null result falls back to the plain request URL.
                    url = EcasServletAuthenticationFactory.getInstance().getServletAuthentication()
                            .getAbsoluteTargetURLForFormAuthentication(request);
                } catch (ServletException se) {
                    // falls back to the request URL below
                }
                if (null == url) {
                    final String query = request.getQueryString();
                    // For query "a=1" the result is ".../path?a=1". With no query string, no '?'
                    // is appended.
                    url = request.getRequestURL()
                            .append(null == query ? "" : '?' + query)
                            .toString();
                }
                final UserEntry entry = new UserEntry(ipAddr, username, time, url);
                addEntry(entry);

            } else if (authenticationEvent instanceof LoginExceptionEventIntf) {

                // Counts every LoginExceptionEventIntf, including the subtypes that have no
                // dedicated branch.
                incrementFailed();
            }
        }

        /**
         * Handles AlreadyAuthenticatedEvent.
         *
         * @param event
         *            the AlreadyAuthenticatedEvent
         */
        public void handle(final AlreadyAuthenticatedEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles AuthenticatedEvent.
         *
         * @param event
         *            the AuthenticatedEvent
         */
        public void handle(final AuthenticatedEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles FailedTicketValidationEvent.
         *
         * @param event
         *            the FailedTicketValidationEvent
         */
        public void handle(final FailedTicketValidationEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles InvalidProxyEvent.
         *
         * @param event
         *            the InvalidProxyEvent
         */
        public void handle(final InvalidProxyEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles InvalidStrengthEvent.
         *
         * @param event
         *            the InvalidStrengthEvent
         */
        public void handle(final InvalidStrengthEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles InvalidTicketEvent.
         *
         * @param event
         *            the InvalidTicketEvent
         */
        public void handle(final InvalidTicketEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles InvalidUserEvent.
         *
         * @param event
         *            the InvalidUserEvent
         */
        public void handle(final InvalidUserEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles TicketNotFoundEvent.
         *
         * @param event
         *            the TicketNotFoundEvent
         */
        public void handle(final TicketNotFoundEventIntf event) {
            innerHandle(event);
        }

        /**
         * Handles LoginExceptionEvent.
         *
         * @param event
         *            the LoginExceptionEvent
         */
        public void handle(final LoginExceptionEventIntf event) {
            innerHandle(event);
        }

        /**
         * Method used to retrieve the user name.
         *
         * @param subject
         *            the authenticated subject.
         * @return the user name.
         */
        private String getUserName(final Subject subject) {

            // Returns the first principal whose class name contains "User". The order follows the
            // principal set's iteration order. Returns null when none matches.
            for (Iterator i = subject.getPrincipals().iterator(); i.hasNext();) {
                final Principal principal = (Principal) i.next();
                // This tests the fully qualified class name, so a package segment containing
                // "User" also matches.
                if (principal.getClass().getName().indexOf("User") != -1) {
                    return principal.getName();
                }
            }
            return null;
        }

        /**
         * Increments the requested authentications.
         */
        private void incrementRequested() {
            // Each counter has its own lock, so the three counters never contend. Reads lock too,
            // because a plain long read is not guaranteed atomic.
            synchronized (requestedMutex) {
                ++requested;
            }
        }

        /**
         * Increments the authenticated users.
         */
        private void incrementAuthenticated() {
            synchronized (authenticatedMutex) {
                ++authenticated;
            }
        }

        /**
         * Increments the failed authentications.
         */
        private void incrementFailed() {
            synchronized (failedMutex) {
                ++failed;
            }
        }

        /**
         * Returns the number of requested authentications.
         *
         * @return the number of requested authentications.
         */
        public long numberOfRequestedAuthentications() {
            synchronized (requestedMutex) {
                return requested;
            }
        }

        /**
         * Returns the number of requested authentications per hour.
         *
         * @return the number of requested authentications per hour.
         */
        public long numberOfRequestedAuthenticationsPerHour() {
            // The count and the elapsed time are read at slightly different moments.
            return numberPerHour(numberOfRequestedAuthentications());
        }

        /**
         * Returns the number of authenticated users.
         *
         * @return the number of authenticated users.
         */
        public long numberOfSuccessfulAuthentications() {
            synchronized (authenticatedMutex) {
                return authenticated;
            }
        }

        /**
         * Returns the number of authenticated users per hour.
         *
         * @return the number of authenticated users per hour.
         */
        public long numberOfSuccessfulAuthenticationsPerHour() {
            return numberPerHour(numberOfSuccessfulAuthentications());
        }

        /**
         * Returns the number of failed authentications.
         *
         * @return the number of failed authentications.
         */
        public long numberOfFailedAuthentications() {
            synchronized (failedMutex) {
                return failed;
            }
        }

        /**
         * Returns the number of failed authentications per hour.
         *
         * @return the number of failed authentications per hour.
         */
        public long numberOfFailedAuthenticationsPerHour() {
            return numberPerHour(numberOfFailedAuthentications());
        }

        /**
         * This method transforms a number - passed as an argument - into a number
         * per hour.
         *
         * @param number
         *            the number to convert into a number per hour.
         * @return the hourly transformation of the number or -1 if the up-time is too
         *         short.
         */
        private long numberPerHour(final long number) {
            // The uptime starts when INSTANCE is created, so this is an average over the whole
            // lifetime, not a recent window.
            final long millis = upTime.getElapsedTimeMillis();
            // Returns -1 only when no millisecond has elapsed yet.
            if (0 == millis) { // we cannot make statistics yet
                return -1;
            } else {
                // Integer division truncates. For example, 50 events in 1,800,000 ms gives 50 *
                // 3,600,000 / 1,800,000 = 100. The product overflows above about 2.5 trillion
                // events.
                return (number * 3600 * 1000) / millis;
            }
        }

        /**
         * Returns a clone version of a temporary summary of authenticated users.
         *
         * @return a temporary summary of authenticated users.
         *
         * The number of entries is limited to MAX number of entries.
         */
        public List getAuthUsers() {

            final List cloned;
            synchronized (users) {
                // Copied under the lock so callers can iterate without holding it. Entries are
                // immutable, so a shallow copy is enough.
                cloned = new ArrayList(users);
            }
            return cloned;
        }

        /**
         * Adds an entry to the summary.
         *
         * @param entry
         *            the immutable user data entry.
         */
        private void addEntry(final UserEntry entry) {
            synchronized (users) {
                // When the list is full, the oldest tenth is dropped: 1000 becomes 900, then 901
                // after the add. An equality test suffices because only this method grows the
                // list. maxSize must be at least 10 for the trim to remove anything.
                if (users.size() == maxSize) {
                    users.subList(0, maxSize / 10).clear();
                }
                users.add(entry);
            }
        }

        /**
         * toString method
         *
         * @return string representation of the object
         */
        public String toString() {
            // The three counters are read under separate locks, so together they are not one
            // consistent snapshot.
            return new StringBuffer()
                    .append(super.toString())
                    .append("{numberOfRequestedAuthentications: ")
                    .append(numberOfRequestedAuthentications())
                    .append(Line.EOL)
                    .append("numberOfSuccessfulAuthentications: ")
                    .append(numberOfSuccessfulAuthentications())
                    .append(Line.EOL)
                    .append("numberOfFailedAuthentications: ")
                    .append(numberOfFailedAuthentications())
                    .append("}")
                    .append(Line.EOL)
                    .toString();
        }

        private long requested;
        private final transient Object requestedMutex = new Object();
        private long authenticated;
        private final transient Object authenticatedMutex = new Object();
        private long failed;
        private final transient Object failedMutex = new Object();

        // used to retrieve the uptime
        private final TimeInterval upTime = PreciseInterval.start();

        // used to store the printed summary of users
        private final List users = new ArrayList();
        private final int maxSize;

        // maximum default number of logs
        private static final int MAX = 1000;
    }

    /**
     * Singleton instance.
     */
    private static final Instance INSTANCE = new Instance();

    /** Static reusable listener */
    private static final StatsEventListener REUSABLE = new StatsEventListener();

    /**
     * This method is used to retrieve the shared instance of this StatsEventListener.
     * @return the listener collecting authentication statistics
     */
    public static StatsEventListener getInstance() {
        // Returning this shared object is optional. A new StatsEventListener still writes to the
        // same INSTANCE.
        return REUSABLE;
    }

    /**
     * Method used for delegated listeners.
     *
     * @param authenticationEvent
     *            the instance of the {@link AuthenticationEvent} sub-classes
     */
    public void handle(final AuthenticationEvent authenticationEvent) {
        // Each overload forwards to the matching Instance overload. Instance then dispatches on
        // the runtime type.
        INSTANCE.handle(authenticationEvent);
    }

    /**
     * Handles the AlreadyAuthenticatedEvent.
     *
     * @param event
     *            the AlreadyAuthenticatedEvent
     */
    public void handle(final AlreadyAuthenticatedEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the AuthenticatedEvent.
     *
     * @param event
     *            the AuthenticatedEvent
     */
    public void handle(final AuthenticatedEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the FailedTicketValidationEvent.
     *
     * @param event
     *            the FailedTicketValidationEvent
     */
    public void handle(final FailedTicketValidationEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the InvalidProxyEvent.
     *
     * @param event
     *            the InvalidProxyEvent
     */
    public void handle(final InvalidProxyEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the InvalidStrengthEvent.
     *
     * @param event
     *            the InvalidStrengthEvent
     */
    public void handle(final InvalidStrengthEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the InvalidTicketEvent.
     *
     * @param event
     *            the InvalidTicketEvent
     */
    public void handle(final InvalidTicketEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the InvalidUserEvent.
     *
     * @param event
     *            the InvalidUserEvent
     */
    public void handle(final InvalidUserEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the TicketNotFoundEvent.
     *
     * @param event
     *            the TicketNotFoundEvent
     */
    public void handle(final TicketNotFoundEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Handles the LoginExceptionEvent.
     *
     * @param event
     *            the LoginExceptionEvent
     */
    public void handle(final LoginExceptionEventIntf event) {
        INSTANCE.handle(event);
    }

    /**
     * Returns the number of requested authentications.
     *
     * @return the number of requested authentications.
     */
    public long numberOfRequestedAuthentications() {
        return INSTANCE.numberOfRequestedAuthentications();
    }

    /**
     * Returns the number of requested authentications per hour.
     *
     * @return the number of requested authentications per hour.
     */
    public long numberOfRequestedAuthenticationsPerHour() {
        return INSTANCE.numberOfRequestedAuthenticationsPerHour();
    }

    /**
     * Returns the number of authenticated users.
     *
     * @return the number of authenticated users.
     */
    public long numberOfSuccessfulAuthentications() {
        return INSTANCE.numberOfSuccessfulAuthentications();
    }

    /**
     * Returns the number of authenticated users per hour.
     *
     * @return the number of authenticated users per hour.
     */
    public long numberOfSuccessfulAuthenticationsPerHour() {
        return INSTANCE.numberOfSuccessfulAuthenticationsPerHour();
    }

    /**
     * Returns the number of failed authentications.
     *
     * @return the number of failed authentications.
     */
    public long numberOfFailedAuthentications() {
        return INSTANCE.numberOfFailedAuthentications();
    }

    /**
     * Returns the number of failed authentications per hour.
     *
     * @return the number of failed authentications per hour.
     */
    public long numberOfFailedAuthenticationsPerHour() {
        return INSTANCE.numberOfFailedAuthenticationsPerHour();
    }

    /**
     * Returns a clone version of a temporary summary of authenticated users.
     *
     * @return a temporary summary of authenticated users.
     *
     * The number of entries is limited to MAX number of entries.
     */
    public List getAuthUsers() {
        // Returns a fresh copy of at most 1000 entries, oldest first.
        return INSTANCE.getAuthUsers();
    }


}
