package eu.zalsatro.digit.ecas.client.signature;

import org.w3c.dom.Document;

/**
 * Interface representing something that is based on a document (e.g.: a message, a
 * transaction, etc).
 */
public interface DocumentBased {

  /**
   * Gets the authenticated document.
   *
   * @return the authenticated document.
   */
  Document getDocument();

}
