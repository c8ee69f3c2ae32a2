// Stand-in for the Entrust toolkit's ArchiveResults: the signer of an archive and whether its signature holds.
package com.entrust.toolkit.archive;

import iaik.x509.X509Certificate;

public class ArchiveResults {
	
	private X509Certificate signerCert;
	private boolean signatureValid;
	
	ArchiveResults(X509Certificate signerCert, boolean signatureValid) {
		this.signerCert = signerCert;
		this.signatureValid = signatureValid;
	}
	
	public X509Certificate getOriginatorVerificationCertificate(){
		return signerCert;
	}
	
	public boolean isSignatureValid(){
		return signatureValid;
	}
}
