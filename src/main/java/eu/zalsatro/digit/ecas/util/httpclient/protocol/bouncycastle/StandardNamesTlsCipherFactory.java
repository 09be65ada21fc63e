/*
 * Extends BouncyCastle's BcTlsCrypto, passing it the given SecureRandom, and renders encryption
 * algorithm codes as JSSE names.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.security.SecureRandom;

final class StandardNamesTlsCipherFactory extends BcTlsCrypto
{

	StandardNamesTlsCipherFactory(final SecureRandom entropySource)
    {
        super(entropySource);
    }
	
    /**
     * Looks the code up through JsseEncryptionAlgorithm.MAPPER. When that returns null, the result
     * is "Unknown: " followed by the code, for example "Unknown: 99".
     */
    protected String formatEncryptionAlgorithm(final int encryptionAlgorithm)
    {
    	final JsseEncryptionAlgorithm jsseEncryptionAlgorithm = JsseEncryptionAlgorithm.MAPPER.fromValue(encryptionAlgorithm);
    	if (null == jsseEncryptionAlgorithm)
    		return "Unknown: " + encryptionAlgorithm;
    	else
    		return jsseEncryptionAlgorithm.getJsseName();
    }

}
