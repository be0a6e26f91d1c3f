/*
 * Supplies the system intent handlers to a skill by mapping intent identifiers to handler classes.
 * It also names the base types for intent and sentence handlers and the fallback sentence handler.
 * Conversation.createIntentHandler later looks up a class by skill and intent id and instantiates
 * it with its no-argument constructor. So each class registered here needs an accessible
 * no-argument constructor, or the request gets SkillErrorIntentHandler.
 */
package com.ibm.smarts.conversation;

import com.ibm.smarts.conversation.intent.ClearIntentHandler;
import com.ibm.smarts.conversation.intent.GenerateDashboardIntentHandler;
import com.ibm.smarts.conversation.intent.GenerateQuestionsContextIntentHandler;
import com.ibm.smarts.conversation.intent.GenerateQuestionsIntentHandler;
import com.ibm.smarts.conversation.intent.GoodbyeIntentHandler;
import com.ibm.smarts.conversation.intent.GreetIntentHandler;
import com.ibm.smarts.conversation.intent.GuidedDashboardIntentHandler;
import com.ibm.smarts.conversation.intent.HelpIntentHandler;
import com.ibm.smarts.conversation.intent.JoinIntentHandler;
import com.ibm.smarts.conversation.intent.LoadSourcesIntentHandler;
import com.ibm.smarts.conversation.intent.ShowColumnsIntentHandler;
import com.ibm.smarts.conversation.intent.ShowRelatedVisualizationIntentHandler;
import com.ibm.smarts.conversation.intent.SkillDiscoverabilityIntentHandler;
import com.ibm.smarts.conversation.intent.SuggestionIntentHandler;
import com.ibm.smarts.conversation.nlu.skills.ISystemIntentHandlersRegistrar;
import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.skill.handler.SentenceHandler;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

public class SystemIntentHandlersRegistrar implements ISystemIntentHandlersRegistrar {

	@Override
	public void registerIntentHandlers(Skill skill) {
		// The ids must equal the intent ids that the tagger selects. An id that is missing or
		// misspelled falls through to UnknownIntentHandler at request time. Several ids may share
		// one handler class.
		skill.registerIntentHandler("show", ShowColumnsIntentHandler.class);
    	skill.registerIntentHandler("showinfluencer", ShowColumnsIntentHandler.class);
    	skill.registerIntentHandler("inform", SuggestionIntentHandler.class); 
    	skill.registerIntentHandler("showsource", LoadSourcesIntentHandler.class); 
    	skill.registerIntentHandler("relatedvisualization", ShowRelatedVisualizationIntentHandler.class); 
    	skill.registerIntentHandler("join", JoinIntentHandler.class); 
    	// The three dashboard variants go to the same handler, so that handler must tell them
    	// apart itself, for example from the NLU response it receives in init.
    	skill.registerIntentHandler("generate_dashboard", GenerateDashboardIntentHandler.class); 
		skill.registerIntentHandler("generate_dashboard_simple", GenerateDashboardIntentHandler.class);
    	skill.registerIntentHandler("generate_dashboard_context", GenerateDashboardIntentHandler.class); 
		skill.registerIntentHandler("generate_guided_dashboard", GuidedDashboardIntentHandler.class); 
		skill.registerIntentHandler("generate_questions", GenerateQuestionsIntentHandler.class); 
		skill.registerIntentHandler("generate_questions_context", GenerateQuestionsContextIntentHandler.class); 
		skill.registerIntentHandler("greet", GreetIntentHandler.class);
		skill.registerIntentHandler("goodbye", GoodbyeIntentHandler.class);
		skill.registerIntentHandler("help", HelpIntentHandler.class);
		skill.registerIntentHandler("clear", ClearIntentHandler.class);
		skill.registerIntentHandler("discover_skills", SkillDiscoverabilityIntentHandler.class);
	}

	@Override
	public Class<?> getIntentHandlerClass() {
		return IntentHandler.class;
	}

	@Override
	public Class<?> getSentenceHandlerClass() {
		return SentenceHandler.class;
	}

	/**
	 * The class returned here must have a no-argument constructor, as DefaultSentenceHandler's
	 * implicit one does. Conversation.createSentenceHandler creates it with newInstance and
	 * returns null if that fails, which then yields a GeneralErrorAction.
	 */
	@Override
	public Class<?> getDefaultSentenceHandlerClass() {
		return DefaultSentenceHandler.class;
	}

}
