/*
 * Keeps one shared, static append-mode log writer. Call logIntialize first: it records the path
 * and opens the file. Log then stamps each line with the current time and flushes it. Any write
 * error is swallowed.
 */
package com.Normelia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class Logger {
	
	static FileWriter logFile;
	static BufferedWriter writeLog;
	static Calendar calendar;
	static Date date;
	static String path;
	
	public static void closeLog(){
		try{
	      	writeLog.close();
	      	logFile.close();
		}catch (IOException e){
	    		//Do nothing.
	    	}	
	    File file = new File(path);
		// closeLog deletes the log file if nothing was ever written to it.
		if(file.exists() && file.length() == 0){
			file.delete();
		}
	}
	
	public static boolean logIntialize(String logPath){
		path = logPath;
		try{
			logFile = new FileWriter(logPath, true);
			writeLog = new BufferedWriter(logFile);
			return true;
			
		}catch(Exception e){
			return false;
		}	
	}
	
	public static void Log(String message){		
		calendar = Calendar.getInstance();
		date = calendar.getTime();
		String logLine = "[" + date.toString() + "] " + message;
		
		try{
			writeLog.write(logLine);
			writeLog.newLine();
			writeLog.flush();
		}catch (Exception e){
			//Do nothing.
		}
	}
}
