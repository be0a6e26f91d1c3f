/*
 * Parses one incoming conversation request into its sentence and three context objects, each built
 * from its own optional JSON key. getAllSources merges the client's current module, placed first
 * as a Source, with the app context's sources.
 */
package com.ibm.smarts.conversation.schema;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.action.Source;

import java.util.ArrayList;
import java.util.List;

public class ConversationRequest {

	private String sentence;
	private ClientContext clientContext;
	private ChatContext chatContext;
	private AppContext appContext;
	
	/**
	 * jsonInput must be non-null; each context constructor accepts a null sub-object and leaves
	 * its fields at their defaults.
	 */
	public ConversationRequest(JSONObject jsonInput) {
		sentence =	(String)jsonInput.get("sentence");
		clientContext = new ClientContext((JSONObject)jsonInput.get("context"));
		chatContext = new ChatContext((JSONObject)jsonInput.get("chatContext"));
		appContext = new AppContext((JSONObject)jsonInput.get("appContext"));
	}
	
	public String getSentence() {
		return sentence;
	}
	
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
	
	public ClientContext getClientContext() {
		return this.clientContext;
	}

	public ChatContext getChatContext() {
		return this.chatContext;
	}
	
	public AppContext getAppContext() {
		return this.appContext;
	}
	
	public List<Source> getAllSources() {
		List<Source> sources = new ArrayList<Source>();
		
		String moduleId = clientContext.getModuleId();
		// The current module is added only when it has an id, and it is not checked for duplicates
		// among the app sources.
		if (moduleId != null) {
			sources.add(new Source(clientContext.getModuleName(), moduleId, clientContext.getModuleType(), null));
		}
		
		sources.addAll(appContext.getSources());
		
		return sources;
	}

}
