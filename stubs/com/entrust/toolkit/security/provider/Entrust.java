// Stand-in for the Entrust toolkit's JCA provider: serves "RSA" key pairs from BouncyCastle.
package com.entrust.toolkit.security.provider;

import java.security.Provider;
import java.security.SecureRandom;

public class Entrust extends Provider {
	
	private static final SecureRandom secureRandom = new SecureRandom();
	
	public Entrust() {
		super("Entrust", "1.0", "Stand-in for the Entrust provider, backed by BouncyCastle");
		put("KeyPairGenerator.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi");
	}
	
	public static SecureRandom getDefaultSecureRandomInstance(){
		return secureRandom;
	}
}
