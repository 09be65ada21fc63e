/*
 * Empty package-private class with only a no-argument constructor; it holds no state.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

class WebLogicLoggerFactory$1 {

    WebLogicLoggerFactory$1() {
    }
}
