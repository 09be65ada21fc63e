/*
 * Lifecycle callbacks for pooled elements: create builds an element and may throw B1 or B2, while
 * activate, passivate, validate and destroy act on an existing element. The nested interfaces
 * narrow the exception types the same way Pool's do.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import org.jetbrains.annotations.NotNull;

public interface PoolableFactory<E, B1 extends Exception, B2 extends Exception> {

  void activate(@NotNull final E element);

  @NotNull
  E create()
      throws B1, B2;

  void destroy(@NotNull final E element);

  void passivate(@NotNull final E element);

  boolean validate(@NotNull final E element);


  interface ThrowingNone<E>
      extends PoolableFactory<E, RuntimeException, RuntimeException> {

  }

  interface ThrowingOne<E, B1 extends Exception>
      extends PoolableFactory<E, B1, B1> {

  }

  interface ThrowingTwo<E, B1 extends Exception, B2 extends Exception>
      extends PoolableFactory<E, B1, B2> {

  }

}
