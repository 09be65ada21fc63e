package eu.zalsatro.digit.ecas.client.session;

/**
 * SessionMascarade is to be lightweight replacement of {@link HttpSession}.
 */
public interface SessionMascarade {
}
