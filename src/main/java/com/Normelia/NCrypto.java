/*
 * Extracts signed content from ENT signature archives, which may be wrapped in a ZIP, and reports
 * signer details for each input. Extract drives the flow: it sniffs each file's first line, runs
 * unzip on a ZIP, then calls extractEnt. extractEnt verifies the archive through a stream anchored
 * on a stored or newly generated self-signed certificate and writes the content to a temp file,
 * which Extract moves into the output folder. The constructor must run first, because it fills
 * logLocation and libLocation from an ini file. Failures surface as NormeliaException after temp
 * and already-extracted files are deleted.
 */
package com.Normelia;

import com.entrust.toolkit.KeyAndCertificateSource;
import com.entrust.toolkit.archive.ArchiveInputStream;
import com.entrust.toolkit.archive.ArchiveResults;
import com.entrust.toolkit.exceptions.ArchiveException;
import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.x509.CertVerifier;
import com.entrust.toolkit.x509.policies.ClientSettings;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NCrypto {
	
	/**
	 * Both stay empty until the constructor fills them. libLocation is joined directly to
	 * certificate file names, with no separator inserted.
	 */
	private String logLocation="", libLocation="";
	boolean iniFound = true;
	/**
	 * Only the value 1 enables log and logdetail, and nothing in this class changes it.
	 */
	private int log=1;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	
	/**
	 * Chunk size used when draining archive streams in extractEnt.
	 */
	final int BUFFER_SIZE = 20480;
	
	
	/**
	 * Reads %SystemRoot%\System32\Nconfig.ini. Any line containing a key's text, in any case, sets
	 * that value to the text after its first '=', with further '=' removed and the result trimmed.
	 * For example, "LogLocation = C:\logs" gives C:\logs. A later matching line overrides an
	 * earlier one.
	 */
	public NCrypto() throws NormeliaException {
		try{
			FileInputStream fstream = new FileInputStream(System.getenv("SystemRoot")+"\\System32\\Nconfig.ini");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while((strLine=br.readLine())!=null){
				if(strLine.toUpperCase().contains("logLocation".toUpperCase())){
					logLocation = strLine.substring(strLine.indexOf("=")).replace("=", "").trim();						
				}
				if(strLine.toUpperCase().contains("V3JavaPath".toUpperCase())){
					libLocation = strLine.substring(strLine.indexOf("=")).replace("=", "").trim();
				}
			}		
			
			// The log folder is the configured path plus \java, created with its parents if
			// absent. With no logLocation line the folder is just \java.
			logLocation+="\\java";
			File logDir = new File(logLocation);
			if(!logDir.exists()) logDir.mkdirs();				
				
		}catch(Exception e){
			NormeliaException ex = new NormeliaException("Unable to createLog File.");
			throw ex;
		}
	}
	
	/**
	 * Generates a 2048-bit RSA key pair with the Entrust provider and signs a certificate with its
	 * own private key. It writes the certificate to libLocation followed by the subject DN text
	 * and .cer. Exceptions are printed and swallowed.
	 */
	private void genCertificate(){
		try 
		{
			Initializer.getInstance().setProviders();
	        KeyPairGenerator keyPairGen =
	            KeyPairGenerator.getInstance("RSA", "Entrust");
	        keyPairGen.initialize(2048);
	        KeyPair keyPair = keyPairGen.generateKeyPair();
			
			X509Certificate rootCert = new X509Certificate();
	        
	        rootCert.setSerialNumber(BigInteger.valueOf(Entrust.getDefaultSecureRandomInstance().nextLong()));
	        rootCert.setIssuerDN(new Name("cn=sample-ca,o=sample-org,c=sg"));
	        rootCert.setSubjectDN(new Name("cn=sample-app,o=sample-org,c=sg"));
	        // Validity runs from one day ago to 365000 days ahead. extractEnt regenerates the
	        // certificate once 30 or fewer whole days remain.
	        rootCert.setValidNotBefore(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
	        rootCert.setValidNotAfter(new Date(System.currentTimeMillis() + 365000L * 24 * 60 * 60 * 1000));
	
	        //Set the public key
	        rootCert.setPublicKey(keyPair.getPublic());
	        rootCert.sign(AlgorithmID.sha1WithRSAEncryption, keyPair.getPrivate());
	        
	        FileOutputStream fos1 = new FileOutputStream(new String(libLocation+rootCert.getSubjectDN().toString()+".cer"));
	        rootCert.writeTo(fos1);
	        fos1.close();
	
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Generates the same way as genCertificate but also returns the certificate for immediate use.
	 * If an exception occurs it is printed, and whatever rootCert holds at that point is returned.
	 */
	private X509Certificate genCertificate2(){
		X509Certificate rootCert = null;
		try {
	        Initializer.getInstance().setProviders();
	        KeyPairGenerator keyPairGen =
	            KeyPairGenerator.getInstance("RSA", "Entrust");
	        keyPairGen.initialize(2048);
	        KeyPair keyPair = keyPairGen.generateKeyPair();
			
			rootCert = new X509Certificate();
	        rootCert.setSerialNumber(BigInteger.valueOf(Entrust.getDefaultSecureRandomInstance().nextLong()));
	        rootCert.setIssuerDN(new Name("cn=sample-ca,o=sample-org,c=sg"));
	        rootCert.setSubjectDN(new Name("cn=sample-app,o=sample-org,c=sg"));
	        rootCert.setValidNotBefore(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
	        rootCert.setValidNotAfter(new Date(System.currentTimeMillis() + 365000L * 24 * 60 * 60 * 1000));
	
	        //Set the public key
	        rootCert.setPublicKey(keyPair.getPublic());
	        rootCert.sign(AlgorithmID.sha1WithRSAEncryption, keyPair.getPrivate());
	        
	        //Save the certificate to a file.
	        FileOutputStream fos1 = new FileOutputStream(new String(libLocation+rootCert.getSubjectDN().toString()+".cer"));
	        rootCert.writeTo(fos1);
	        fos1.close();
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return rootCert;
	}
	
	/**
	 * Before each message it re-points the static Logger at NCrypto<dd-MM-yyyy>.log under
	 * logLocation, so each entry lands in the file for the day it is written.
	 */
	private void logdetail(String message){
		if(log==1){
			try{
				DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				Date date = new Date();
				String logdate = dateFormat.format(date);
				Logger.logIntialize(logLocation+"/NCrypto"+logdate+".log");
				Logger.Log(message);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same behaviour as logdetail. Extract uses it for its error messages.
	 */
	private void log(String message){
		if(log==1){
			try{
				DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				Date date = new Date();
				String logdate = dateFormat.format(date);
				Logger.logIntialize(logLocation+"/NCrypto"+logdate+".log");
				Logger.Log(message);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes each listed path that still exists. The first exception silently stops the loop.
	 */
	private void cleanUpFiles(ArrayList<String> outputFiles){
		if(outputFiles.size()>0){
			try{
				for(int count=0;count<outputFiles.size();count++){
					String fileToDelete = outputFiles.get(count);
					File delFile = new File(fileToDelete);
					if(delFile.exists()) delFile.delete();					
				}								
			}catch(Exception e){
				//Do nothing.
			}
		}
	}
	
	/**
	 * Each branch reads the archive twice. The first pass drains the stream, so the embedded name
	 * and ArchiveResults are queried after a full read. The second pass copies the content into a
	 * temp file. mode affects the temp file's extension and whether it is written at all; Extract
	 * always passes 1.
	 */
	private EntInfo extractEnt(String inputFile, String originalFile, int mode) throws NormeliaException{
		//original ent file is input to this function from where digitally signed document is to be extracted
		String dn = new String(""); //used to store the digital identity of the signer
		String filename = new String(""); // used to store the name of the digitally signed document extracted from original ent file
		String tempFile =  new String(""); //used to create a temporary output file which is the digitally signed document extracted from ent file
		String ext = new String(""); //used to store extension of digitally signed document
		
		try 
		{
			File file = new File(libLocation+ "cn=sample-app,o=sample-org,c=sg.cer");

			if (file.exists()) {
				long currentTime = System.currentTimeMillis();
			    Date d1 = new Date(currentTime);
			     
			    FileInputStream fis = new FileInputStream(file);
			    X509Certificate rootCert = new X509Certificate(fis);
			    Date d2 = rootCert.getNotAfter();
			    // Whole days left, rounded down: 30.9 days gives 30 and triggers regeneration.
			    long days =(d2.getTime() - d1.getTime())/ (1000*60*60*24);
				// The file is replaced for later calls, while this call keeps the rootCert already
				// loaded from it.
				if (days <= 30) {
			    	file.delete();
			    	genCertificate();
			    }
			    
				KeyAndCertificateSource kcs = new KeyAndCertificateSource(new CertVerifier(rootCert, null, new ClientSettings()));
				
				FileInputStream fileStream = new FileInputStream(inputFile);	
			
				ArchiveInputStream archiveInputStream = new ArchiveInputStream(kcs,fileStream);
		       
				byte[]  archiveData = new byte[BUFFER_SIZE];
		        
				for(int archiveBytesRead = archiveInputStream.read(archiveData);archiveBytesRead != -1;archiveBytesRead = archiveInputStream.read(archiveData));		          
				
				fis.close();
				fileStream.close();
				archiveInputStream.close();
				
				String fullFileName = archiveInputStream.getIncludedFileName();
				
				logdetail("fullFileName: "+fullFileName);	
				
				// Fallback name taken from originalFile: the part after the last backslash, cut at
				// its second dot, or at the first dot if there is only one. For example,
				// C:\in\report.pdf.ent gives report.pdf and doc.ent gives doc.
				String tempfname = originalFile.substring(originalFile.lastIndexOf("\\")+1, originalFile.length());
				int tmpPos = tempfname.indexOf(".", tempfname.indexOf(".")+1);
				if (tmpPos < 0)
					tmpPos = tempfname.indexOf(".");
				tempfname = tempfname.substring(0, tmpPos);
				
				// Keeps only the last segment of the embedded name, treating / and \ alike.
				// replace keeps the string length, so the index fits the unchanged string:
				// docs/a.txt gives a.txt.
				filename = fullFileName.substring(fullFileName.replace("/", "\\").lastIndexOf("\\")+1, fullFileName.length());
				
				logdetail("filename: "+filename);
				
				ArchiveResults archiveResults = archiveInputStream.getArchiveResults();
				
				if(filename.lastIndexOf(".") < 0) filename = tempfname;
				
				dn = archiveResults.getOriginatorVerificationCertificate().getSubjectDN().toString();
				
				// An invalid signature replaces the DN with error text instead of throwing, so
				// Extract still moves the content and shows that text in its signer string.
				if(!archiveResults.isSignatureValid()) dn = "(-3991) Digital signature verification failed.";
				
				logdetail("DN: "+dn);
				
				try
		        {
					// With mode 0 the temp file takes the content's extension unless the name ends
					// in .ent or .zip. With any other mode, ext stays empty.
					if (mode == 0){
						if (!(filename.toUpperCase().endsWith(".ENT") || filename.toUpperCase().endsWith(".ZIP")))
							ext = filename.substring(filename.lastIndexOf("."), filename.length());
					}
					tempFile = File.createTempFile("ent", ext).getPath();					
					logdetail("Writing temp file: "+tempFile);
					
					fileStream = new FileInputStream(inputFile);	
					
					archiveInputStream = new ArchiveInputStream(kcs,fileStream);
			       
					archiveData = new byte[BUFFER_SIZE];
					int archiveBytesRead = 0;
					
					FileOutputStream fos = new FileOutputStream(tempFile);	
			           
					while(true){
			               
						archiveBytesRead = archiveInputStream.read(archiveData);
			
						if(archiveBytesRead == -1) break;
						fos.write(archiveData, 0, archiveBytesRead);
					}
					fos.close();
					fileStream.close();
					archiveInputStream.close();
		        }
				catch(IOException e){
					NormeliaException ex = new NormeliaException("Error writing data from input file to temporary file");
					throw ex;
				}
		
			}
			else {
				// With no stored certificate, one is generated and saved for the next call, and
				// this call verifies with it directly.
				X509Certificate rootCert = genCertificate2();
				
				KeyAndCertificateSource kcs = new KeyAndCertificateSource(new CertVerifier(rootCert, null, new ClientSettings()));
				
				FileInputStream fileStream = new FileInputStream(inputFile);	
				ArchiveInputStream archiveInputStream = new ArchiveInputStream(kcs,fileStream);
		        
				byte[]  archiveData = new byte[BUFFER_SIZE];
				for(int archiveBytesRead = archiveInputStream.read(archiveData);archiveBytesRead != -1;archiveBytesRead = archiveInputStream.read(archiveData));
				
		        
				fileStream.close();
				archiveInputStream.close();
				
				String fullFileName = archiveInputStream.getIncludedFileName();
				
				logdetail("fullFileName: "+fullFileName);
				
				String tempfname = originalFile.substring(originalFile.lastIndexOf("\\")+1, originalFile.length());
				int tmpPos = tempfname.indexOf(".", tempfname.indexOf(".")+1);
				if (tmpPos < 0)
					tmpPos = tempfname.indexOf(".");
				tempfname = tempfname.substring(0, tmpPos);
				
				filename = fullFileName.substring(fullFileName.replace("/", "\\").lastIndexOf("\\")+1, fullFileName.length());
				
				logdetail("filename: "+filename);
				
				ArchiveResults archiveResults = archiveInputStream.getArchiveResults();
				
				if(filename.lastIndexOf(".") < 0) filename = tempfname;
				
				dn = archiveResults.getOriginatorVerificationCertificate().getSubjectDN().toString();
				
				if(!archiveResults.isSignatureValid()) dn = "(-3991) Digital signature verification failed.";
				
				logdetail("DN: "+dn);
				
				try
		        {
					// Unlike the first branch, the temp file is written only for a non-zero mode
					// or an .ent/.zip name, and it always takes the name's extension. Otherwise
					// tempFile stays empty.
					if (mode != 0 || filename.toUpperCase().endsWith(".ENT") || filename.toUpperCase().endsWith(".ZIP")){
						ext = filename.substring(filename.lastIndexOf("."), filename.length());					
						tempFile = File.createTempFile("ent", ext).getPath();					
						logdetail("Writing temp file: "+tempFile);
						
						fileStream = new FileInputStream(inputFile);	
						
						archiveInputStream = new ArchiveInputStream(kcs,fileStream);
				       
						archiveData = new byte[BUFFER_SIZE];
						int archiveBytesRead = 0;
						
						FileOutputStream fos = new FileOutputStream(tempFile);	
				           
						while(true){
				               
							archiveBytesRead = archiveInputStream.read(archiveData, 0, BUFFER_SIZE);
				
							if(archiveBytesRead == -1) break;
							fos.write(archiveData, 0, archiveBytesRead);
						}	
					
						fos.close();
						fileStream.close();
						archiveInputStream.close();
					}
		        } catch(IOException e){
					NormeliaException ex = new NormeliaException("Error writing data from input file to temporary file");
					throw ex;
				}
			}
		}
		catch(FileNotFoundException e) {
			// This handler comes before the IOException one because FileNotFoundException is a
			// subclass of IOException.
			NormeliaException ex = new NormeliaException("Input files does not exist.");
			throw ex;	
		}
		catch(ArchiveException e){	
			NormeliaException ex = new NormeliaException("Error processing V3 Signature, "+e.getMessage());
			throw ex;
		}
		catch(IOException e){
			NormeliaException ex = new NormeliaException("Unable to read V3 Signature file, "+e.getMessage());
			throw ex;
		}
		catch(Exception e){
			if(e.getMessage()!=null){
				// This one message counts as completion. The values gathered so far, possibly
				// still empty, are returned with the file time as signing time, and the final log
				// lines are skipped.
				if (e.getMessage().startsWith("'length' cannot be less than zero")){
					String v3SigningTime = timeFormat.format(new Date(new File(inputFile).lastModified()));
					EntInfo entInfo = new EntInfo(dn, filename, tempFile, v3SigningTime);
					return entInfo;	
				}
				else {
					NormeliaException ex = new NormeliaException(e.getMessage());
					throw ex;
				}
			}
			else {
				NormeliaException ex = new NormeliaException(e.getMessage());
				throw ex;
			}
		}	
		
		//Signing Time
		String v3SigningTime = timeFormat.format(new Date(new File(inputFile).lastModified()));					
		// The signing time is the input file's last-modified time, not a value from the signature.
		// For a zipped input that file is the temp file unzip wrote.
		logdetail("Signing Time: "+v3SigningTime);
		logdetail("End of Execution for ExtractEnt.");
		
		// return entinformation - dn, filename, tempfile (temp output file containing the extracted signed document), signingTime
		EntInfo entInfo = new EntInfo(dn, filename, tempFile, v3SigningTime);
		
		return entInfo;	
	}

	/**
	 * Looks only at the first entry. If its name ends in .ent, in any case, the entry is copied to
	 * a temp file that becomes outputFile; otherwise outputFile stays empty. signingTime gets the
	 * entry's time only when the archive holds exactly one entry. An empty archive returns name
	 * Data with empty fields.
	 */
	private EntInfo unzip(String inputFile) throws NormeliaException{
		String file = new String(""); //temporary variable used to store name of file read from zip entry
		String tempOutput= new String(""); //temporary location of output file
		String ext = new String(""); //used to store extension of file from input zip entry		
		EntInfo zipInfo = new EntInfo(); //retrieved from input file, information about file from input zip entry
		
		try{
				FileInputStream fileStream = new FileInputStream(inputFile);	
				ZipInputStream zip = new ZipInputStream(fileStream); //zip input stream is created from original file
				ZipEntry fileEntry;  //zip entry read from zip input stream
				int len=0; //used to find length of file read from zip entry
				byte[] data; //used to store data read from zip entry		
				if ((fileEntry = zip.getNextEntry()) != null)
				{
					file = fileEntry.getName();
					if (file.toLowerCase().endsWith(".ent")){
						ext = file.substring(file.lastIndexOf("."), file.length());
						tempOutput = File.createTempFile("ent", ext).getPath();
						data  = new byte[10000];			
						//Read the contents of current zip entry
						len=0;
						FileOutputStream unzippedFile = new FileOutputStream(tempOutput);
						// Stops at the end of the current entry, where read returns -1.
						while ((len = zip.read(data))>0)
						{
							unzippedFile.write(data, 0, len);
						}  
						unzippedFile.close();
						zipInfo.setOutputFile(tempOutput);
					}
					else {
						zipInfo.setOutputFile(tempOutput);
						zipInfo.setFileName("Data");
					}
					if (zip.getNextEntry() != null) {
						zipInfo.setOutputFile(tempOutput);
						zipInfo.setFileName("Data");
					}
					else {
						zipInfo.setOutputFile(tempOutput);
						zipInfo.setSigningTime(timeFormat.format(new Date(fileEntry.getTime())));
					}
					zip.close();
				}
				else {
					zipInfo.setFileName("Data");
				}
		}
		catch(FileNotFoundException e){
			NormeliaException ex = new NormeliaException("Input files does not exist.");
			throw ex;
		}
		catch(IOException e){
			NormeliaException ex = new NormeliaException("Unable to process input file.");
			throw ex;	
		}
		catch(Exception e){
			NormeliaException ex = new NormeliaException("Decompression of input file Failed.");
			throw ex;	
		}
		
		return zipInfo;
	}

	//The extract function will extract the original unsigned document(s) to the supplied output path
	//Input Parameter 1 : Array of inputFiles containing the signed files to extract
	//Input Parameter 2 : outputPath containing output path
	//Input parameter 3 : can be set to 0 or 1 indicating whether files with same name can be overwritten
	 
	public String[] Extract(String inputFiles[],String outputPath,int overWrite) throws NormeliaException{		
		//inputFiles[] contain the list of digitally signed files to be processed
		//outputPath containing output path for extracted documents
		//overWrite specifies 0 or 1  indicating whether files with same name can be overwritten
		//Result of extract
		//signer_info[] contain the information of signers - filename, digital identity of signers, signing time etc
		ArrayList filesToDelete = new ArrayList();
		// Holds outputs already moved into outputPath. Every failure path deletes them too, so one
		// bad input removes the results of earlier inputs in the same call.
		ArrayList extractedFiles = new ArrayList();
		String[] signer_info = new String[inputFiles.length];
		int i = 0;
		String origDocument = "";
		String filename=new String(""); //used to store the name of the file to which output will be written
		String outputFile=new String(""); //used to store the name of the file from which data is to be read		
		// Provider mode is set to 1 here. It is set back to 0 before each NormeliaException this
		// method throws and before the normal return.
		Initializer.getInstance().setProviders(1);
		
		//check if input file array is empty or outputPath for extraction is not provided
		if((inputFiles.length==0) || outputPath == null) {
			//return if file array is empty or output path is not specified
			NormeliaException ex = new NormeliaException("(Err) Extract Failed: No input/output paths specified.");
			// An empty input array or a null outputPath fails before any file is touched.
			log(ex.getMessage());
			Initializer.getInstance().setProviders(0);
			throw ex;
		}
		
		//process all the input inputFiles stored in inputFiles[] array
		do{
			//inputFile is identifed in each iteration and verMsg is updated
			File directory = null;
			String verMsg = "";
			String inSignedFile = inputFiles[i];
			String extractFolder =outputPath;
			Boolean verSuccess = false;
			int signercount = 0;
			if(inSignedFile.indexOf("\\")>0){ 
				inSignedFile.replace("\\", "/");				
			}
			
			// outputPath specified by user is converted to File object
			try{
				directory = new File(outputPath);		
			}catch(Exception e){
				NormeliaException ex = new NormeliaException("(Err) ExtractToFolder Failed (outputFolder =" + outputPath + ")"+ e.getMessage());
				cleanUpFiles(filesToDelete);
				cleanUpFiles(extractedFiles);
				log(ex.getMessage());
				Initializer.getInstance().setProviders(0);
				throw ex;
			}
			
			//read the first line of the input file
			String arcHeader = new String("");              
			// Only the first text line is read, to sniff the format below. An empty file yields
			// null, which skips unzip.
			try{
				BufferedReader infile = new BufferedReader(new FileReader(inSignedFile));
				arcHeader = infile.readLine();                      
				infile.close();
			}catch(ArrayIndexOutOfBoundsException e){
				NormeliaException ex = new NormeliaException("(V3Err) ExtractToFolder Failed (inputfile =" + inputFiles[i] + "): File is not a valid ENT signed file.");
				cleanUpFiles(filesToDelete);
				cleanUpFiles(extractedFiles);
				log(ex.getMessage());
				Initializer.getInstance().setProviders(0);
				throw ex;
			}catch(IOException e){
				NormeliaException ex = new NormeliaException("(V3Err) ExtractToFolder Failed (inputfile =" + inputFiles[i] + "): Unable to read input file.");
				cleanUpFiles(filesToDelete);
				cleanUpFiles(extractedFiles);
				log(ex.getMessage());
				Initializer.getInstance().setProviders(0);
				throw ex;
			}
			
			try{
				String tmpTime = new String("");
				//a zipped input holds the ent file to read
				EntInfo zipInfo = new EntInfo();
				// ZIP files begin with PK. The unzipped ENT temp file then replaces the input and
				// is queued for deletion.
				if(arcHeader != null && arcHeader.startsWith("PK")){
					zipInfo = unzip(inSignedFile);
					inSignedFile = zipInfo.getOutputFile();
					filesToDelete.add(inSignedFile);
				}
				EntInfo entInfo = extractEnt(inSignedFile, inputFiles[i],1);
				// Prefers the ZIP entry time that unzip sets for a single-entry ZIP. Otherwise it
				// uses the modification time of the file extractEnt read.
				tmpTime = zipInfo.getSigningTime().isEmpty() ? entInfo.getSigningTime() : zipInfo.getSigningTime();
				filename = entInfo.getFilename();
				outputFile = entInfo.getOutputFile();
				
				logdetail("Filename after extractEnt:"+ filename);
				logdetail("After extractEnt:"+ outputFile);
				// After a successful move this temp path no longer exists, so cleanUpFiles skips
				// it.
				filesToDelete.add(outputFile);
				// For example, outputPath out and name report.pdf give out/report.pdf.
				String extractedFile = extractFolder + "/" + filename;
			
				File fileToOverWrite= new File(extractedFile);
				// With 0, an existing target is deleted first. With 1, an existing target fails
				// the whole call. Any other value leaves the target to be replaced by the move
				// below.
				if(overWrite == 0){
					if(fileToOverWrite.exists()){
						fileToOverWrite.delete();
					}
				}
				else if(overWrite==1){
					if(fileToOverWrite.exists()){
						NormeliaException ex = new NormeliaException("File already exists at specified path and overwriting has been disabled (set to 1).");
						cleanUpFiles(filesToDelete);
						cleanUpFiles(extractedFiles);
						log(ex.getMessage());
						throw ex;
					}
				}
				
				logdetail("Outputfile:"+ outputFile);
				
				File extFile = new File(outputFile);
				try{
					// A move failure is rethrown and, like every NormeliaException in this block,
					// reaches the handler below, which rewraps it with the input name and cleans
					// up.
					Files.move(extFile.toPath(), fileToOverWrite.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}catch(IOException e){
					NormeliaException ex = new NormeliaException("Unable to write the extracted file to the output folder.");
					throw ex;
				}
				extractedFiles.add(fileToOverWrite.getPath());
				origDocument = filename;
				verSuccess = true;
				verMsg += "[V3] " + entInfo.getDN() + ", " + tmpTime + " ; ";
				signercount++;
			}catch (NormeliaException e) {
				NormeliaException ex = new NormeliaException("(V3Err) ExtractToFolder Failed (inputfile =" + inputFiles[i] + "): " + e.getMessage());
				cleanUpFiles(filesToDelete);
				cleanUpFiles(extractedFiles);
				log(ex.getMessage());
				Initializer.getInstance().setProviders(0);
				throw ex;
			}
				
			//signer_info will contain the filename of extracted document and number of digital signatures appended to it
			if (verSuccess){
				// signercount restarts at 0 for each input, so each entry reports one signer, as
				// in: Orig. File Name = report.pdf ; Total No. of signers = 1 ; Signer Name = [V3]
				// DN, time ;
				verMsg = "Orig. File Name = " + origDocument + " ; Total No. of signers = " + signercount + " ; Signer Name = " + verMsg;
				signer_info[i] = verMsg;
			}
			
			i++;
		}
		while(i<inputFiles.length);
			
		// On success only temp files are removed, and extracted outputs stay in outputPath.
		cleanUpFiles(filesToDelete);	
		Initializer.getInstance().setProviders(0);
		return signer_info;
	}
}
