/*
 * Empty package-private class with only a no-argument constructor; it holds no state.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

class WebLogic9Logger$1 {

    WebLogic9Logger$1() {
    }
}
