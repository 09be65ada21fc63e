/*
 * Empty package-private class with only a no-argument constructor; it holds no state.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

class JDKWebLogic9Logger$1 {

    JDKWebLogic9Logger$1() {
    }
}
