package eu.zalsatro.digit.ecas.client.util.concurrent;

/**
 * A link in a doubly-linked list.
 */
interface Linked<T extends Linked<T>> {
  /**
   * T is the implementing node type, so links never cross node types.
   */
  T getPrevious();
  void setPrevious(T previous);

  T getNext();
  void setNext(T next);
}
