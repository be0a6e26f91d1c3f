package com.ibm.smarts.system.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.system.SmartsSystem;

import javax.annotation.PostConstruct;

/**
 * Our base API, on the CA one so that its handlers run with the CA client manager in the request
 * context
 * 
 */
public class SystemBaseRestApi extends SmartsCaCoreBaseRestApi {

	public MessageQueueingSystem messageQueueing;

	public SmartsSystem<?> system;

	// Shared system that each handler instance picks up in setUpContext
	public static SmartsSystem<?> __static_system;

	/**
	 * Runs after construction; if the static system is still null, the next line throws a
	 * NullPointerException.
	 */
	@PostConstruct
	public void setUpContext() {
		super.setUpContext();
		system = __static_system;
		// The handler's message queueing is taken from the system, so both always refer to the
		// same queue.
		messageQueueing = system.messageQueueing;
	}
}
