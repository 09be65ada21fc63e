package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * Inner class to implement Singleton
 */
class Log4jLoggerFactory$1 {
}
