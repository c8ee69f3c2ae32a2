// Stand-in for the Entrust toolkit's Initializer: installs and removes the "Entrust" provider.
package com.entrust.toolkit.security.provider;

import java.security.Security;

public class Initializer {
	
	private static Initializer instance = new Initializer();
	
	public static Initializer getInstance(){
		return instance;
	}
	
	public void setProviders(){
		setProviders(1);
	}
	
	//1 installs the Entrust provider, 0 removes it
	public void setProviders(int mode){
		if(mode == 0)
			Security.removeProvider("Entrust");
		else
			Security.addProvider(new Entrust());
	}
}
