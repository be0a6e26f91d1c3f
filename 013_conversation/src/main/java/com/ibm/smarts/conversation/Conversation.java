package com.ibm.smarts.conversation;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.exceptions.ProviderException;
import com.ibm.smarts.conversation.intent.SkillErrorIntentHandler;
import com.ibm.smarts.conversation.intent.UnknownIntentHandler;
import com.ibm.smarts.conversation.nlu.NLUTagger;
import com.ibm.smarts.conversation.nlu.SkillAction;
import com.ibm.smarts.conversation.nlu.skills.SkillsManager;
import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GeneralErrorAction;
import com.ibm.smarts.conversation.schema.action.ListenAction;
import com.ibm.smarts.conversation.schema.action.ShowErrorAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.schema.training.TrainingStatus;
import com.ibm.smarts.conversation.skill.handler.SentenceHandler;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.ConversationUtils;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class handling the conversation aspects.
 *
 */
public class Conversation {

	private final static Logger LOGGER = LoggerFactory.getLogger(Conversation.class);

	private Conversation() {

	}

	/**
	 * Process a sentence and return the action
	 * 
	 * @param request the conversation request
	 * @return the action for the client
	 */
	public static Action processSentence(ConversationRequest request, IConversationProvider provider) {

		try {
			ClientContext context = request.getClientContext();
			if (context.getModuleId() == null) {
				List<Source> sources = request.getAppContext().getSources();
				// When no module is set, the active source is used, falling back to the first
				// source; an empty source list leaves the context unchanged.
				Source activeSource = sources.stream().filter(s -> s.isActive()).findFirst().orElse(!sources.isEmpty() ? sources.get(0) : null); // active source, otherwise the first one
				if (activeSource != null)
					context.setContext(activeSource.getId(), activeSource.getType(), activeSource.getLabel());
			}

			String sentence = request.getSentence();

			// The normalized sentence is written back into the request so handlers see the same
			// text that is checked and tagged here.
			sentence = ConversationUtils.normalizeSentence(sentence);
			request.setSentence(sentence);

			if (sentence.isEmpty()) {
				return new ShowErrorAction(Messages.getString("Conversation.InvalidSentence"));
			}

			// Handle request coming from a click on a visualization
			ChatContext chatContext = request.getChatContext();
			List<String> params = chatContext.getClickParams();

			String skillId;

			// Click parameters carry the skill id as their first element; it is removed from the
			// shared list so the handler receives only the remaining parameters.
			if (params != null && !params.isEmpty()) {
				skillId = params.get(0);
				params.remove(0);
			} else {
				// if sentence is to lock or unlock a skill we give the specific action
				// otherwise it depends if a skill is currently locked
				SkillAction skillAction = NLUTagger.getSkillLockAction(sentence);
				skillId = skillAction.getSkillId();

				// Lock and unlock answer immediately without reaching any sentence handler; only
				// the direct and default cases fall through to handler creation.
				switch (skillAction.getAction()) {
					case LOCK_SKILL:
						context.lockSkill(skillAction.getSkillId());
						return new ShowTextAction(String.format(Messages.getString("Conversation.SkillWelcome"), getSkillsManager().getSkillById(skillId).getName()));
					case UNLOCK_SKILL:
						String lockedSkillId = context.getLockedSkill();
						String defaultSkillId = getSkillsManager().getDefaultSkillId();
						// The default skill counts as not locked, so unlocking it is reported as
						// an error naming the default skill's activation phrase.
						if (lockedSkillId != null && !lockedSkillId.equals(defaultSkillId)) {
							context.unlockSkill();
							return new ShowTextAction(String.format(Messages.getString("Conversation.SkillGoodbye"), getSkillsManager().getSkillById(lockedSkillId).getName()));
						}
						return new ShowErrorAction(String.format(Messages.getString("Conversation.NoSkillToUnlock"), getSkillsManager().getSkillById(defaultSkillId).getActivationPhrase()));
					case DIRECT_TO_SKILL:
						// The sentence is replaced by the skill-specific part so the handler does
						// not see the text that routed to the skill.
						sentence = skillAction.getSkillSentence();
						request.setSentence(sentence);
						break;
					case DEFAULT:
						// With no explicit routing, a locked skill takes the sentence; a null
						// result falls back to the default skill below.
						skillId = context.getLockedSkill();
						break;
				}

				if (skillId == null) {
					skillId = getSkillsManager().getDefaultSkillId();
				}
			}

			// A null handler means no registered class or a failed instantiation, both already
			// logged, and yields a general error.
			SentenceHandler sentenceHandler = createSentenceHandler(skillId);
			if (sentenceHandler != null) {
				sentenceHandler.init(request, provider, skillId);
				return sentenceHandler.getAction();
			}

			return new GeneralErrorAction();

		} catch (ProviderException ex) {
			LOGGER.error("sentence", ex);
			String exceptionMessage = ex.getFailureMessage();
			if (StringUtils.isNotBlank(exceptionMessage)) {
				return new ShowTextAction(exceptionMessage);
			} else {
				return new GeneralErrorAction(ex.getServiceName());
			}

		} catch (Exception ex) {
			LOGGER.error("sentence", ex);
			return new GeneralErrorAction(Messages.getString("Service.Conversation"));
		}
	}

	public static void initializeConversationEngine(Properties config) {
		NLUTagger.initializeNLUEngine(config, new SystemIntentHandlersRegistrar());
	}

	/**
	 * Continue a previous conversation and return the action
	 * 
	 * @param request the conversation request
	 * @return the action for the client
	 */
	public static Action continueSentence(ConversationRequest request, IConversationProvider provider) {
		return new ListenAction();
	}

	/**
	 * Reset the full conversation lifecycle.
	 * 
	 * @param request the conversation request
	 * @return action after the reset
	 */
	public static Action reset(ConversationRequest request) {
		return new ShowTextAction(Messages.getString("Conversation.HelloAgain"));
	}

	/**
	 * Utility method to create the intent handler using an intent and skill identifiers
	 * 
	 * @param skillId the skill identifier
	 * @param intent  the intent identifier
	 * @return the IntentHandler subclass instance to handle that intent
	 */
	public static IntentHandler createIntentHandler(String skillId, String intent) {
		// An unknown intent gets an UnknownIntentHandler, while a class that cannot be
		// instantiated gets a SkillErrorIntentHandler, keeping the two failures apart for the
		// client.
		Class<? extends IntentHandler> intentHandlerClass = NLUTagger.getIntentHandlerClass(skillId, intent);

		if (intentHandlerClass == null) {
			LOGGER.error("No intent handler found in registry for skill: {}, intent: {}", skillId, intent);
			return new UnknownIntentHandler();
		}

		try {
			// The handler class needs an accessible no-argument constructor; a fresh instance is
			// created for every call.
			return intentHandlerClass.newInstance();
		} catch (IllegalAccessException e) {
			LOGGER.error(String.format("Illegal access exception for class: %s for intent: %s, skill: %s", intentHandlerClass.getName(), intent, skillId), e);
		} catch (InstantiationException e) {
			LOGGER.error(String.format("Cannot instantiate class: %s for intent: %s, skill: %s", intentHandlerClass.getName(), intent, skillId), e);
		}

		return new SkillErrorIntentHandler();
	}

	/**
	 * Utility method to create the sentence handler using a skill identifier
	 * 
	 * @param skillId the skill identifier
	 * @return the SentenceHandler subclass instance for that skill, or null if none can be created
	 */
	public static SentenceHandler createSentenceHandler(String skillId) {
		Class<? extends SentenceHandler> sentenceHandlerClass = NLUTagger.getSentenceHandlerClass(skillId);

		if (sentenceHandlerClass == null) {
			LOGGER.error("No sentence handler found in registry for skill: {}", skillId);
			return null;
		}

		try {
			// Returns null instead of a fallback handler, unlike createIntentHandler, so the
			// caller decides the error action.
			return sentenceHandlerClass.newInstance();
		} catch (IllegalAccessException e) {
			LOGGER.error(String.format("Illegal access exception for class: %s, skill: %s", sentenceHandlerClass.getName(), skillId), e);
		} catch (InstantiationException e) {
			LOGGER.error(String.format("Cannot instantiate class: %s, skill: %s", sentenceHandlerClass.getName(), skillId), e);
		}

		return null;
	}

	/**
	 * Create a new skill
	 */
	public static String createSkill(JSONObject trainingData, String activationPhrase, String jarFilePath, JSONObject blob, IConversationProvider provider) {
		// The provider record is created as QUEUED first; its returned store id then keys the
		// in-memory skill build.
		String storeId = provider.createSkill(trainingData, activationPhrase, jarFilePath, blob, TrainingStatus.QUEUED);
		getSkillsManager().buildSkill(storeId, trainingData, activationPhrase, jarFilePath, blob, provider);
		return storeId;
	}

	/**
	 * Delete an existing skill
	 */
	public static boolean deleteSkill(String storeId, IConversationProvider provider) {
		// The in-memory skill is removed only when the provider confirms the deletion, keeping
		// both in step.
		if (provider.deleteSkill(storeId)) {
			getSkillsManager().deleteSkill(storeId);
			return true;
		}
		return false;
	}

	/**
	 * Update an existing skill
	 */
	public static boolean updateSkill(String storeId, JSONObject trainingData, String activationPhrase, String jarFilePath, JSONObject blob, IConversationProvider provider) {
		// The in-memory skill is rebuilt only after the provider accepts the update with QUEUED
		// status.
		if (provider.updateSkill(storeId, trainingData, activationPhrase, jarFilePath, blob, TrainingStatus.QUEUED)) {
			getSkillsManager().updateSkill(storeId, trainingData, activationPhrase, jarFilePath, blob, provider);
			return true;
		}
		return false;
	}

	private static SkillsManager getSkillsManager() {
		return NLUTagger.getNLUEngine().getSkillsManager();
	}
}
