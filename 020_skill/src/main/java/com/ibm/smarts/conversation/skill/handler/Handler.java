/*
 * Holds the conversation request, provider and skill id that concrete handlers use to build an
 * Action for a sentence. One of the two init overloads must run before any getter, because
 * getSentence and the context getters read through the request. The JSON overload pairs with
 * toJSON, which writes only skillId, so a handler can be saved and restored with its skill id.
 */
package com.ibm.smarts.conversation.skill.handler;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.AppContext;
import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

public abstract class Handler {

	protected ConversationRequest request;
	protected IConversationProvider provider;
	protected String skillId;
	public void init(ConversationRequest request,IConversationProvider provider,String skillId)
	{
		this.request=request;
		this.provider=provider;
		this.skillId=skillId;
	}
	public void init(JSONObject json,ConversationRequest request,IConversationProvider provider)
	{
		this.request=request;
		this.provider=provider;
		// A missing skillId key leaves skillId null, and a value that is not a String fails the
		// cast.
		this.skillId=(String)json.get("skillId");
	}
	public abstract Action getAction();
	public String getSentence()
	{
		return request.getSentence();
	}
	public String getSkillId()
	{
		return skillId;
	}
	@SuppressWarnings("unchecked")
	protected JSONObject toJSON() {
		JSONObject json=new JSONObject();
		json.put("skillId", skillId);
		return json;
	}
	protected IConversationProvider getProvider() {
		return provider;
	}
	protected ClientContext getClientContext()
	{
		return request.getClientContext();
	}
	protected AppContext getAppContext() {
		return request.getAppContext();
	}
	protected ChatContext getChatContext() {
		return request.getChatContext();
	}
}
