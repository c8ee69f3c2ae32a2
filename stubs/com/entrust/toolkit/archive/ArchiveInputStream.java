// Stand-in for the Entrust toolkit's ArchiveInputStream: reads a DER-encoded CMS SignedData (RFC 5652)
// that holds the document and the signer's certificate, and has BouncyCastle check the signature.
package com.entrust.toolkit.archive;

import com.entrust.toolkit.KeyAndCertificateSource;
import com.entrust.toolkit.exceptions.ArchiveException;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ContentHints;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ArchiveInputStream {
	
	private InputStream document;
	private String includedFileName = "";
	private ArchiveResults archiveResults;
	
	public ArchiveInputStream(KeyAndCertificateSource source, InputStream in) throws ArchiveException {
		try{
			CMSSignedData signedData = new CMSSignedData(in);
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder cert = (X509CertificateHolder)signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
			
			//the file name is the description of a signed content hint, where there is one
			AttributeTable attributes = signer.getSignedAttributes();
			Attribute hint = attributes == null ? null : attributes.get(PKCSObjectIdentifiers.id_aa_contentHint);
			if(hint != null){
				ContentHints hints = ContentHints.getInstance(hint.getAttrValues().getObjectAt(0));
				if(hints.getContentDescriptionUTF8() != null) includedFileName = hints.getContentDescriptionUTF8().getString();
			}
			
			boolean signatureValid;
			try{
				signatureValid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert));
			}catch(CMSException e){
				//digest or signature mismatch
				signatureValid = false;
			}
			
			document = new ByteArrayInputStream((byte[])signedData.getSignedContent().getContent());
			archiveResults = new ArchiveResults(new X509Certificate(new ByteArrayInputStream(cert.getEncoded())), signatureValid);
		}catch(Exception e){
			throw new ArchiveException("File is not a signed archive with its document enclosed.");
		}
	}
	
	public int read(byte[] data) throws IOException {
		return document.read(data);
	}
	
	public int read(byte[] data, int offset, int length) throws IOException {
		return document.read(data, offset, length);
	}
	
	public void close() throws IOException {
		document.close();
	}
	
	public String getIncludedFileName(){
		return includedFileName;
	}
	
	public ArchiveResults getArchiveResults(){
		return archiveResults;
	}
}
