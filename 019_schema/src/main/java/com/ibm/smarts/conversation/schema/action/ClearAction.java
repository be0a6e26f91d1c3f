/*
 * Action with the id clear and no sections, so its JSON is just the id.
 */
package com.ibm.smarts.conversation.schema.action;

public class ClearAction extends Action {
	public ClearAction() {
		super("clear");
	}
}
