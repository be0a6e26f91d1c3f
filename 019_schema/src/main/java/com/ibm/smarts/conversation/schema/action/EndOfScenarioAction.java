/*
 * Action with the id end_of_scenario and no sections; toJSON writes only the id.
 */
package com.ibm.smarts.conversation.schema.action;

public class EndOfScenarioAction extends Action {

	public EndOfScenarioAction() {
		super("end_of_scenario");
	}

}
