/*
 * Exercises NCrypto's extraction of signed archives in two ways: as a separate process through
 * NCryptoProgram's command line and the text it prints, and in-process through NCrypto.Extract.
 * Before each test, writeConfig rewrites the shared Nconfig.ini so that logs and the library
 * folder point at that test's own temporary folders. The archives are built here as CMS
 * SignedData, and each one carries the name to extract as a signed content hint. The tests check
 * the printed "name;signer;" line, the extracted bytes, the overwrite modes, tampered and
 * unreadable input, the root certificate kept in libDir and its renewal, and startup without the
 * settings file.
 */
package com.Normelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.ess.ContentHints;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NCryptoTest {
	
	/**
	 * Compared verbatim with what the program prints as the signer, so its attribute order and
	 * spelling must match that output exactly.
	 */
	static final String SIGNER = "CN=Test Signer,O=Normelia,C=SG";
	/**
	 * The enclosed document. Extracted files are compared byte for byte with it, and the tampering
	 * test looks for "Quarterly" in the encoded archive.
	 */
	static final byte[] DOCUMENT = "Quarterly report".getBytes(StandardCharsets.UTF_8);
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * These fields are set anew for each test by writeConfig. ini is one fixed path shared by all
	 * tests, and keepsRootCertificateAndRenewsItNearExpiry deletes it, which is why it is
	 * rewritten before every test.
	 */
	File logDir, libDir, tempDir, outDir, ini;
	
	//write %SystemRoot%\System32\Nconfig.ini (surefire sets SystemRoot) with this test's own folders
	@Before
	public void writeConfig() throws Exception {
		logDir = tmp.newFolder("log");
		libDir = tmp.newFolder("lib");
		tempDir = tmp.newFolder("temp");
		outDir = tmp.newFolder("out");
		ini = new File(System.getenv("SystemRoot") + "\\System32\\Nconfig.ini");
		// libDir gets a trailing slash. keepsRootCertificateAndRenewsItNearExpiry expects the root
		// certificate inside libDir and exactly one log file under logDir\java.
		Files.writeString(ini.toPath(), "logLocation=" + logDir + "\nV3JavaPath=" + libDir + "/\n");
	}
	
	/**
	 * Self-signed: the issuer and the subject are the same name, the serial number is 1, and the
	 * certificate is valid from now until notAfter.
	 */
	static X509CertificateHolder certificate(KeyPair keys, String dn, Date notAfter) throws Exception {
		X500Principal name = new X500Principal(dn);
		return new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), notAfter, name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
	}
	
	//a CMS SignedData holding DOCUMENT, signed by SIGNER, whose content hint names it
	byte[] signedArchive(String name) throws Exception {
		// A new RSA key pair for every archive, so no two archives share a signer key.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// 86400000 ms is 24 hours, so the signer certificate is valid for one day.
		X509CertificateHolder cert = certificate(keys, SIGNER, new Date(System.currentTimeMillis() + 86400000L));
		AttributeTable hint = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_contentHint,
				new DERSet(new ContentHints(CMSObjectIdentifiers.data, new DERUTF8String(name)))));
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// Putting the hint in the signed attributes means the name is covered by the signature
		// along with the content digest.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(hint))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
		// The signer's certificate is embedded so that a reader can find it by the signer ID
		// without any outside store.
		generator.addCertificate(cert);
		// true encapsulates DOCUMENT inside the SignedData, so the archive carries the document
		// itself.
		return generator.generate(new CMSProcessableByteArray(DOCUMENT), true).getEncoded();
	}
	
	File file(String name, byte[] content) throws Exception {
		// Files are placed under the temporary root, so "out/report.pdf" lands inside outDir,
		// which is tmp/out.
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), content);
		return file;
	}
	
	//runs NCryptoProgram as a user does and gives back what it prints
	String run(String... args) throws Exception {
		// A fresh JVM with this test's classpath. Its java.io.tmpdir is pointed at tempDir so that
		// extractsFromZippedArchive can check the folder is left empty.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.io.tmpdir=" + tempDir, "-cp", System.getProperty("java.class.path"), "com.Normelia.NCryptoProgram"));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so error text comes back in the same returned string.
		// Reading all of it before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}
	
	@Test
	public void extractsDocumentAndPrintsSigner() throws Exception {
		File signed = file("signed.pdf.ent", signedArchive("report.pdf"));
		
		// A verified archive prints the content-hint name, then the signer's name, each followed
		// by ";".
		assertEquals("report.pdf;" + SIGNER + ";\n", run("1", signed.getPath(), outDir.getPath()));
		assertArrayEquals(DOCUMENT, Files.readAllBytes(new File(outDir, "report.pdf").toPath()));
		//0 extracts as well, and a name with folders in it is written into the output folder only
		File nested = file("nested.pdf.ent", signedArchive("../nested.pdf"));
		assertEquals("nested.pdf;" + SIGNER + ";\n", run("0", nested.getPath(), outDir.getPath()));
		assertArrayEquals(DOCUMENT, Files.readAllBytes(new File(outDir, "nested.pdf").toPath()));
	}
	
	@Test
	public void extractsFromZippedArchive() throws Exception {
		File zip = new File(tmp.getRoot(), "report.zip");
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))){
			out.putNextEntry(new ZipEntry("signed.pdf.ent"));
			out.write(signedArchive("report.pdf"));
		}
		
		// The zip holds a single entry, the signed archive, and the expected output is the same as
		// for the bare archive.
		assertEquals("report.pdf;" + SIGNER + ";\n", run("1", zip.getPath(), outDir.getPath()));
		assertArrayEquals(DOCUMENT, Files.readAllBytes(new File(outDir, "report.pdf").toPath()));
		// Zero files in tempDir: whatever the program unpacks there from the zip must be gone when
		// it exits.
		assertEquals(0, tempDir.list().length);
	}
	
	@Test
	public void printsUsageWithFewerThanThreeArguments() throws Exception {
		// The usage text is matched as printed, misspelling included.
		assertTrue(run("1").startsWith("The Minimum number of argumnents is 3."));
	}
	
	@Test
	public void tamperedDocumentFailsVerification() throws Exception {
		byte[] archive = signedArchive("report.pdf");
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of "Quarterly"
		// in the encoding. XOR with 1 flips the low bit of 'Q', so the content no longer matches
		// its signed digest.
		archive[new String(archive, StandardCharsets.ISO_8859_1).indexOf("Quarterly")] ^= 1;
		File signed = file("signed.pdf.ent", archive);
		
		// The name is still printed because the content hint is read even when verification fails.
		assertEquals("report.pdf;(-3991) Digital signature verification failed.;\n", run("1", signed.getPath(), outDir.getPath()));
	}
	
	@Test
	public void rejectsWhatIsNotASignedArchive() throws Exception {
		File text = file("notes.txt.ent", "just text".getBytes(StandardCharsets.UTF_8));
		File empty = file("empty.pdf.ent", new byte[0]);
		
		// Input that is not a parsable signed archive, including an empty file, gets a single
		// space where the name would be.
		assertEquals(" ;Error processing V3 Signature, File is not a signed archive with its document enclosed.\n", run("1", text.getPath(), outDir.getPath()));
		assertEquals(" ;Error processing V3 Signature, File is not a signed archive with its document enclosed.\n", run("1", empty.getPath(), outDir.getPath()));
		// A path that does not exist gives a different message from unparsable content.
		assertEquals(" ;Unable to read input file.\n", run("1", new File(tmp.getRoot(), "missing.pdf.ent").getPath(), outDir.getPath()));
	}
	
	@Test
	public void extractReplacesOrKeepsAnExistingFile() throws Exception {
		String path = file("signed.pdf.ent", signedArchive("report.pdf")).getPath();
		// The same archive is given twice, so the two info strings Extract returns, one per input,
		// must be equal.
		String[] signed = {path, path};
		// Pre-existing content at outDir/report.pdf. Mode 0 must replace it with DOCUMENT, and
		// mode 1 must refuse to overwrite it.
		File existing = file("out/report.pdf", "older".getBytes(StandardCharsets.UTF_8));
		
		String[] info = new NCrypto().Extract(signed, outDir.getPath(), 0);
		// Expected form: name, signer count, "[V3]" with the signer, then a timestamp such as two
		// digits, a three-letter month, four digits and hh:mm:ss.
		assertTrue(info[0], info[0].matches(Pattern.quote("Orig. File Name = report.pdf ; Total No. of signers = 1 ; Signer Name = [V3] " + SIGNER + ", ")
				+ "\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} ; "));
		assertArrayEquals(new String[]{info[0], info[0]}, info);
		assertArrayEquals(DOCUMENT, Files.readAllBytes(existing.toPath()));
		try{
			new NCrypto().Extract(signed, outDir.getPath(), 1);
			fail("overwrote an existing file");
		}catch(NormeliaException e){
			assertTrue(e.getMessage(), e.getMessage().endsWith("File already exists at specified path and overwriting has been disabled (set to 1)."));
		}
		//a folder of that name can't be replaced: that is an error, not an extracted file
		existing.delete();
		existing.mkdir();
		// With a file inside it, the folder is not empty, so it cannot simply be deleted and
		// replaced by the extracted file.
		file("out/report.pdf/kept.txt", DOCUMENT);
		try{
			new NCrypto().Extract(signed, outDir.getPath(), 0);
			fail("reported a file that was never written");
		}catch(NormeliaException e){
			assertTrue(e.getMessage(), e.getMessage().endsWith("Unable to write the extracted file to the output folder."));
		}
	}
	
	@Test
	public void keepsRootCertificateAndRenewsItNearExpiry() throws Exception {
		String[] signed = {file("signed.pdf.ent", signedArchive("report.pdf")).getPath()};
		// The root certificate file is named after a lowercase distinguished name and does not
		// exist until the first Extract creates it.
		File rootCert = new File(libDir, "cn=sample-app,o=sample-org,c=sg.cer");
		
		new NCrypto().Extract(signed, outDir.getPath(), 0);
		assertTrue(rootCert.exists());
		assertEquals(1, new File(logDir + "\\java").list().length);
		
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// This replaces the kept root with one that expires in 10 days. The following Extract must
		// write a new one, and the test only requires that the new expiry lies more than 31 days
		// ahead.
		Files.write(rootCert.toPath(), certificate(keys, "CN=sample-app,O=sample-org,C=sg", new Date(System.currentTimeMillis() + 10 * 86400000L)).getEncoded());
		new NCrypto().Extract(signed, outDir.getPath(), 0);
		try(FileInputStream in = new FileInputStream(rootCert)){
			assertTrue(new X509CertificateHolder(in.readAllBytes()).getNotAfter().after(new Date(System.currentTimeMillis() + 31 * 86400000L)));
		}
		//without its settings NCrypto says so to its caller, which goes on running
		ini.delete();
		try{
			new NCrypto();
			fail("started without its settings");
		}catch(NormeliaException e){
			// The exact message, including its missing space, is what the caller receives.
			assertEquals("Unable to createLog File.", e.getMessage());
		}
	}
}
