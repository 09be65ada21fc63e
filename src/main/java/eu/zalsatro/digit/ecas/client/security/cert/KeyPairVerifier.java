package eu.zalsatro.digit.ecas.client.security.cert;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies that a public key matches a private key.
 */
public enum KeyPairVerifier {

    /**
     * Enum singleton with no state, so the one instance can be shared between threads.
     */
    INSTANCE;

    /**
     * Verifies we have matching keys in the KeyPair.
     *
     * @return true if the keys match, false if not
     */
    public boolean match( @NotNull final KeyPair keyPair ) {
        CommonUtils.checkNotNull( keyPair, "keyPair" );
        return match( keyPair.getPublic(), keyPair.getPrivate() );
    }

    /**
     * Verifies we have matching keys.
     *
     * @return true if the keys match, false if not
     */
    public boolean match( @NotNull final PublicKey publicKey, @NotNull final PrivateKey privateKey ) {
        CommonUtils.checkNotNull( publicKey, "publicKey" );
        CommonUtils.checkNotNull( privateKey, "privateKey" );

        // Dispatch is on the public key type. A private key of the other family gives false, but a
        // public key that is neither RSA nor EC throws instead of returning false.
        if ( publicKey instanceof RSAPublicKey ) {
            if ( privateKey instanceof RSAPrivateKey ) {
                return matchRSA( (RSAPublicKey) publicKey, (RSAPrivateKey) privateKey );
            } else {
                return false;
            }
        } else if ( publicKey instanceof ECPublicKey ) {
            if ( privateKey instanceof ECPrivateKey ) {
                return matchEC( (ECPublicKey) publicKey, (ECPrivateKey) privateKey );
            } else {
                return false;
            }
        } else {
            throw new IllegalStateException( "Unknown PublicKey type: " + publicKey.getClass().getName() );
        }
    }

    /**
     * Verifies that the certificate public key matches the private key.
     *
     * @param certificate the certificate holding the public key
     * @param privateKey  the private key
     *
     * @return true if the keys match
     */
    public boolean match( @NotNull final Certificate certificate, @NotNull final Key privateKey ) {
        // A non-private key (for example a secret key) throws rather than counting as a mismatch.
        if ( !( privateKey instanceof PrivateKey ) ) {
            throw new IllegalArgumentException( "\"privateKey\" must be an instance of java.security.PrivateKey" );
        }

        return match( certificate.getPublicKey(), (PrivateKey) privateKey );
    }

    /**
     * Verify a ECC public key with a private key.
     */
    public boolean matchEC( @NotNull final ECPublicKey publicKey, @NotNull final ECPrivateKey privateKey ) {
        final ECParameterSpec publicKeySpec = publicKey.getParams();
        final ECParameterSpec privateKeySpec = privateKey.getParams();

        // Parameter objects compare by identity only, so their values are compared by the curve
        // details below instead. A private key without parameters cannot match.
        if ( privateKeySpec == null ) {
            // The two keys are on different EC params
            return false;
        }

        final EllipticCurve skCurve = privateKeySpec.getCurve();
        final EllipticCurve pkCurve = publicKeySpec.getCurve();
        final ECField skField = skCurve.getField();
        final ECField pkField = pkCurve.getField();
        final BigInteger skA = skCurve.getA();
        final BigInteger skB = skCurve.getB();

        // Cofactor, order and generator must agree. The curves must be equal, or else share a, b
        // and field size.
        if ( ( publicKeySpec.getCofactor() != privateKeySpec.getCofactor() ) ||
             ( !publicKeySpec.getOrder().equals( privateKeySpec.getOrder() ) ) ||
             ( !publicKeySpec.getGenerator().equals( privateKeySpec.getGenerator() ) ) ) {

            // The two keys are not from on the same (or equivalent) curves
            return false;
        } else if ( ( !pkCurve.equals( skCurve ) ) &&
                    ( ( !pkCurve.getA().equals( skA ) ) || ( !pkCurve.getB().equals( skB ) ) ||
                      ( skField.getFieldSize() != pkField.getFieldSize() ) ) ) {

            // The two keys are not from on the same (or equivalent) curves
            return false;
        }

        // Proof by use: sign fixed bytes with the private key and verify them with the public key.
        // NONEwithECDSA signs the raw bytes without hashing them first.
        try {
            final byte[] data = new byte[] { 1, 2, 3, 4 };

            final Signature signature = Signature.getInstance( "NONEwithECDSA" );
            signature.initSign( privateKey );
            signature.update( data );

            final byte[] signatureBytes = signature.sign();

            final Signature verifier = Signature.getInstance( "NONEwithECDSA" );
            verifier.initVerify( publicKey );
            verifier.update( data );

            return verifier.verify( signatureBytes );
        } catch ( NoSuchAlgorithmException nsae ) {
            // Without ECDSA support no answer can be given, so this throws instead of returning
            // false.
            throw new IllegalStateException( "Unable to verify EC KeyPair matching: " + nsae, nsae );
        } catch ( InvalidKeyException e ) {
            // A key that the provider rejects, or that fails while signing, counts as a mismatch.
            return false;
        } catch ( SignatureException e ) {
            return false;
        }
    }

    /**
     * Verify a RSA key matches a public.
     */
    public boolean matchRSA( @NotNull final RSAPublicKey rsaPublicKey, @NotNull final RSAPrivateKey rsaPrivateKey ) {
        // Moduli must match. Then e*d-1 is a multiple of the group order, so 2^(e*d-1) mod n is 1.
        // Example: n=33, e=3, d=7 gives 2^20 mod 33 = 1.
        return rsaPublicKey.getModulus().equals( rsaPrivateKey.getModulus() ) &&
               BigInteger.valueOf( 2 ).modPow(
                       rsaPublicKey.getPublicExponent().multiply( rsaPrivateKey.getPrivateExponent() ).subtract(
                               BigInteger.ONE ),
                       rsaPublicKey.getModulus() ).equals( BigInteger.ONE );
    }
}
