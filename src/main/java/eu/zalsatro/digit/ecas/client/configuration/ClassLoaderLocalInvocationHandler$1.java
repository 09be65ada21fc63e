/*
 * An empty package-private class that declares no members.
 */
package eu.zalsatro.digit.ecas.client.configuration;

class ClassLoaderLocalInvocationHandler$1
{
}
