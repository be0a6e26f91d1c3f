/*
 * Holds the messages a function wants sent, keyed by exchange name. getOutgoingMessages returns
 * the live map, so edits to it change this result.
 */
package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.core.util.ToString;

import java.util.HashMap;
import java.util.Map;

public class SmartsModuleFunctionResult {
	private Map<String, SmartsModuleMessage> outgoingMessages;
	
	public SmartsModuleFunctionResult() {
		// Starts as an empty mutable map, so hasOutgoingMessages is false until an entry is added.
		this(new HashMap<>());
	}
	
	public SmartsModuleFunctionResult(Map<String, SmartsModuleMessage> outgoingMessages) {
		this.outgoingMessages = outgoingMessages;
	}
	
	public Map<String, SmartsModuleMessage> getOutgoingMessages() {
		return outgoingMessages;
	}
	
	public boolean hasOutgoingMessages() {
		return !outgoingMessages.isEmpty();
	}
	
	public SmartsModuleMessage getOutgoingMessage(String exchange) {
		return outgoingMessages.get(exchange);
	}
	
	@Override
	public String toString() {
		return ToString.with(this).field("outgoingMessages", outgoingMessages).get();
	}
}
