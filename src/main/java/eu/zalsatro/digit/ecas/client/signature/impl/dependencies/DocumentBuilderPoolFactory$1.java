/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

class DocumentBuilderPoolFactory$1 {}
