/*
 * Command-line entry point that extracts one file into an output folder and prints a one-line
 * result. main checks the argument count and passes the file and folder to ExtractToFolder. That
 * method calls NCrypto.Extract and joins the returned strings with "||", or returns the exception
 * message instead. main then parses that text. With a file-name marker it prints the name and the
 * signers, each followed by ';'; otherwise it prints " ;" and the message.
 */
package com.Normelia;

import java.util.ArrayList;

public class NCryptoProgram {
	
	public static void main(String[] args) {
		if(args.length<3)
		{
			System.err.println("The Minimum number of argumnents is 3.");
			System.err.println("1. 0 to extract, 1 to verify");
			System.err.println("2. Path of the file to be extract or verify");
			System.err.println("3. Output folder, e.g. D:");
			
			System.exit(0);
		}
			
		
		String type=args[0];
		String filepath=args[1];
		String outputfolder=args[2];
		
		String retValue="";
		String retSigner="";
		String retFilename="";
		
		// "0" and "1" take the same path; any other value leaves retValue empty, so the else
		// branch prints just " ;".
		if(type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1"))
			retValue=ExtractToFolder(filepath, outputfolder);
		
		if(retValue.indexOf("Orig. File Name = ")>-1)
		{
			// The name is read from the marker's length up to the first ';', so this expects the
			// marker at the start of the text.
			retFilename=retValue.substring("Orig. File Name = ".length(),retValue.indexOf(";"));
			retSigner=retValue.substring(retValue.indexOf("Signer Name = ")+"Signer Name = ".length());
			String[] signers=retSigner.split(";");
			retSigner="";
			for(String s:signers)
			{
				if(s.trim().length()>0)
				{
					String tmpS=s.trim();
					// strip the "[V3] " marker and the trailing field after the last comma
					tmpS = tmpS.replace("[V3] ", "");
					// For example "[V3] CN=A, X" becomes "CN=A, X" and then "CN=A".
					tmpS = tmpS.substring(0, tmpS.lastIndexOf(","));
					
					retSigner+=tmpS;
				}
			}
			System.out.println(retFilename.trim()+";"+retSigner.trim()+";");
		}
		else
		{
			// Keeps only the text after the first "):"; for example "Error (5): bad" prints "
			// ;bad".
			int msgStart=retValue.indexOf("):");
			System.out.println(" ;"+(msgStart>-1 ? retValue.substring(msgStart+2) : retValue).trim());
		}
		
		System.exit(0);
	}
		
	public static String ExtractToFolder(String inputFile, String outputFolder){
		String retValue="";
		ArrayList<String> inputFilesArray=new ArrayList<String>();
		// Passed unchanged to Extract as its overwrite argument.
		int overwrite=0;
		
		inputFilesArray.add(inputFile);

		String[] iList =new String[inputFilesArray.size()];
	    for (int x=0;x< inputFilesArray.size();x++)
	    	iList[x]= inputFilesArray.get(x);
	    
		try{
			String SignerInfo="";

			NCrypto ncrypto=new NCrypto();
			String[] signingInfo=ncrypto.Extract(iList, outputFolder, overwrite);
			
			for(int count=0;count<signingInfo.length;count++)
			{
				if(!SignerInfo.isEmpty())
					SignerInfo+="||"+signingInfo[count];
				else
					SignerInfo+=signingInfo[count];
			}
			retValue=SignerInfo; 
		}
		catch(NormeliaException e)
		{
			retValue = e.getMessage();		
		}	
		
		return retValue;
	}
}
