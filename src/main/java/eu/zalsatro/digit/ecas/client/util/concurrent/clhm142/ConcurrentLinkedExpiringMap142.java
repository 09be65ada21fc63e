package eu.zalsatro.digit.ecas.client.util.concurrent.clhm142;

import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentExpiringMapIntf;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * A hash table supporting full concurrency of retrievals, adjustable expected
 * concurrency for updates, and regular expiration-based and size-based eviction.
 * This class obeys the same functional specification as ConcurrentHashMap,
 * and includes optional expiration and eviction support.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
@ThreadSafe
public final class ConcurrentLinkedExpiringMap142<K, V>
    extends ConcurrentLinkedHashMap142<K, V>
    implements ConcurrentExpiringMapIntf<K, V>, Serializable
{

  /**
   * An AtomicLong is used so getTimeToLive and the serialization proxy can read the value without
   * taking evictionLock.
   */
  @GuardedBy("evictionLock")
  final AtomicLong timeToLiveMillis;

  private ConcurrentLinkedExpiringMap142( final Builder<K, V> builder )
  {
    super( builder );
    timeToLiveMillis = new AtomicLong( builder.timeToLiveMillis );
  }

  /**
   * {@inheritDoc}
   * <p>
   * <p>Returns the default maximum time to live of entries, in seconds.
   *
   * @return the default maximum time to live of entries, in seconds
   */
  @Override
  public int getTimeToLive()
  {
    // Milliseconds are truncated to whole seconds, e.g. 1500 ms gives 1.
    return ( int ) TimeUnit.MILLISECONDS.toSeconds( timeToLiveMillis.get() );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTimeToLive( final int timeToLive )
  {
    // Zero is accepted here, unlike in the builder. A zero time to live evicts every entry on each
    // drain.
    checkArgument( timeToLive >= 0 );
    evictionLock.lock();
    try {
      // The new value is applied immediately under the lock by draining and evicting, so a shorter
      // time to live takes effect at once.
      timeToLiveMillis.lazySet( TimeUnit.SECONDS.toMillis( timeToLive ) );
      drainBuffers();
      evict();
    } finally {
      evictionLock.unlock();
    }
    // The listener is notified only after evictionLock is released, so callbacks never run while
    // holding it.
    notifyListener();
  }

  /**
   * {@inheritDoc}
   * <p>
   * <p>Returns the expiration interval for evicting expired entires, in seconds.
   * A value of zero means that expired entries will be removed during normal
   * eviction.
   *
   * @return the expiration interval for evicting expired entries, in seconds
   */
  @Override
  public int getExpirationInterval()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Has no effect.
   */
  @Override
  public void setExpirationInterval( final int expirationInterval )
  {
  }

  /**
   * Every buffer drain also removes expired entries, since there is no background expiration.
   */
  @Override
  @GuardedBy( "evictionLock" )
  void drainBuffers()
  {
    super.drainBuffers();
    evictExpired();
  }

  @Override
  @GuardedBy( "evictionLock" )
  void evict()
  {
    super.evict();
    evictExpired();
  }

  @GuardedBy( "evictionLock" )
  private void evictExpired()
  {
    final long oldestAcceptedTimeMillis;
    final long currentTimeToLiveMillis = timeToLiveMillis.get();

    // Check for immortal entries
    if ( currentTimeToLiveMillis < 0 ) {
      return;
    }

    // Check for always evicted
    if ( currentTimeToLiveMillis == 0 ) {
      for ( final Node<K, V> node : evictionDeque ) {
        evictNode( node );
      }
      return;
    }

    // Get the oldest accepted time
    oldestAcceptedTimeMillis = System.currentTimeMillis() - currentTimeToLiveMillis;

    // The deque stays ordered by stamp time, because adds and reads both move nodes to the back.
    // The first unexpired node therefore ends the scan.
    for ( final Node<K, V> node : evictionDeque ) {
      final ExpiringNode<K, V> expiringNode = ( ExpiringNode<K, V> ) node;
      if ( oldestAcceptedTimeMillis > expiringNode.getInsertionTimeMillis() ) {
        evictNode( expiringNode );
      } else {
        return;
      }
    }
  }

  /**
   * Reset insertion time on eviction node which is accessed
   */
  @GuardedBy( "evictionLock" )
  @Override
  void applyRead( final Node<K, V> node )
  {
    // The node may not be in the deque, either not yet added or already evicted. A read restarts
    // its time to live, so expiry slides with access.
    if ( evictionDeque.contains( node ) ) {
      ( ( ExpiringNode<K, V> ) node ).resetInsertionTimeMillis();
      evictionDeque.moveToBack( node );
    }
  }

  final class ExpiringAddTask
      extends AddTask
  {
    final ExpiringNode<K, V> expiringNode;

    ExpiringAddTask( final ExpiringNode<K, V> expiringNode, final int weight )
    {
      super( expiringNode, weight );
      this.expiringNode = expiringNode;
    }

    @GuardedBy( "evictionLock" )
    @Override
    public void run()
    {
      weightedSize.lazySet( weightedSize.get() + weight );

      // only attempt if the node is alive
      if ( expiringNode.get().isAlive() ) {
        // The entry is stamped when the task runs under the lock, not when put was called.
        expiringNode.resetInsertionTimeMillis();
        evictionDeque.add( expiringNode );
        evict();
      }
    }
  }

  /**
   * The casts in evictExpired, applyRead and newAddTask rely on every node coming from this
   * factory.
   */
  @Override
  ExpiringNode<K, V> newNode( final K key, final WeightedValue<V> weightedValue )
  {
    return new ExpiringNode<K, V>( key, weightedValue );
  }

  @Override
  ExpiringAddTask newAddTask( final Node<K, V> node, final int weight )
  {
    return new ExpiringAddTask( ( ExpiringNode<K, V> ) node, weight );
  }

  static final class ExpiringNode<K, V>
      extends Node<K, V>
  {
    @GuardedBy( "evictionLock" )
    final AtomicLong insertionTimeMillis;

    ExpiringNode( final K key, final WeightedValue<V> weightedValue )
    {
      super( key, weightedValue );
      // The value stays zero until the add task stamps it.
      insertionTimeMillis = new AtomicLong();
    }

    @GuardedBy( "evictionLock" )
    long getInsertionTimeMillis()
    {
      return insertionTimeMillis.get();
    }

    @GuardedBy( "evictionLock" )
    void resetInsertionTimeMillis()
    {
      insertionTimeMillis.set( System.currentTimeMillis() );
    }
  }

  /**
   * A builder that creates instances of {@link ConcurrentLinkedExpiringMap142}.
   * <p>
   * This class is not threadsafe. This object may be reused to create multiple
   * instances.
   *
   * @param <K> the type of keys maintained by this map
   * @param <V> the type of mapped values
   * @see #newExpiringMapBuilder()
   */
  public static final class Builder<K, V>
      extends AbstractBuilder<Builder<K, V>, ConcurrentLinkedExpiringMap142<K, V>, K, V>
      implements ConcurrentExpiringMapIntf.BuilderIntf<Builder<K, V>, ConcurrentLinkedExpiringMap142<K, V>, K, V>
  {
    /**
     * The default of zero makes validate fail unless timeToLive has been called.
     */
    long timeToLiveMillis;

    /**
     * Noop since this implementation has no background eviction process.
     *
     * @return this for convenience
     * @deprecated This implementation has no background eviction.
     */
    @Deprecated
    @Override
    public Builder<K, V> expirationInterval( final long expirationInterval,
                                             final TimeUnit timeUnit )
    {
      return this;
    }

    /**
     * Specifies the maximum time-to-live of an entry in the map.  An entry is
     * evicted from the map once this duration elapses since it was inserted
     * or last read.
     *
     * @param timeToLive the length of time after which an entry should be removed
     * @param timeUnit   the unit that timeToLive is expressed in
     * @return this for convenience
     */
    @Override
    public Builder<K, V> timeToLive( final long timeToLive,
                                     final TimeUnit timeUnit )
    {
      // For example, 30 SECONDS becomes 30000.
      timeToLiveMillis = timeUnit.toMillis( timeToLive );
      return this;
    }

    /**
     * Overrides to this stub method are ignored since expired entries are never retained.
     */
    @Override
    @NotNull
    public Builder<K, V> softValues()
    {
      // nothing to do
      return this;
    }

    /**
     * Overrides to this stub method are ignored since expired entries are never retained.
     */
    @Override
    @NotNull
    public Builder<K, V> weakKeys()
    {
      // nothing to do
      return this;
    }

    /**
     * Overrides to this stub method are ignored since expired entries are never retained.
     */
    @Override
    @NotNull
    public Builder<K, V> weakValues()
    {
      // nothing to do
      return this;
    }

    @Override
    void validate()
        throws IllegalArgumentException
    {
      super.validate();
      // A builder requires a positive value, whereas setTimeToLive also accepts zero.
      if ( timeToLiveMillis <= 0 ) {
        throw new IllegalArgumentException( "timeToLive must be positive" );
      }
    }

    /**
     * Creates a new instance of the map with the specified options.
     *
     * @return the newly created map instance
     */
    @Override
    ConcurrentLinkedExpiringMap142<K, V> newInstance()
    {
      return new ConcurrentLinkedExpiringMap142<K, V>( this );
    }
  }

  /**
   * Creates a new builder for an expiring map.
   *
   * @param <K> the type of keys maintained by this map
   * @param <V> the type of mapped values
   * @return the newly created builder instance
   */
  public static <K, V> Builder<K, V> newExpiringMapBuilder()
  {
    return new Builder<K, V>();
  }

  static final long serialVersionUID = 1L;

  @Override
  Object writeReplace()
  {
    return new SerializationProxy<K, V>( this );
  }

  /**
   * Direct deserialization is refused; instances are only rebuilt through SerializationProxy.
   */
  private void readObject( final ObjectInputStream stream )
      throws InvalidObjectException
  {
    throw new InvalidObjectException( "Proxy required" );
  }

  static final class SerializationProxy<K, V>
      extends ConcurrentLinkedHashMap142.SerializationProxy<K, V>
  {
    private final long timeToLiveMillis;
    static final long serialVersionUID = 1L;

    SerializationProxy( final ConcurrentLinkedExpiringMap142<K, V> map )
    {
      super( map );
      // The time to live is kept in milliseconds so no precision is lost on round trip.
      timeToLiveMillis = map.timeToLiveMillis.get();
    }

    @Override
    Object readResolve()
    {
      final ConcurrentLinkedExpiringMap142<K, V> map = new Builder<K, V>()
              .concurrencyLevel( concurrencyLevel )
              .maximumWeightedCapacity( capacity )
              .listener( listener )
              .weigher( weigher )
              .timeToLive( timeToLiveMillis, TimeUnit.MILLISECONDS )
              .build();
      map.putAll( data );
      return map;
    }
  }
}
