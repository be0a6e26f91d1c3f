package com.ibm.smarts.useractions.actions;

/** Interface to be implemented by actions that can be augmented */
public interface IGenericUserAction {
	
}
