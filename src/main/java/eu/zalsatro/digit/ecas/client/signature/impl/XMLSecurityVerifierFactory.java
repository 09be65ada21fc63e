/*
 * Creates signature verifiers for user confirmation and authenticated messages by loading the
 * verifier class through DependencyClassLoader and wrapping it. Each newVerifier call runs
 * VerifierInstantiationAction inside AccessController.doPrivileged and returns a new
 * ThreadContextPushVerifierWrapper around a new delegate. The wrapper passes configuration calls
 * straight to the delegate. Each verify call goes through a small PrivilegedExceptionAction
 * holding the delegate and the message, runs under doPrivileged with a DependencyExceptionAction
 * around it, and then unwraps any checked failure back into the declared exception types.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.configuration.Configuration;
import eu.zalsatro.digit.ecas.client.configuration.UnsupportedConfigurationException;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifier;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidDigestException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.signature.verify.VerifierConfiguration;
import eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory;
import eu.zalsatro.digit.ecas.util.dependencies.DependencyClassLoader;
import eu.zalsatro.digit.ecas.util.dependencies.DependencyExceptionAction;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * The factory class for creating/obtaining {@link Verifier} instances. This factory is responsible
 * for creating {@link Verifier} instances for verification of {@link UserConfirmationMessage} and
 * {@link AuthenticatedMessage} instances.
 *
 */
public final class XMLSecurityVerifierFactory
    implements VerifierFactory {

/**
 * Loads the XMLSecurityVerifier through the dependency class loader and wraps it.
 */
private static class VerifierInstantiationAction
    implements PrivilegedExceptionAction {

    VerifierInstantiationAction() {
        super();
    }

    /**
     * The verifier is created with its no-argument constructor, so newInstance can throw checked
     * exceptions such as InstantiationException or IllegalAccessException, which newVerifier turns
     * into an IllegalStateException.
     */
    public Object run()
        throws Exception {

        return new ThreadContextPushVerifierWrapper(
            (AbstractVerifier)DependencyClassLoader.getInstance()
               .loadClass("eu.zalsatro.digit.ecas.client.signature.impl.dependencies.XMLSecurityVerifier")
               .newInstance());
    }
}

/**
 * Decorates a dependency-loaded AbstractVerifier: the configuration methods forward directly,
 * while both verify methods run the delegate inside doPrivileged and translate
 * PrivilegedActionException back into the verifier's own exception types.
 */
private static class ThreadContextPushVerifierWrapper
    extends AbstractVerifier {

    /**
     * The verifier created by VerifierInstantiationAction; every method of this wrapper forwards
     * to it.
     */
    private final AbstractVerifier verifier;

    ThreadContextPushVerifierWrapper(final AbstractVerifier verifier) {
        super();

        this.verifier = verifier;
    }

    public VerifierConfiguration getVerifierConfiguration() {
        return this.verifier.getVerifierConfiguration();
    }

    public boolean isConfigured() {
        return this.verifier.isConfigured();
    }

    /**
     * No privileged block is used here, so configuration runs in the caller's access control
     * context, unlike the verify methods below.
     */
    public void configure(final Configuration configuration)
        throws UnsupportedConfigurationException {

        this.verifier.configure(configuration);
    }

    public VerifiedUserConfirmationMessage verifySignedUserConfirmationMessage(
        final UserConfirmationMessage signedUserConfirmationMessage)
        throws InvalidCertificateException, InvalidDigestException, InvalidSignatureException,
               VerificationException {

        // The raw PrivilegedExceptionAction returns Object, so the result from
        // VerifySignedUserConfirmationMessageAction is cast back to the verified message type.
        try {
            return (VerifiedUserConfirmationMessage)AccessController.doPrivileged(
                new DependencyExceptionAction(
                    new VerifySignedUserConfirmationMessageAction(this.verifier,
                        signedUserConfirmationMessage)));
        } catch (final PrivilegedActionException pae) {
            // Checked exceptions thrown from run() reach this point wrapped, and getException()
            // gives back the original one.
            final Exception exception = pae.getException();

            // Each of the four declared exception types is rethrown as itself, so callers can
            // still catch it by type.
            if (exception instanceof InvalidCertificateException) {
                throw (InvalidCertificateException)exception;
            } else if (exception instanceof InvalidDigestException) {
                throw (InvalidDigestException)exception;
            } else if (exception instanceof InvalidSignatureException) {
                throw (InvalidSignatureException)exception;
            } else if (exception instanceof VerificationException) {
                throw (VerificationException)exception;
            }

            // Any other checked exception becomes a VerificationException, and if getException()
            // returned null the PrivilegedActionException itself is passed on instead, so a
            // non-null exception is always supplied.
            throw new VerificationException((null == exception) ? pae
                                                                 : exception);
        }
    }

    /**
     * Same flow as verifySignedUserConfirmationMessage, but it uses
     * VerifySignedAuthenticatedMessageAction and casts to VerifiedAuthenticatedMessage.
     */
    public VerifiedAuthenticatedMessage verifySignedAuthenticatedMessage(
        final AuthenticatedMessage signedAuthenticatedMessage)
        throws InvalidCertificateException, InvalidDigestException, InvalidSignatureException,
               VerificationException {

        try {
            return (VerifiedAuthenticatedMessage)AccessController.doPrivileged(
                new DependencyExceptionAction(
                    new VerifySignedAuthenticatedMessageAction(this.verifier,
                        signedAuthenticatedMessage)));
        } catch (final PrivilegedActionException pae) {
            final Exception exception = pae.getException();

            if (exception instanceof InvalidCertificateException) {
                throw (InvalidCertificateException)exception;
            } else if (exception instanceof InvalidDigestException) {
                throw (InvalidDigestException)exception;
            } else if (exception instanceof InvalidSignatureException) {
                throw (InvalidSignatureException)exception;
            } else if (exception instanceof VerificationException) {
                throw (VerificationException)exception;
            }

            throw new VerificationException((null == exception) ? pae
                                                                 : exception);
        }
    }
}//end class ThreadContextPushVerifierWrapper

/**
 * Adapts one verifySignedAuthenticatedMessage call to PrivilegedExceptionAction so it can run
 * under doPrivileged, holding the verifier and message until run() is invoked.
 */
private static class VerifySignedAuthenticatedMessageAction
    implements PrivilegedExceptionAction {

    private final Verifier verifier;
    private final AuthenticatedMessage authenticatedMessage;

    VerifySignedAuthenticatedMessageAction(final Verifier verifier,
        final AuthenticatedMessage authenticatedMessage) {

        super();

        this.verifier = verifier;
        this.authenticatedMessage = authenticatedMessage;
    }

    public Object run()
        throws Exception {

        return this.verifier.verifySignedAuthenticatedMessage(this.authenticatedMessage);
    }
}

/**
 * Counterpart of VerifySignedAuthenticatedMessageAction for user confirmation messages; run()
 * forwards to verifySignedUserConfirmationMessage.
 */
private static class VerifySignedUserConfirmationMessageAction
    implements PrivilegedExceptionAction {

    private final Verifier verifier;
    private final UserConfirmationMessage userConfirmationMessage;

    VerifySignedUserConfirmationMessageAction(final Verifier verifier,
        final UserConfirmationMessage userConfirmationMessage) {

        super();

        this.verifier = verifier;
        this.userConfirmationMessage = userConfirmationMessage;
    }

    public Object run()
        throws Exception {

        return this.verifier.verifySignedUserConfirmationMessage(this.userConfirmationMessage);
    }
}

/**
 * Returns a reference to a {@link Verifier}. Each invocation of this method creates a new
 * {@link Verifier} instance.
 *
 * @return A reference to a {@link Verifier}.
 */
public Verifier getVerifier() {
    // Delegates to newVerifier(), so a loading failure surfaces here as an IllegalStateException.
    return newVerifier();
}

/**
 * The verifier is loaded by its no-argument constructor, so it is given no <code>str</code>.
 *
 * @see eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory#newVerifier(SignatureTypeRegistry)
 */
public Verifier newVerifier(final SignatureTypeRegistry str) {
    return newVerifier();
}

/**
 * @see eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory#newVerifier()
 */
public Verifier newVerifier() {
    try {
        // Class loading and construction run inside doPrivileged, with the instantiation action
        // wrapped in DependencyExceptionAction.
        return (Verifier)AccessController.doPrivileged(
            new DependencyExceptionAction(new VerifierInstantiationAction()));
    } catch (final PrivilegedActionException pae) {
        // The cause only appears in the message text, with no cause object attached, for example
        // "XMLSecurityVerifierFactory: unable to create the XMLSecurityVerifier instance:
        // java.lang.InstantiationException: ..."; a null getException() falls back to the
        // PrivilegedActionException's own text.
        throw new IllegalStateException(
            new StringBuffer()
               .append("XMLSecurityVerifierFactory: unable to create the XMLSecurityVerifier instance: ")
               .append((null == pae.getException()) ? pae
                                                    : pae.getException())
               .toString());
    }
}
}
