/*
 * Checked exception that also stores its message in errMsg, set to "Exception" when none is given.
 */
package com.Normelia;

public class NormeliaException extends Exception {

	String errMsg;
	
	  public NormeliaException(){
		  super();
		  errMsg ="Exception";
	  }
	  
	  public NormeliaException (String err){
	      super(err);
	      errMsg =err;
	  }
	  
	  public String getError(){
		  return errMsg;
	  }
	
}
