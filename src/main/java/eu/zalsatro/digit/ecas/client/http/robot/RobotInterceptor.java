package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

/**
 * An object that have access to site content and are able to detect Robot
 * and decide of access granting is also able to intercept any redirection
 * such that Robot can also access to redirection destination ressources.
 *
 */
public interface RobotInterceptor extends RobotDetector, RobotController, RedirectionInterceptor {
}
