/*
 * Recycles objects through a concurrent queue of soft references, which lets the garbage collector
 * reclaim idle ones. release resets an object through the Factory before queuing it. get skips
 * cleared references and falls back to Factory.create when none remain.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentSoftPool<E> {
	private final Factory<E> factory;
	private final ConcurrentLinkedQueue<SoftReference<E>> queue;
	public ConcurrentSoftPool(final Factory<E> factory) {
		this.factory=factory;
		queue = new ConcurrentLinkedQueue<SoftReference<E>>();
	}
	public boolean release(E e) {
		factory.reset(e);
		return queue.offer(new SoftReference<E>(e));
	}
	public E get() {
		E e=null;
		SoftReference<E> ref = null;
		while(null!=(ref = queue.poll())) {
			if(null!=(e = ref.get())) {
				break;
			}
		}
		if(null==e) {
			e = factory.create();
		}
		return e;
	}
	public static interface Factory<E> {
		E create();
		void reset(E e);
	}
}
