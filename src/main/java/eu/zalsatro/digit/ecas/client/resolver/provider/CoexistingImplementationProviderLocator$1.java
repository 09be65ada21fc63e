/*
 * Declares an empty package-private class with no members in the provider package.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

class CoexistingImplementationProviderLocator$1 {}
