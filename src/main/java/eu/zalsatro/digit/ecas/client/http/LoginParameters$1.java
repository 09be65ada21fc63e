/*
 * Declares an empty class, visible only within its package, without members.
 */
package eu.zalsatro.digit.ecas.client.http;

class LoginParameters$1
  {
  }
