/*
 * Checks KeyPairVerifier.match on P-256 keys whose public key is decoded by BouncyCastle while the
 * private key comes from the default provider, so the two keys have different implementation
 * classes. A matching pair must be accepted and an unrelated private key refused.
 */
package eu.zalsatro.digit.ecas.client.security.cert;

import static org.junit.Assert.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/**
 * The check that a certificate's public key belongs to a private key (ScriptClient's key store check).
 */
public class KeyPairVerifierTest {

	@Test
	public void anEcPublicKeyDecodedByAnotherProviderMatchesItsPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair pair = generator.generateKeyPair();
		// Decoding the X.509 encoding through BouncyCastle gives the same key value in another
		// provider's class, so match has to compare key values rather than provider objects.
		PublicKey decoded = KeyFactory.getInstance("EC", new BouncyCastleProvider())
				.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
		assertTrue(KeyPairVerifier.INSTANCE.match(decoded, pair.getPrivate()));
		// A second generated pair on the same curve supplies a private key that must not match.
		assertFalse(KeyPairVerifier.INSTANCE.match(decoded, generator.generateKeyPair().getPrivate()));
	}
}
