/*
 * Unchecked exception that records the name of the failing service with either an underlying cause
 * or a failure message; each constructor sets only one of the two.
 */
package com.ibm.smarts.conversation.exceptions;

public class ProviderException extends RuntimeException {
	
	private String serviceName;
	private String failureMessage;
	
	public ProviderException(String serviceName, Throwable cause) {
		super(cause);
		this.serviceName = serviceName;
	}
	
	public ProviderException(String serviceName, String failureMessage) {
		this.serviceName = serviceName;
		this.failureMessage = failureMessage;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public String getFailureMessage() {
		return failureMessage;
	}

}
