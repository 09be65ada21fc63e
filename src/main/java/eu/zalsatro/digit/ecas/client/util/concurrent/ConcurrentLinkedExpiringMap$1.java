/*
 * An empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

class ConcurrentLinkedExpiringMap$1 {
}
