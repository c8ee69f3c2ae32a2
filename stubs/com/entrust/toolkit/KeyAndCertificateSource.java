// Stand-in for the Entrust toolkit's KeyAndCertificateSource: holds no keys of its own.
package com.entrust.toolkit;

import com.entrust.toolkit.x509.CertVerifier;

public class KeyAndCertificateSource {
	
	public KeyAndCertificateSource(CertVerifier verifier) {
	}
}
