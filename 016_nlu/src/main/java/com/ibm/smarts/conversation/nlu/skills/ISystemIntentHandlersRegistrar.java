/*
 * Contract for registering a skill's intent handlers and naming its handler classes.
 */
package com.ibm.smarts.conversation.nlu.skills;

public interface ISystemIntentHandlersRegistrar {

	void registerIntentHandlers(Skill skill);

	Class<?> getIntentHandlerClass();

	Class<?> getSentenceHandlerClass();

	/**
	 * default sentence handler class
	 */
	Class<?> getDefaultSentenceHandlerClass();
}
