package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * Inner class to implement Singleton
 */
class ClientLog4jFactory$1 {
}
