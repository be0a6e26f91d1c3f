/*
 * Holds the intent name strings that handlers compare against. JoinIntentHandler switches on
 * SHOW_INTENT, and the dashboard handler uses these names to tell its simple and context variants
 * apart. The private constructor keeps the class from being instantiated.
 */
package com.ibm.smarts.conversation.intent;

public class Intents {
	
	private Intents() {
		// blocked.
	}
	
	public static final String SHOW_INTENT = "show"; //$NON-NLS-1$
	public static final String SHOW_SOURCE_INTENT = "showsource"; //$NON-NLS-1$
	public static final String SHOW_INFLUENCER_INTENT = "showinfluencer"; //$NON-NLS-1$
	public static final String GREET_INTENT = "greet"; //$NON-NLS-1$
	public static final String HELP_INTENT = "help"; //$NON-NLS-1$
	public static final String CLEAR_INTENT = "clear"; //$NON-NLS-1$
	public static final String RELATED_VIZ_INTENT = "relatedvisualization"; //$NON-NLS-1$
	public static final String GOODBYE_INTENT = "goodbye"; //$NON-NLS-1$
	/**
	 * Of the three generate_dashboard names, only the simple one makes
	 * GenerateDashboardIntentHandler pass false to the recommendation call. Only the context one
	 * makes it read the chat context.
	 */
	public static final String GENERATE_DASHBOARD_INTENT = "generate_dashboard"; //$NON-NLS-1$
	public static final String GENERATE_DASHBOARD_SIMPLE = "generate_dashboard_simple";  //$NON-NLS-1$
	public static final String GENERATE_DASHBOARD_WITHCONTEXT = "generate_dashboard_context"; //$NON-NLS-1$
	public static final String GENERATE_GUIDED_DASHBOARD = "generate_guided_dashboard"; //$NON-NLS-1$
	public static final String GENERATE_QUESTIONS_INTENT = "generate_questions"; //$NON-NLS-1$
	public static final String GENERATE_QUESTIONS_CONTEXT = "generate_questions_context"; //$NON-NLS-1$
	public static final String INFORM = "inform"; //$NON-NLS-1$
	public static final String JOIN = "join"; //$NON-NLS-1$
	
}
