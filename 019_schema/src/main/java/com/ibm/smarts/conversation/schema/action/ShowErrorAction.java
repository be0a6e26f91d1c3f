/*
 * Displays a message exactly as its text-action parent does, then adds isError true to the
 * resulting JSON.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONObject;

public class ShowErrorAction extends ShowTextAction {

    public ShowErrorAction(String message) {
        super(message);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        json.put("isError", true);
        return json;
    }

}
