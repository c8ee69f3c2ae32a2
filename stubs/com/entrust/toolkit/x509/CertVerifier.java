// Stand-in for the Entrust toolkit's CertVerifier: takes the trusted root and checks no chain.
package com.entrust.toolkit.x509;

import com.entrust.toolkit.x509.policies.ClientSettings;

import iaik.x509.X509Certificate;

public class CertVerifier {
	
	public CertVerifier(X509Certificate rootCert, Object directory, ClientSettings settings) {
	}
}
