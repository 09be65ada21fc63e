/*
 * Keeps a concurrent map of keys to weighted values, bounded by a capacity on the summed weight.
 * The data map finds nodes by key, while evictionDeque orders the same live nodes from least to
 * most recently used. Each lookup by key and each change runs through locked, which takes
 * evictionLock and updates data, the deque and weightedSize together, then hands queued evictions
 * to the listener after unlocking. Inserting or growing an entry calls evict, which drops nodes
 * from the front of the deque until the weighted size fits. The builders check the settings and
 * create the map, and serialization goes through SerializationProxy, which builds an equivalent
 * map when read back.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent.clhm142;

import eu.zalsatro.digit.ecas.client.util.concurrent.EntryWeigher;
import eu.zalsatro.digit.ecas.client.util.concurrent.EvictionListener;
import eu.zalsatro.digit.ecas.client.util.concurrent.Weigher;
import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentLinkedMapIntf;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A concurrent map bounded by a maximum weighted capacity. When the summed weight of the entries
 * exceeds the capacity, the least recently used entries are evicted and the
 * {@link EvictionListener} is told of each, after the lock is released.
 * <p>
 * Every operation that reads or changes the access order runs under {@code evictionLock}, which
 * guards an access-ordered deque of the nodes; the bookkeeping is applied at once, so
 * {@link #drainBuffers()} has nothing left to do here (subclasses hook their own work into it).
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
@ThreadSafe
public class ConcurrentLinkedHashMap142<K, V>
    extends AbstractMap<K, V>
    implements ConcurrentLinkedMapIntf<K, V>, Serializable
{
  static final long serialVersionUID = 1L;

  /**
   * Finds nodes by key. Nodes are taken out with remove(key, node), so only that exact node goes,
   * never a node put in later for the same key.
   */
  final ConcurrentMap<K, Node<K, V>> data;
  @GuardedBy( "evictionLock" )
  final NodeDeque<Node<K, V>> evictionDeque = new NodeDeque<Node<K, V>>();
  /**
   * Guards the deque, the writes to weightedSize and capacity, and the links of every node, so
   * data, deque and weight always change together.
   */
  final ReentrantLock evictionLock = new ReentrantLock();
  /**
   * Written only with lazySet while the lock is held, so there is one writer at a time;
   * weightedSize() reads it without the lock.
   */
  @GuardedBy( "evictionLock" )
  final AtomicLong weightedSize = new AtomicLong();
  /**
   * Volatile so capacity() can read it without the lock; setCapacity writes it under the lock
   * before evicting.
   */
  @GuardedBy( "evictionLock" )
  volatile long capacity;
  final int concurrencyLevel;
  final EvictionListener<K, V> listener;
  final EntryWeigher<? super K, ? super V> weigher;
  /** Evicted nodes whose listener call is still due. */
  final Queue<Node<K, V>> pendingNotifications = new ConcurrentLinkedQueue<Node<K, V>>();

  /**
   * The builder's validate has already rejected an unset capacity, so capacity here is zero or
   * more; data uses the builder's initial capacity, a load factor of 0.75 and the concurrency
   * level.
   */
  ConcurrentLinkedHashMap142( final AbstractBuilder<?, ?, K, V> builder )
  {
    capacity = builder.capacity;
    concurrencyLevel = builder.concurrencyLevel;
    listener = builder.listener;
    weigher = builder.weigher;
    data = new ConcurrentHashMap<K, Node<K, V>>( builder.initialCapacity, 0.75f, concurrencyLevel );
  }

  static void checkArgument( final boolean expression )
  {
    if ( !expression ) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Runs the action under the lock after draining, then notifies the listener of evictions.
   */
  <R> R locked( final Supplier<R> action )
  {
    // drainBuffers runs before the action, so any work a subclass has buffered is applied before
    // the action reads the deque or weights.
    evictionLock.lock();
    try {
      drainBuffers();
      return action.get();
    } finally {
      // Unlocking before notifyListener keeps listener code out of the lock, and doing both in
      // finally means evictions made before an exception are still reported. The queue is shared,
      // so the unlocking thread may report evictions made by another thread.
      evictionLock.unlock();
      notifyListener();
    }
  }

  /** Applies pending bookkeeping; nothing is buffered in this implementation. */
  @GuardedBy( "evictionLock" )
  void drainBuffers()
  {
  }

  /** Evicts least recently used entries until the weighted size fits the capacity. */
  @GuardedBy( "evictionLock" )
  void evict()
  {
    Node<K, V> node;
    // Example with capacity 3 and weight 1 per entry: a fourth put makes the size 4, the oldest
    // node is evicted and the loop stops at 3. A single entry of weight 5 empties the whole deque,
    // itself last, since it was linked at the back.
    while ( weightedSize.get() > capacity && ( node = evictionDeque.peekFirst() ) != null ) {
      evictNode( node );
    }
  }

  /** Records a read: the node becomes the most recently used. */
  @GuardedBy( "evictionLock" )
  void applyRead( final Node<K, V> node )
  {
    // moveToBack does nothing when the node is already last or is no longer linked.
    evictionDeque.moveToBack( node );
  }

  /** Removes a live node and queues it for the eviction listener. */
  @GuardedBy( "evictionLock" )
  void evictNode( final Node<K, V> node )
  {
    // Only a node removeNode reports as live is queued, so the listener hears of each entry at
    // most once.
    if ( removeNode( node ) ) {
      pendingNotifications.add( node );
    }
  }

  @GuardedBy( "evictionLock" )
  private boolean removeNode( final Node<K, V> node )
  {
    final WeightedValue<V> weightedValue = node.get();
    // A node already marked dead returns false, so a second removal never subtracts its weight
    // again.
    if ( !weightedValue.isAlive() ) {
      return false;
    }
    evictionDeque.remove( node );
    data.remove( node.key, node );
    weightedSize.lazySet( weightedSize.get() - weightedValue.weight );
    // The weight of -1 marks the node dead but keeps its value, so notifyListener can still pass
    // the value on and any holder of the node sees it as removed.
    node.set( new WeightedValue<V>( weightedValue.value, -1 ) );
    return true;
  }

  @GuardedBy( "evictionLock" )
  private void update( final Node<K, V> node, final WeightedValue<V> weightedValue )
  {
    // Adds the difference between new and old weight: size 10, old weight 2 and new weight 5 give
    // 13, which evict then trims.
    weightedSize.lazySet( weightedSize.get() + weightedValue.weight - node.get().weight );
    node.set( weightedValue );
    // A write counts as an access, so the entry becomes the most recently used before eviction.
    applyRead( node );
    evict();
  }

  /** Calls the listener for each evicted entry; never called while holding evictionLock. */
  void notifyListener()
  {
    Node<K, V> node;
    while ( ( node = pendingNotifications.poll() ) != null ) {
      // An exception from the listener ends this loop and leaves the remaining nodes queued for
      // the next call.
      listener.onEviction( node.key, node.get().value );
    }
  }

  /**
   * newNode and newAddTask are separate methods, so a subclass in this package can supply its own
   * node or add task.
   */
  Node<K, V> newNode( final K key, final WeightedValue<V> weightedValue )
  {
    return new Node<K, V>( key, weightedValue );
  }

  AddTask newAddTask( final Node<K, V> node, final int weight )
  {
    return new AddTask( node, weight );
  }

  @Override
  public long capacity()
  {
    return capacity;
  }

  @Deprecated
  @Override
  public void setCapacity( final int capacity )
  {
    setCapacity( ( long ) capacity );
  }

  @Override
  public void setCapacity( final long capacity )
  {
    // A negative capacity fails before the lock is taken; zero is allowed and evicts every entry.
    checkArgument( capacity >= 0 );
    locked( () -> {
      this.capacity = capacity;
      evict();
      return null;
    } );
  }

  @Override
  public long weightedSize()
  {
    // Clamped so callers never see a negative total.
    return Math.max( 0, weightedSize.get() );
  }

  @Override
  public int size()
  {
    // Read from data without the lock, so it may run briefly ahead of or behind the deque.
    return data.size();
  }

  @Override
  public boolean containsKey( final Object key )
  {
    // Passes record=false, so checking for a key does not make the entry recently used.
    return read( key, false ) != null;
  }

  @Override
  public V get( final Object key )
  {
    return read( key, true );
  }

  private V read( final Object key, final boolean record )
  {
    return locked( () -> {
      final Node<K, V> node = data.get( key );
      if ( node == null ) {
        return null;
      }
      if ( record ) {
        applyRead( node );
      }
      return node.get().value;
    } );
  }

  @Override
  public V put( final K key, final V value )
  {
    return put( key, value, false );
  }

  @Override
  public V putIfAbsent( final K key, final V value )
  {
    return put( key, value, true );
  }

  private V put( final K key, final V value, final boolean onlyIfAbsent )
  {
    // Weighing happens before the lock, so a null key or value, or a negative weight, throws and
    // leaves the map unchanged.
    final WeightedValue<V> weightedValue = weigh( key, value );
    return locked( () -> {
      final Node<K, V> node = data.get( key );
      if ( node == null ) {
        final Node<K, V> added = newNode( key, weightedValue );
        data.put( key, added );
        // Runs inside the lock right after the node enters data, adding its weight, linking it at
        // the back and evicting if needed.
        newAddTask( added, weightedValue.weight ).run();
        return null;
      }
      final V old = node.get().value;
      // putIfAbsent with a present key keeps the old value and returns it, but still counts as an
      // access.
      if ( onlyIfAbsent ) {
        applyRead( node );
      } else {
        update( node, weightedValue );
      }
      return old;
    } );
  }

  private WeightedValue<V> weigh( final K key, final V value )
  {
    if ( key == null || value == null ) {
      throw new NullPointerException();
    }
    final int weight = weigher.weightOf( key, value );
    // A negative weight would mark the entry dead, so the weigher must return zero or more.
    checkArgument( weight >= 0 );
    return new WeightedValue<V>( value, weight );
  }

  @Override
  public V remove( final Object key )
  {
    return locked( () -> {
      final Node<K, V> node = data.get( key );
      if ( node == null ) {
        return null;
      }
      final V old = node.get().value;
      // The result is ignored, and the node is not queued, so an explicit removal never reaches
      // the listener.
      removeNode( node );
      return old;
    } );
  }

  @Override
  public boolean remove( final Object key, final Object value )
  {
    // A null value returns false without taking the lock; removeNode runs only after the stored
    // value equals the given one.
    return value != null && locked( () -> {
      final Node<K, V> node = data.get( key );
      return node != null && value.equals( node.get().value ) && removeNode( node );
    } );
  }

  @Override
  public boolean replace( final K key, final V oldValue, final V newValue )
  {
    // newValue is weighed first, so a null key or newValue throws even when no mapping exists.
    final WeightedValue<V> weightedValue = weigh( key, newValue );
    return locked( () -> {
      final Node<K, V> node = data.get( key );
      if ( node == null || !node.get().value.equals( oldValue ) ) {
        return false;
      }
      update( node, weightedValue );
      return true;
    } );
  }

  @Override
  public V replace( final K key, final V value )
  {
    final WeightedValue<V> weightedValue = weigh( key, value );
    return locked( () -> {
      final Node<K, V> node = data.get( key );
      if ( node == null ) {
        return null;
      }
      final V old = node.get().value;
      update( node, weightedValue );
      return old;
    } );
  }

  /** Removes every entry without notifying the listener. */
  @Override
  public void clear()
  {
    locked( () -> {
      // Removing while iterating works because the deque iterator has already stepped past each
      // node it returns; nodes are not queued, so the listener is not told.
      for ( final Node<K, V> node : evictionDeque ) {
        removeNode( node );
      }
      return null;
    } );
  }

  /** A weakly consistent view; reading it does not change the access order. */
  @Override
  public Set<Entry<K, V>> entrySet()
  {
    // AbstractMap builds keySet, values, containsValue and isEmpty on this set, so they share its
    // weak consistency.
    return new AbstractSet<Entry<K, V>>()
    {
      @Override
      public int size()
      {
        return ConcurrentLinkedHashMap142.this.size();
      }

      @Override
      public Iterator<Entry<K, V>> iterator()
      {
        // Walks data, not the deque, so the order follows the hash map rather than access order,
        // and no lock is taken.
        final Iterator<Node<K, V>> nodes = data.values().iterator();
        return new Iterator<Entry<K, V>>()
        {
          Node<K, V> current;

          @Override
          public boolean hasNext()
          {
            return nodes.hasNext();
          }

          @Override
          public Entry<K, V> next()
          {
            current = nodes.next();
            // The entry is a snapshot of key and value taken when next is called.
            return new SimpleEntry<K, V>( current.key, current.get().value )
            {
              @Override
              public V setValue( final V value )
              {
                // Writes through with put, which also makes the entry recently used, then updates
                // the snapshot.
                put( getKey(), value );
                return super.setValue( value );
              }
            };
          }

          @Override
          public void remove()
          {
            final Node<K, V> node = current;
            // Calling remove before next, or twice for the same entry, throws
            // IllegalStateException.
            if ( node == null ) {
              throw new IllegalStateException();
            }
            current = null;
            // Removes only if the key still maps to this very node; if the key was remapped since,
            // nothing is removed.
            locked( () -> data.get( node.key ) == node && removeNode( node ) );
          }
        };
      }
    };
  }

  Object writeReplace()
  {
    // Java serialization writes the proxy in place of this map.
    return new SerializationProxy<K, V>( this );
  }

  private void readObject( final ObjectInputStream stream )
      throws InvalidObjectException
  {
    // Rejects a stream that carries this class directly, so a map is only rebuilt through the
    // proxy.
    throw new InvalidObjectException( "Proxy required" );
  }

  /** A value with its weight; a negative weight marks the node as removed. */
  static final class WeightedValue<V>
  {
    final int weight;
    final V value;

    WeightedValue( final V value, final int weight )
    {
      this.weight = weight;
      this.value = value;
    }

    boolean isAlive()
    {
      return weight >= 0;
    }
  }

  /** A map entry, linked into the access-ordered deque while it is alive. */
  static class Node<K, V>
      implements Linked<Node<K, V>>
  {
    final K key;
    /**
     * Volatile and replaced as a whole, so a reader sees a value and its weight from the same
     * write.
     */
    volatile WeightedValue<V> weightedValue;
    @GuardedBy( "evictionLock" )
    Node<K, V> previous;
    @GuardedBy( "evictionLock" )
    Node<K, V> next;

    Node( final K key, final WeightedValue<V> weightedValue )
    {
      this.key = key;
      this.weightedValue = weightedValue;
    }

    WeightedValue<V> get()
    {
      return weightedValue;
    }

    void set( final WeightedValue<V> weightedValue )
    {
      this.weightedValue = weightedValue;
    }

    @Override
    public Node<K, V> getPrevious()
    {
      return previous;
    }

    @Override
    public void setPrevious( final Node<K, V> previous )
    {
      this.previous = previous;
    }

    @Override
    public Node<K, V> getNext()
    {
      return next;
    }

    @Override
    public void setNext( final Node<K, V> next )
    {
      this.next = next;
    }
  }

  /**
   * A doubly linked deque of {@link Linked} elements, least recently used first. Not thread-safe.
   * Its iterator steps past an element before returning it, so that element may be removed.
   */
  static final class NodeDeque<E extends Linked<E>>
      implements Iterable<E>
  {
    private E first;
    private E last;

    boolean contains( final E e )
    {
      // A lone element has no neighbours, so the check against first is needed to find it in the
      // deque.
      return e.getPrevious() != null || e.getNext() != null || e == first;
    }

    E peekFirst()
    {
      return first;
    }

    void add( final E e )
    {
      // An element already in the deque is left where it is, so adding twice cannot corrupt the
      // links.
      if ( !contains( e ) ) {
        e.setPrevious( last );
        if ( last == null ) {
          first = e;
        } else {
          last.setNext( e );
        }
        last = e;
      }
    }

    void remove( final E e )
    {
      if ( contains( e ) ) {
        final E previous = e.getPrevious();
        final E next = e.getNext();
        if ( previous == null ) {
          first = next;
        } else {
          previous.setNext( next );
        }
        if ( next == null ) {
          last = previous;
        } else {
          next.setPrevious( previous );
        }
        // Clearing the links makes contains report false afterwards, unless the element is still
        // first.
        e.setPrevious( null );
        e.setNext( null );
      }
    }

    void moveToBack( final E e )
    {
      if ( e != last && contains( e ) ) {
        remove( e );
        add( e );
      }
    }

    @Override
    public Iterator<E> iterator()
    {
      return new Iterator<E>()
      {
        private E cursor = first;

        @Override
        public boolean hasNext()
        {
          return cursor != null;
        }

        @Override
        public E next()
        {
          final E e = cursor;
          if ( e == null ) {
            throw new NoSuchElementException();
          }
          // The cursor moves on before the element is returned, so the caller may unlink that
          // element.
          cursor = e.getNext();
          return e;
        }
      };
    }
  }

  /** Accounts for a newly inserted node and links it as the most recently used. */
  class AddTask
      implements Runnable
  {
    final Node<K, V> node;
    final int weight;

    AddTask( final Node<K, V> node, final int weight )
    {
      this.node = node;
      this.weight = weight;
    }

    @GuardedBy( "evictionLock" )
    @Override
    public void run()
    {
      weightedSize.lazySet( weightedSize.get() + weight );
      // The weight is added in any case, but a node already marked dead is not linked into the
      // deque.
      if ( node.get().isAlive() ) {
        evictionDeque.add( node );
        evict();
      }
    }
  }

  /** The default listener (ignores evictions) and weigher (one per entry). */
  enum Defaults
      implements EvictionListener<Object, Object>, EntryWeigher<Object, Object>
  {
    INSTANCE;

    @Override
    public void onEviction( final Object key, final Object value )
    {
    }

    @Override
    public int weightOf( final Object key, final Object value )
    {
      // With a weight of 1 per entry, the capacity is simply a maximum entry count.
      return 1;
    }
  }

  static final class ValueWeigher<V>
      implements EntryWeigher<Object, V>, Serializable
  {
    static final long serialVersionUID = 1L;
    final Weigher<? super V> weigher;

    ValueWeigher( final Weigher<? super V> weigher )
    {
      this.weigher = weigher;
    }

    @Override
    public int weightOf( final Object key, final V value )
    {
      // Ignores the key and weighs the value alone.
      return weigher.weightOf( value );
    }
  }

  /**
   * Base of the builders; settings are checked as they are given, and {@link #validate()} checks
   * them together before {@link #newInstance()} is called.
   */
  @SuppressWarnings( "unchecked" )
  public abstract static class AbstractBuilder<B extends AbstractBuilder<B, M, K, V>, M extends ConcurrentLinkedHashMap142<K, V>, K, V>
      implements ConcurrentLinkedMapIntf.BuilderIntf<B, M, K, V>
  {
    /**
     * -1 means unset; the setter rejects negatives, so validate can tell a missing capacity apart.
     */
    long capacity = -1;
    int concurrencyLevel = 16;
    int initialCapacity = 16;
    /**
     * The double cast turns the Object-typed default into a listener for K and V.
     */
    EvictionListener<K, V> listener = ( EvictionListener<K, V> ) ( EvictionListener<?, ?> ) Defaults.INSTANCE;
    EntryWeigher<? super K, ? super V> weigher = Defaults.INSTANCE;
    ScheduledExecutorService executor;
    long period;
    TimeUnit unit;

    @Override
    public B catchup( final ScheduledExecutorService executor, final long period, final TimeUnit unit )
    {
      // Only period is checked; executor and unit are kept as given.
      checkArgument( period > 0 );
      this.executor = executor;
      this.period = period;
      this.unit = unit;
      return ( B ) this;
    }

    @Override
    public B concurrencyLevel( final int concurrencyLevel )
    {
      checkArgument( concurrencyLevel > 0 );
      this.concurrencyLevel = concurrencyLevel;
      return ( B ) this;
    }

    @Override
    public B initialCapacity( final int initialCapacity )
    {
      checkArgument( initialCapacity >= 0 );
      this.initialCapacity = initialCapacity;
      return ( B ) this;
    }

    @Override
    public B listener( final EvictionListener<K, V> listener )
    {
      checkArgument( listener != null );
      this.listener = listener;
      return ( B ) this;
    }

    @Deprecated
    @Override
    public B maximumWeightedCapacity( final int maximumWeightedCapacity )
    {
      return maximumWeightedCapacity( ( long ) maximumWeightedCapacity );
    }

    @Override
    public B maximumWeightedCapacity( final long maximumWeightedCapacity )
    {
      checkArgument( maximumWeightedCapacity >= 0 );
      capacity = maximumWeightedCapacity;
      return ( B ) this;
    }

    @Override
    public B weigher( final Weigher<? super V> weigher )
    {
      checkArgument( weigher != null );
      // A value-only weigher is wrapped so the map always calls a weigher that takes key and
      // value.
      this.weigher = new ValueWeigher<V>( weigher );
      return ( B ) this;
    }

    @Override
    public B weigher( final EntryWeigher<? super K, ? super V> weigher )
    {
      checkArgument( weigher != null );
      this.weigher = weigher;
      return ( B ) this;
    }

    void validate()
        throws IllegalArgumentException
    {
      if ( capacity < 0 ) {
        throw new IllegalArgumentException( "maximumWeightedCapacity must be set" );
      }
    }

    abstract M newInstance();

    @Override
    public M build()
    {
      // validate runs first, so newInstance never sees an unset capacity.
      validate();
      final M map = newInstance();
      if ( executor != null ) {
        // Drains periodically; once the map is garbage collected the NullPointerException ends
        // the schedule.
        final WeakReference<M> ref = new WeakReference<M>( map );
        // Each run goes through locked with an empty action, which drains buffers and delivers any
        // pending eviction notices.
        executor.scheduleWithFixedDelay( () -> ref.get().locked( () -> null ), period, period, unit );
      }
      return map;
    }
  }

  /**
   * A builder that creates instances of {@link ConcurrentLinkedHashMap142}; it may be reused.
   *
   * @param <K> the type of keys maintained by this map
   * @param <V> the type of mapped values
   */
  public static final class Builder<K, V>
      extends AbstractBuilder<Builder<K, V>, ConcurrentLinkedHashMap142<K, V>, K, V>
  {
    public Builder()
    {
    }

    @Override
    ConcurrentLinkedHashMap142<K, V> newInstance()
    {
      // Each build makes a new map from the builder's settings at that moment.
      return new ConcurrentLinkedHashMap142<K, V>( this );
    }
  }

  /** Serialized form: the settings and the entries, least recently used first. */
  static class SerializationProxy<K, V>
      implements Serializable
  {
    static final long serialVersionUID = 1L;
    final long capacity;
    final int concurrencyLevel;
    final Map<K, V> data = new LinkedHashMap<K, V>();
    final EvictionListener<K, V> listener;
    final EntryWeigher<? super K, ? super V> weigher;

    SerializationProxy( final ConcurrentLinkedHashMap142<K, V> map )
    {
      capacity = map.capacity;
      concurrencyLevel = map.concurrencyLevel;
      listener = map.listener;
      weigher = map.weigher;
      // The entries are copied under the lock, so the snapshot and its least-recently-used-first
      // order are consistent.
      map.evictionLock.lock();
      try {
        for ( final Node<K, V> node : map.evictionDeque ) {
          data.put( node.key, node.get().value );
        }
      } finally {
        map.evictionLock.unlock();
      }
    }

    Object readResolve()
    {
      // Initial capacity and the catch-up schedule are not part of the proxy, so the new map uses
      // the builder defaults for them.
      final ConcurrentLinkedHashMap142<K, V> map = new Builder<K, V>()
          .concurrencyLevel( concurrencyLevel )
          .maximumWeightedCapacity( capacity )
          .listener( listener )
          .weigher( weigher )
          .build();
      // AbstractMap.putAll puts the entries in order, oldest first, so the rebuilt map has the
      // same access order.
      map.putAll( data );
      return map;
    }
  }
}
