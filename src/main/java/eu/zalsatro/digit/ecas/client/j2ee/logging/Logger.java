/*
 * Marks loggers belonging to the j2ee client layer, with every method inherited.
 */
package eu.zalsatro.digit.ecas.client.j2ee.logging;

public interface Logger extends eu.zalsatro.digit.ecas.client.logging.Logger {


}
