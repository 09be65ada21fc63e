/*
 * Declares a package-private class with no fields, methods or constructors of its own.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

class JsonErrorHandler$1 {}
