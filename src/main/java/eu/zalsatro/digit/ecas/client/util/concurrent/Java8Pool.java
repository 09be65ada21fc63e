/*
 * Adapts any Pool into a Java8Pool and adds execute helpers that borrow one element, pass it to a
 * throwing consumer, function or predicate, and release it in a finally block. Each from overload
 * returns an anonymous wrapper that forwards borrow, close and release to the given pool and keeps
 * no state of its own. The nested interfaces mirror Pool's, so a wrapped Pool.ThrowingNone comes
 * back as a Java8Pool.ThrowingNone whose borrow declares no checked exception.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import eu.zalsatro.digit.ecas.client.commons.lang.Throwing;

import org.jetbrains.annotations.NotNull;

/**
 * Java8 functional flavor of interface {@link Pool}
 *
 * @see Pool
 */
public interface Java8Pool<E, B1 extends Exception, B2 extends Exception>
    extends Pool<E, B1, B2> {

  /**
   * The compiler picks this overload over the generic one when the argument's static type is
   * Pool.ThrowingNone, so the result keeps the narrower type.
   */
  @NotNull
  static <T> ThrowingNone<T> from(@NotNull final Pool.ThrowingNone<T> pool) {
    return new ThrowingNone<T>() {
      @NotNull
      @Override
      public T borrow() {
        return pool.borrow();
      }

      @Override
      public void close() {
        pool.close();
      }

      @Override
      public void release(@NotNull final T element) {
        pool.release(element);
      }
    };
  }

  @NotNull
  static <T, Ex1 extends Exception>
  ThrowingOne<T, Ex1> from(@NotNull final Pool.ThrowingOne<T, Ex1> pool) {
    return new ThrowingOne<T, Ex1>() {
      @NotNull
      @Override
      public T borrow()
          throws Ex1 {
        return pool.borrow();
      }

      @Override
      public void close() {
        pool.close();
      }

      @Override
      public void release(@NotNull final T element) {
        pool.release(element);
      }
    };
  }

  @NotNull
  static <T, Ex1 extends Exception, Ex2 extends Exception>
  ThrowingTwo<T, Ex1, Ex2> from(@NotNull final Pool.ThrowingTwo<T, Ex1, Ex2> pool) {
    return new ThrowingTwo<T, Ex1, Ex2>() {
      @NotNull
      @Override
      public T borrow()
          throws Ex1, Ex2 {
        return pool.borrow();
      }

      @Override
      public void close() {
        pool.close();
      }

      @Override
      public void release(@NotNull final T element) {
        pool.release(element);
      }
    };
  }

  /**
   * Used for a plain Pool, and for any subtype whose static type at the call site is only Pool.
   */
  @NotNull
  static <T, Ex1 extends Exception, Ex2 extends Exception>
  Java8Pool<T, Ex1, Ex2> from(@NotNull final Pool<T, Ex1, Ex2> pool) {
    return new Java8Pool<T, Ex1, Ex2>() {
      @NotNull
      @Override
      public T borrow()
          throws Ex1, Ex2 {
        return pool.borrow();
      }

      @Override
      public void close() {
        pool.close();
      }

      @Override
      public void release(@NotNull final T element) {
        pool.release(element);
      }
    };
  }


  default <Ex1 extends Throwable, Ex2 extends Throwable, Ex3 extends Throwable,
      Ex4 extends Throwable, Ex5 extends Throwable>
  void execute(@NotNull final Throwing.Specific.Consumer<E, Ex1, Ex2, Ex3, Ex4, Ex5> consumer)
      throws
      B1, B2, Ex1, Ex2, Ex3, Ex4, Ex5 {
    // Stays null if borrow throws, so the finally block releases nothing the pool never handed
    // out. Otherwise release runs even when the consumer throws, and the consumer's exception then
    // propagates.
    E e = null;
    try {
      e = borrow();
      consumer.accept(e);
    } finally {
      if (null != e) {
        release(e);
      }
    }
  }

  /**
   * Same borrow, apply, release order as the consumer form; the returned value is computed before
   * the finally block releases the element.
   */
  default <R, Ex1 extends Throwable, Ex2 extends Throwable, Ex3 extends Throwable,
      Ex4 extends Throwable, Ex5 extends Throwable>
  R execute(@NotNull final Throwing.Specific.Function<E, R, Ex1, Ex2, Ex3, Ex4, Ex5> function)
      throws
      B1, B2, Ex1, Ex2, Ex3, Ex4, Ex5 {
    E e = null;
    try {
      e = borrow();
      return function.apply(e);
    } finally {
      if (null != e) {
        release(e);
      }
    }
  }

  default <Ex1 extends Throwable, Ex2 extends Throwable, Ex3 extends Throwable,
      Ex4 extends Throwable, Ex5 extends Throwable>
  boolean execute(@NotNull final Throwing.Specific.Predicate<E, Ex1, Ex2, Ex3, Ex4, Ex5> predicate)
      throws
      B1, B2, Ex1, Ex2, Ex3, Ex4, Ex5 {
    E e = null;
    try {
      e = borrow();
      return predicate.test(e);
    } finally {
      if (null != e) {
        release(e);
      }
    }
  }

  /**
   * Binding both exception parameters to RuntimeException leaves borrow and execute with no
   * checked exceptions from the pool itself.
   */
  interface ThrowingNone<E>
      extends Java8Pool<E, RuntimeException, RuntimeException>, Pool.ThrowingNone<E> {

  }

  interface ThrowingOne<E, B1 extends Exception>
      extends Java8Pool<E, B1, B1>, Pool.ThrowingOne<E, B1> {

  }

  interface ThrowingTwo<E, B1 extends Exception, B2 extends Exception>
      extends Java8Pool<E, B1, B2>, Pool.ThrowingTwo<E, B1, B2> {

  }


}
