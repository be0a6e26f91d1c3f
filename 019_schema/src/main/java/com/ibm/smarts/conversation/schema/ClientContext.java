/*
 * Carries the client-side conversation state that travels with each request: the current module,
 * the last action, a restart flag, a locked skill id, named events and a stack of pending intent
 * handlers. The JSON constructor reads these keys and toJSON writes the same keys back. Between
 * the two, callers change the state through setters, push and pop on the intent stack, event adds,
 * and skill lock and unlock.
 */
package com.ibm.smarts.conversation.schema;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ClientContext {
	private String moduleId;
	private String type;
	private String moduleName;
	private String lastAction;
	private Map<String, Object> events;
    private Stack<JSONObject> intentStack = new Stack<JSONObject>();
    private boolean restart = false;
    private String lockedSkillId = null;
	
	public ClientContext() {
	}
	
	public ClientContext(JSONObject json) {
		if (json != null) {
			// Any non-null restart value, even false, sets the flag; toJSON writes the key only
			// when the flag is true.
			restart = json.get("restart") != null;
			moduleId = (String) json.get("module");
			type = (String) json.get("type");
			moduleName = (String) json.get("name");
			lastAction = (String) json.get("last_action");
			lockedSkillId = (String) json.get("lockedSkillId");
			JSONArray jsonEvents = (JSONArray) json.get("events");
			// events stays null when the array is absent or empty; when a name repeats, its last
			// value wins.
			if (jsonEvents != null && !jsonEvents.isEmpty()) {
				events = new HashMap<String, Object>();
				for(Object obj : jsonEvents) {
					JSONObject jsonEvent = (JSONObject)obj;
					events.put((String) jsonEvent.get("name"), jsonEvent.get("value"));
				}
			}
			
			JSONArray jsonHandlers = (JSONArray) json.get("handlers");
			// Array order becomes stack order, so the last handler sits on top and popIntent
			// returns it first.
			if (jsonHandlers != null && !jsonHandlers.isEmpty()) {
                intentStack.clear();
                for(Object obj : jsonHandlers) {
                    intentStack.add((JSONObject)obj);
                }
			}
		}
	}
	
	/**
	 * The four module keys are always put, possibly as null, while restart, lockedSkillId, events
	 * and handlers are left out when unset or empty.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		if(restart) {
			json.put("restart", restart);
		}
		json.put("module", moduleId);
		json.put("type", type);
		json.put("name", moduleName);
		json.put("last_action", lastAction);
		
		if (lockedSkillId != null) {
			json.put("lockedSkillId", lockedSkillId);
		}
		
		if (events != null && !events.isEmpty()) {
			JSONArray jsonEvents = new JSONArray();
			for(Map.Entry<String, Object> entry : events.entrySet()) {
				JSONObject jsonEvent = new JSONObject();
				jsonEvent.put("name", entry.getKey());
				jsonEvent.put("value", entry.getValue());
				jsonEvents.add(jsonEvent);
			}
			json.put("events", jsonEvents);
		}
		
		// Stack iteration runs bottom to top, so handlers come out in the order the constructor
		// reads them back.
		if (intentStack != null && !intentStack.isEmpty()) {
			JSONArray jsonHandlers = new JSONArray();
			for(JSONObject intentHandler : intentStack) {
				jsonHandlers.add(intentHandler);
			}
			json.put("handlers", jsonHandlers);
		}
		
		return json;
	}
	
	public void setContext(String moduleId, String type, String moduleName) {
		this.moduleId = moduleId;
		this.type = type;
		this.moduleName = moduleName;
	}
	
	/**
	 * Only the module fields are reset; the last action, events, intent stack and locked skill are
	 * kept.
	 */
	public void clearContext() {
		this.moduleId = null;
		this.type = null;
		this.moduleName = null;		
	}
	
	public String getModuleId() {
		return moduleId;
	}
	
	public void setModuleId(String id) {
		moduleId = id;
	}
	
	public String getModuleType() {
		return type;
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
	public void setModuleName(String name) {
		moduleName = name;
	}
	
	public void setModuleType(String type) {
		this.type = type;
	}
	
	public String getLastAction() {
		return lastAction;
	}
	
	public boolean isRestartRequired() {
		return restart;
	}
		
	public void setRestart(boolean restart) {
		this.restart = restart;
	}
		
	public void setLastAction(String executedAction) {
		this.lastAction = executedAction;
	}
	
    public void pushIntent(JSONObject jsonObject) {
        if (intentStack == null) {
        	intentStack = new Stack<JSONObject>();
        }
        
        intentStack.push(jsonObject);
    }
    
    /**
     * On an empty stack this returns null instead of throwing.
     */
    public JSONObject popIntent() {
        if (intentStack != null && !intentStack.isEmpty()) {
        	return intentStack.pop();
        }
        
        return null;
    }
    
    public void clearIntentStack(){
        intentStack.clear();
    }
	
	public void addEvent(String name, Object value) {
		if (events == null) {
			events = new HashMap<String, Object>();
		}
		events.put(name, value);
	}
	
	public Map<String, Object> getEvents() {
		return events;
	}
	
	/**
	 * This drops the whole map and also resets restart, so a restart request lasts until the
	 * events are next cleared.
	 */
	public void clearEvents() {
		events = null;
		setRestart(false);
	}
	
	public void lockSkill(String skillId){
		lockedSkillId = skillId;
	}
	
	public void unlockSkill(){
		this.lockedSkillId = null;
	}
	
	public String getLockedSkill(){
		return this.lockedSkillId;
	}
}
