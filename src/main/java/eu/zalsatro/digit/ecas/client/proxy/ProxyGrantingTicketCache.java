package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.constants.ContextConstant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletContext;

/**
 * It is a thread safe cache that stores proxy granting tickets. 
 */
public final class ProxyGrantingTicketCache 
	implements ProxyGrantingTicketCacheIntf, ConfigurableByContext 
{
	/** 15 hours expiration time. */
	private static final int PGT_TIMEOUT_DEFAULT = 54000;

	/** cache of PGT. */
	private Map/*<String, String> pgtIou->pgt*/ ticketCache;

	/** time that pgt's are inserted, if any. */
	private Map/*<String, Long> pgtIou->expireTime*/ timer;

	/** number of seconds that proxy ticket's are valid. */
	private int tolerance = PGT_TIMEOUT_DEFAULT;

	/** cache expires inactive proxy ticket's regularly. */
	private Thread timerThread;
	
	/** whether to update the timeout on lookup. reset timer upon retrieve. */
	private boolean touch = false;

	/**
	 * Leaves the maps and timer thread unset until configure is called, as ProxyCacheInit does.
	 */
	public ProxyGrantingTicketCache()
	{
	}

	public ProxyGrantingTicketCache(int tolerance)
	{
		this.tolerance = tolerance;
        // A null context keeps the tolerance just set; configure then only builds the maps and
        // starts the expiry thread.
        this.configure(null);
	}

	/**
	 * 
	 * @param tolerance tolerance in seconds
	 * @param touchOnUse indicate whether to touch entry each time it is
	 * accessed or merely when it is created.
	 */
	public ProxyGrantingTicketCache(int tolerance, boolean touchOnUse)
	{
		this(tolerance);
		this.touch = touchOnUse;
	}

	/**
	 * this runs the cache as a daemon Thread that expires inactive pgt's.
	 */
	private static class TimerThread extends Thread
	{
		/**
		 * Milliseconds between sweeps, so an entry may outlive its tolerance by up to a minute.
		 */
		public static final int PERIOD = 60000;
		public boolean done;
		private final ProxyGrantingTicketCache cache;

		private TimerThread(ProxyGrantingTicketCache cache)
		{
			this.cache = cache;
			done = false;
		}

		public void run()
		{
			while (!done)
			{
				try
				{
					// Sweeps once right away, then after each pause.
					cache.expireInactive();
					Thread.sleep(PERIOD);
				}
				catch (InterruptedException ex)
				{
					// request to stop mangaging the timeout
					done = true;
				}
			}
		}
	}
	
	/**
	 * Init the cache
     * <p>
     * Upon initializing the cache, if a timeout is specified within the 
     * context init as param ContextConstant.PGT_TIMEOUT, that value will be
     * used as the timeout in seconds.
     * </p>
     */
    public void configure(ServletContext context)
    {
        int pgtTimeout;
        
        if(null != context)
        {
            String pgtTimeoutString = context.getInitParameter(ContextConstant.PGT_TIMEOUT.toString());
            if(null != pgtTimeoutString)    
            {
                try
                {
                    // Any integer is accepted; with 0, every entry is dropped on the next sweep.
                    pgtTimeout = Integer.parseInt(pgtTimeoutString);
                }
                catch(NumberFormatException ex)
                {
                    pgtTimeout = PGT_TIMEOUT_DEFAULT;
                }
            }
            else
            {
                pgtTimeout = PGT_TIMEOUT_DEFAULT;
            }    
            this.tolerance = pgtTimeout;
        }
        
        ticketCache = Collections.synchronizedMap(new HashMap());
        timer = Collections.synchronizedMap(new WeakHashMap());
        timerThread = new TimerThread(this);
        // Daemon, so the thread never keeps the JVM from exiting.
        timerThread.setDaemon(true);
        timerThread.start();
    }

	/**
	 * Shutdown the cache and stop the running expiration thread 
	 */
	public void shutdown()
	{
		// Interrupting ends the loop: sleep throws at once, and an interrupt that arrives during a
		// sweep is seen at the next sleep.
		if (timerThread.isAlive())
		{
			timerThread.interrupt();
		}
	}

	/**
	 * Add a pgt to the cache and start the timer
	 * @param pgtIou ProxyGrantingTicket IOU
	 * @param pgt ProxyGrantingTicket ID
	 */
	public synchronized void addProxyGrantingTicket(String pgtIou, String pgt)
	{
		// The timer entry is written first. Adding an IOU again replaces its ticket and restarts
		// its expiry.
		resetTimer(pgtIou);
		ticketCache.put(pgtIou, pgt);
	}

	/**
	 * Retrieve the opaque proxy granting ticket
     * @param pgtIou The ProxyGrantingTicket IOU in string format
     * @return PGT corresponding to the passed IOU
	 */
	public String retrieveProxyGrantingTicket(String pgtIou)
	{
		if (touch)
		{
			// Touching restarts the full tolerance from now, even for an IOU that is not in the
			// cache.
			resetTimer(pgtIou);
		}
		return (String) ticketCache.get(pgtIou);
	}

	/**
	 * delete the proxy granting ticket from the cache
     * @param pgtIou The ProxyGrantingTicket IOU in string format
     * @return the removed PGT, or null if none
	 */
	public String deleteProxyGrantingTicket(String pgtIou)
	{
		return (String) ticketCache.remove(pgtIou);
	}

	/**
	 * Updates timer corresponding to this pgt.
	 * @param pgtIou ProxyGrantingTicket IOU
	 */
	private void resetTimer(String pgtIou)
	{
		timer.put(pgtIou, new Long(System.currentTimeMillis()));
	}

	/**
	 * called regularly by the timer thread, removes expired entry's.
	 */
	private void expireInactive()
	{
		long now = System.currentTimeMillis();
		// Iterating a synchronized map's view requires holding its lock.
		synchronized (timer)
		{
			Iterator i = timer.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry e = (Map.Entry) i.next();
				// With the default 54000 s, an entry stamped at time t is removed by the first
				// sweep at or after t + 54,000,000 ms.
				long ticketTime = ((Long) e.getValue()).longValue();
				/* convert tolerance to miliseconds: */
				if (now - tolerance * 1000 >= ticketTime)
				{
					i.remove();
					deleteProxyGrantingTicket((String) e.getKey());
				}
			}
		}
	}
}
