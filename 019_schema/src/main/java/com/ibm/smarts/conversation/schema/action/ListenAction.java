/*
 * Action with the id listen and no sections; its JSON carries only the id.
 */
package com.ibm.smarts.conversation.schema.action;

public class ListenAction extends Action {

	public ListenAction() {
		super("listen");
	}
}
