package com.ibm.smarts.useractions.actions;

import com.ibm.smarts.schema.SmartsModule;

/** Interface to be implemented by handlers of specific user actions */
public interface IGenericActionHandler {

	/** Enriches the user action so that logging of the action is richer.
	 * 
	 * @param action       the user action as recorded
	 * @param smartsModule the Smarts Module involved
	 * 
	 * @return object wrapping the augmented user action
	 */
	public IGenericUserAction augment(UserAction action, SmartsModule smartsModule);
}
