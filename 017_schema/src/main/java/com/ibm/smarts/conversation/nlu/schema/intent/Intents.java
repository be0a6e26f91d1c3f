/*
 * Groups the intent name strings, which are compared against Intent ids, as shared constants; the
 * private constructor keeps the holder from being instantiated.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

public class Intents {
    public static final String SHOW_INTENT = "show";
	public static final String SHOW_SOURCE_INTENT = "showsource";
	public static final String SHOW_INFLUENCER_INTENT = "showinfluencer";
	public static final String GREET_INTENT = "greet";
	public static final String HELP_INTENT = "help";
	public static final String CLEAR_INTENT = "clear";
	public static final String RELATED_VIZ_INTENT = "relatedvisualization";
	public static final String GOODBYE_INTENT = "goodbye";
	
	public static final String GENERATE_DASHBOARD_INTENT = "generate_dashboard";
	public static final String GENERATE_DASHBOARD_SIMPLE = "generate_dashboard_simple";
	public static final String GENERATE_DASHBOARD_WITHCONTEXT = "generate_dashboard_context";
	public static final String GENERATE_GUIDED_DASHBOARD = "generate_guided_dashboard";
	public static final String GENERATE_QUESTIONS_INTENT = "generate_questions";
	public static final String GENERATE_QUESTIONS_CONTEXT = "generate_questions_context";
	public static final String INFORM = "inform";
	public static final String JOIN = "join";
	public static final String LOCK_EXTENSION = "lock_extension";
	public static final String UNLOCK_EXTENSION = "unlock_extension";
	public static final String DISCOVER_SKILLS_INTENT = "discover_skills";

	
	private Intents() { }
}
