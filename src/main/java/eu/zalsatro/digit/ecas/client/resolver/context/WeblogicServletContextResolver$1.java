/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.client.resolver.context;

class WeblogicServletContextResolver$1 {}
