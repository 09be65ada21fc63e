package eu.zalsatro.digit.ecas.client.util.concurrent.clhm142;

/**
 * An entry that contains a reference to its predecessor and successor entries.
 */
interface Linked<T extends Linked<T>>
{

  /**
   * The type parameter is self-bounded, so implementations link directly to their own type.
   */
  T getPrevious();

  void setPrevious( T prev );

  T getNext();

  void setNext( T next );
}
