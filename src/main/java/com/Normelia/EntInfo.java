package com.Normelia;

/**
 * Holds one extraction result. The four-string constructor leaves signerCount at 0, and the int
 * constructor leaves signingTime null.
 */
public class EntInfo {
	private String dn;
	private String fileName;
	private String outputFile;
	private String signingTime;
	private int signerCount = 0;
	
	//create an EntInformation object with default values
	public EntInfo() {
		// Empty strings rather than null, so callers such as Extract can call
		// getSigningTime().isEmpty() on a default instance.
		this.dn = new String("");
		this.fileName = new String("");
		this.outputFile = new String("");
		this.signingTime = new String("");
	}
	
	//create an EntInformation with values of all four fields
	public EntInfo(String dn, String fileName, String outputFile,String signingTime) {
		this.dn = dn;
		this.fileName = fileName;
		this.outputFile = outputFile;
		this.signingTime = signingTime;
	}
	
	public EntInfo(String dn, String fileName, String outputFile, int signerCount) {
		this.dn = dn;
		this.fileName = fileName;
		this.outputFile = outputFile;
		this.signerCount = signerCount;
	}
	
	// set methods for fields - dn, filename, outputFile, signingTime
	public void setDN(String dn) {
		this.dn = dn;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
	public void setSigningTime(String signingTime) {
		this.signingTime = signingTime;
	}
	public void setSignerCount(int signerCount) {
		this.signerCount = signerCount;
	}
	
	//get methods for fields - dn, filename, outputFile,signingTime
	public String getDN() {
		return this.dn;
	}
	public String getFilename() {
		return this.fileName;
	}
	public String getOutputFile() {
		return this.outputFile;
	}
	public String getSigningTime() {
		return this.signingTime;
	}
	public int getSignerCount() {
		return this.signerCount;
	}
}
