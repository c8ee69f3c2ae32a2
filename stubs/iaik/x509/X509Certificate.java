// Stand-in for IAIK's X509Certificate: built, signed and read back with BouncyCastle.
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class X509Certificate {
	
	private BigInteger serialNumber;
	private Name issuerDN, subjectDN;
	private Date notBefore, notAfter;
	private PublicKey publicKey;
	private byte[] encoded;
	
	public X509Certificate() {
	}
	
	//read a DER-encoded certificate
	public X509Certificate(InputStream in) throws IOException {
		// Only the subject, the expiry date and the encoding are kept. The issuer, serial number,
		// start date and public key stay null, whereas IAIK's class decodes the whole certificate.
		X509CertificateHolder holder = new X509CertificateHolder(in.readAllBytes());
		subjectDN = new Name(new X500Principal(holder.getSubject().getEncoded()).getName());
		notAfter = holder.getNotAfter();
		encoded = holder.getEncoded();
	}
	
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
	public void setIssuerDN(Name issuerDN) {
		this.issuerDN = issuerDN;
	}
	public void setSubjectDN(Name subjectDN) {
		this.subjectDN = subjectDN;
	}
	public void setValidNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}
	public void setValidNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
	
	public void sign(AlgorithmID algorithm, PrivateKey issuerKey) throws OperatorCreationException, IOException {
		encoded = new JcaX509v3CertificateBuilder(new X500Principal(issuerDN.toString()), serialNumber, notBefore, notAfter,
				new X500Principal(subjectDN.toString()), publicKey).build(new JcaContentSignerBuilder(algorithm.getName()).build(issuerKey)).getEncoded();
	}
	
	public void writeTo(OutputStream out) throws IOException {
		out.write(encoded);
	}
	
	public Name getSubjectDN() {
		return subjectDN;
	}
	public Date getNotAfter() {
		return notAfter;
	}
}
