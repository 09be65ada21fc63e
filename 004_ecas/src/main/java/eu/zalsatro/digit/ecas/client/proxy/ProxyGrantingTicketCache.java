package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;

import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

/**
 * This is a default implementation of ProxyGrantingTicketCacheIntf that uses an expiring map
 * internally to manage the PGT-IOU:PGT mappings.
 */
public final class ProxyGrantingTicketCache implements ProxyGrantingTicketCacheIntf, ConfigurableByContext {

  /** The default timeout value for PGT cache entries: 15hrs = 15*60*60 seconds. */
  private static final int PGT_TIMEOUT_SECONDS_DEFAULT = 15 * 60 * 60;
  /** The default maximum size for the cache in terms of number of PGT-IOU:PGT mappings to hold. */
  private static final long MAX_SIZE_DEFAULT = 100000L;

  /** The wrapped cache instance implementing the timeout behaviour. */
  private ConcurrentLinkedExpiringMap<String, String> ticketCache;
  /** The configured cache timeout value in seconds. */
  private int toleranceSeconds = PGT_TIMEOUT_SECONDS_DEFAULT;
  /** The configured cache max size. */
  private long cacheMaxSize = MAX_SIZE_DEFAULT;

  /**
   * Leaves ticketCache null. configure must be called before any add, retrieve or delete.
   */
  public ProxyGrantingTicketCache() {
  }

  /**
   * Creates a new {@code ProxyGrantingTicketCache} with the specified timeout in seconds for the contained
   * tickets and initializes the internal cache immediately.
   * @param toleranceSeconds the timeout for internal cache in seconds
   */
  public ProxyGrantingTicketCache(final int toleranceSeconds) {
    // Passing null to configure skips the init parameters and builds the map from this timeout and
    // the default maximum size.
    this.toleranceSeconds = toleranceSeconds;
    configure(null);
  }

  // ConfigurableByContext implementation

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.proxy.ConfigurableByContext#configure(javax.servlet.ServletContext)
   */
  public void configure(final ServletContext context) {
    // Initialize and configure the wrapped internal cache instance
    if (null != context) {
      // An absent parameter keeps the current value. A non-numeric value makes parseInt or
      // parseLong throw NumberFormatException.
      final String pgtTimeoutString = context.getInitParameter(ContextConstant.PGT_TIMEOUT.toString());
      if (null != pgtTimeoutString) {
        this.toleranceSeconds = Integer.parseInt(pgtTimeoutString);
      }
      final String cacheMaxSizeString = context.getInitParameter(ContextConstant.PGT_CACHE_MAX_SIZE.toString());
      if (null != cacheMaxSizeString) {
        this.cacheMaxSize = Long.parseLong(cacheMaxSizeString);
      }
    }
    // Every call builds a new map and drops any mappings already held. With the defaults, entries
    // live 15*60*60 = 54000 seconds and the capacity is 100000 entries.
    this.ticketCache = ConcurrentLinkedExpiringMap.newExpiringMapBuilder()
                                                  .maximumWeightedCapacity(this.cacheMaxSize)
                                                  .timeToLive(this.toleranceSeconds, TimeUnit.SECONDS)
                                                  .build();
  }

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCacheIntf#shutdown()
   */
  public void shutdown() {
    // The wrapped internal cache instance does not need shutdown at present
  }

  // ProxyGrantingTicketCacheIntf implementation

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCacheIntf#addProxyGrantingTicket(java.lang.String, java.lang.String)
   */
  @Override
  public void addProxyGrantingTicket(final String pgtIou, final String pgt) {
    // Keyed by PGT-IOU. Storing the same IOU again replaces the earlier PGT.
    this.ticketCache.put(pgtIou, pgt);
  }

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCacheIntf#retrieveProxyGrantingTicket(java.lang.String)
   */
  @Override
  public String retrieveProxyGrantingTicket(final String pgtIou) {
    // Returns null when no entry is held for the IOU, including after its time to live has passed.
    return this.ticketCache.get(pgtIou);
  }

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCacheIntf#deleteProxyGrantingTicket(java.lang.String)
   */
  @Override
  public String deleteProxyGrantingTicket(final String pgtIou) {
    // Returns the removed PGT, or null if none was held.
    return this.ticketCache.remove(pgtIou);
  }
}
