/*
 * Detects several requests arriving with the same requested session ID that the container no
 * longer considers valid, as when multiple browser tabs reload after expiry. A concurrent map
 * counts such requests per ID. A queue kept in insertion order lets each call first drop entries
 * older than 60 seconds from its front. The first request for an ID leaves the response untouched,
 * and every later one within the window gets a 409 page that refreshes after a delay growing with
 * the count. Counts are updated with putIfAbsent and compare-and-replace rather than locks.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class BrowserMultiTabHandler {

  /**
   * Equality and hash use only the key, so a fresh TimedKey for the same ID finds the stored
   * entry; the map keeps the first-inserted key object, so expiry counts from the first request.
   */
  static final class TimedKey {

    private static final long EXPIRATION_MILLIS = 60000L;

    final long timeMillis;
    final String key;

    TimedKey(final String key) {
      this(System.currentTimeMillis(), key);
    }

    TimedKey(final long timeMillis, final String key) {
      super();
      this.timeMillis = timeMillis;
      this.key = key;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) {
        return true;
      } else if (!(o instanceof TimedKey)) {
        return false;
      } else {
        final TimedKey timedKey = (TimedKey) o;
        return this.key.equals(timedKey.key);
      }
    }

    @Override
    public int hashCode() {
      return this.key.hashCode();
    }

    boolean isExpired() {
      final long now = System.currentTimeMillis();
      return this.isExpired(now);
    }

    boolean isExpired(final long now) {
      // The comparison is strictly greater: with timeMillis 1000, now 61000 is not expired and
      // 61001 is.
      return now - this.timeMillis > EXPIRATION_MILLIS;
    }
  }

  static final int DEFAULT_INITIAL_CAPACITY = 200;

  static final float DEFAULT_LOAD_FACTOR = 0.75f;

  static final int DEFAULT_CONCURRENCY_LEVEL = 16;

  private static final Integer ONE = Integer.valueOf(1);

  /**
   * The concurrency level is the larger of 16 and twice the processor count, for example 24 on 12
   * processors.
   */
  private final ConcurrentMap<TimedKey, Integer> expiredSessionIdsMap = new ConcurrentHashMap<TimedKey, Integer>(
          DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR,
          Math.max(DEFAULT_CONCURRENCY_LEVEL, Runtime.getRuntime().availableProcessors() * 2));
  private final ConcurrentLinkedQueue<TimedKey> expiredSessionIdsSortedByTime = new ConcurrentLinkedQueue<TimedKey>();

  public void preventBrowserFromReloadingAllTabs(final HttpServletRequest request, final HttpServletResponse response)
          throws IOException {
    final String requestedSessionId = request.getRequestedSessionId();
    if (null != requestedSessionId) { /* null if no session in request */
      if (!request.isRequestedSessionIdValid()) {

        /* NON BLOCKING */
        {
          /* Garbage collect expired session IDs... */
          final long now = System.currentTimeMillis();
          // Stops at the first unexpired key, relying on the queue being in insertion order;
          // removal from both structures matches by ID only.
          while (!this.expiredSessionIdsSortedByTime.isEmpty()) {
            final TimedKey timedKey = this.expiredSessionIdsSortedByTime.peek();
            if (timedKey.isExpired(now)) {
              this.expiredSessionIdsSortedByTime.remove(timedKey);
              this.expiredSessionIdsMap.remove(timedKey);
            } else {
              break;
            }
          }
        }

        /*
         * 1. Store number of requests that included a specific expired session ID.
         */
        /* NON BLOCKING */
        final TimedKey requestedSessionIdKey = new TimedKey(requestedSessionId);
        int numberOfTabs = -1; /* mark it as not calculated */
        {
          // A null result means this is the first request for the ID; otherwise previous holds its
          // current count.
          Integer previous = this.expiredSessionIdsMap.putIfAbsent(requestedSessionIdKey,
                  ONE);
          if (null != previous) {

            int i = 0;
            final int MAX_ATTEMPTS = 5;
            // Up to five compare-and-replace tries. With previous 2, a successful replace stores 3
            // and sets numberOfTabs to 3. A lost race rereads the count, and if cleanup removed
            // the entry meanwhile, it is reinserted as 1.
            for (; i < MAX_ATTEMPTS; i++) {
              final Integer next = Integer.valueOf(previous.intValue() + 1);
              if (this.expiredSessionIdsMap.replace(requestedSessionIdKey, previous, next)) {
                numberOfTabs = next.intValue();
                break;
              } else {
                previous = this.expiredSessionIdsMap.get(requestedSessionIdKey);
                if (null == previous) {
                  previous = this.expiredSessionIdsMap.putIfAbsent(requestedSessionIdKey,
                          ONE);
                  if (null == previous) {
                    numberOfTabs = 1;
                    /* Track insertion order for expiration */
                    this.expiredSessionIdsSortedByTime.add(requestedSessionIdKey);
                    break;
                  }
                }
              }
            }

            // When all tries lose, this falls back to an unconditional put of the reread count
            // plus one, so a read of 4 stores 5, or 1 if the entry vanished.
            if (i == MAX_ATTEMPTS) {
              previous = this.expiredSessionIdsMap.get(requestedSessionIdKey);
              if (null == previous) {
                numberOfTabs = 1;
                /* Track insertion order for expiration */
                this.expiredSessionIdsSortedByTime.add(requestedSessionIdKey);
              } else {
                numberOfTabs = previous.intValue() + 1;
              }
              if (null == this.expiredSessionIdsMap.put(requestedSessionIdKey, numberOfTabs) && null != previous) {
                /* Entry was removed by cleanup after the get: track it again for expiration */
                this.expiredSessionIdsSortedByTime.add(requestedSessionIdKey);
              }
            }
          } else {
            // A count of 1 writes nothing to the response, so the request goes on normally.
            numberOfTabs = 1;
            /* Track insertion order for expiration */
            this.expiredSessionIdsSortedByTime.add(requestedSessionIdKey);
          }
        }

        /*
         * 2. Redirect request...
         */
        if (numberOfTabs == -1) {
          throw new AssertionError("Assertion failure");
        } else if (numberOfTabs > 1) {
          /* We must throw 409 Conflict! */
          response.setStatus(HttpServletResponse.SC_CONFLICT, "Concurrent Session Renewal Detected");
          response.setContentType("text/html; charset=utf-8");
          response.setHeader("Pragma", "no-cache");
          response.setHeader("Cache-Control", "no-cache,no-store,no-transform");
          response.setDateHeader("Expires", -1L);
          /* Refresh after a delay growing with the number of concurrent tabs */
          final String value = String.valueOf(3 + numberOfTabs);
          // Two tabs give a 5-second refresh and three give 6; the same value goes into both the
          // Refresh header and the page's meta refresh.
          response.setHeader("Refresh", value);
          response
                  .getWriter()
                  .write(
                          "<html><head><title>Concurrent Session Renewal Detected</title><meta http-equiv=\"refresh\" content=\""
                                  + value
                                  + "\"></head><body>Your Web session has expired.<br/>Please avoid reloading multiple tabs at the same time.</body></html>");
          // Flushing commits the 409 status, headers and page body to the client.
          response.flushBuffer();
        }
      }
    }
  }
}
