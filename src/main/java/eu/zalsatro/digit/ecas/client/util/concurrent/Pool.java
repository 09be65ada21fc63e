/*
 * Pool contract whose borrow returns a non-null element and may throw the checked types B1 and B2.
 * The nested interfaces narrow these to none, one or two distinct types.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import org.jetbrains.annotations.NotNull;

public interface Pool<E, B1 extends Exception, B2 extends Exception> {

  @NotNull
  E borrow()
      throws B1, B2;

  void close();

  void release(@NotNull final E element);


  interface ThrowingNone<E>
      extends Pool<E, RuntimeException, RuntimeException> {

  }

  interface ThrowingOne<E, B1 extends Exception>
      extends Pool<E, B1, B1> {

  }

  interface ThrowingTwo<E, B1 extends Exception, B2 extends Exception>
      extends Pool<E, B1, B2> {

  }

}
