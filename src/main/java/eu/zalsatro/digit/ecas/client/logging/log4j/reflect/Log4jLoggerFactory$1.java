/*
 * Declares an empty package-private class with no members or behaviour.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

class Log4jLoggerFactory$1 {}
