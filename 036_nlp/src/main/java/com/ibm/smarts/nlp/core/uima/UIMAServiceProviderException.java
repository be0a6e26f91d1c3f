/*
 * Unchecked exception for missing or invalid UIMA resources and failed engine or pool creation,
 * optionally wrapping the cause.
 */
package com.ibm.smarts.nlp.core.uima;

public class UIMAServiceProviderException extends RuntimeException {
    
	private static final long serialVersionUID = 1L;

	public UIMAServiceProviderException (String msg){
        super(msg);
    }
    
    public UIMAServiceProviderException(String msg, Throwable t){
        super(msg,t);
    }
}
