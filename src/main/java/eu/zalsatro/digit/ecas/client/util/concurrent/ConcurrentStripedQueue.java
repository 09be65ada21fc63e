package eu.zalsatro.digit.ecas.client.util.concurrent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue stripe implementation based on {@link java.util.concurrent.ConcurrentLinkedQueue}.
 *
 * @see AbstractStripedQueue
 * @see java.util.concurrent.ConcurrentLinkedQueue
 */
final class ConcurrentStripedQueue<E>
    extends AbstractStripedQueue<E> {

  /**
   * Each new stripe is created already holding the element that caused it, so no stripe starts
   * empty.
   */
  @Override
  protected Queue<E> create(final E element) {
    final ConcurrentLinkedQueue<E> q = new ConcurrentLinkedQueue<>();
    q.offer(element);
    return q;
  }

}
