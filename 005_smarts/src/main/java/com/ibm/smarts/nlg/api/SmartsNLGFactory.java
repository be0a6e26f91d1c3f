/*
 * Returns a new SmartsNLGApiImpl on every call; no instance is shared.
 */
package com.ibm.smarts.nlg.api;

public class SmartsNLGFactory {
	
	public static ISmartsNLGRealiser createRealiser(){
		return new SmartsNLGApiImpl();
	}

}
