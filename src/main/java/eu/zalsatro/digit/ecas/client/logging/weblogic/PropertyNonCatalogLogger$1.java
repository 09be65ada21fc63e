/*
 * Empty package-private class with only a no-argument constructor; it holds no state.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

class PropertyNonCatalogLogger$1 {

    PropertyNonCatalogLogger$1() {
    }
}
