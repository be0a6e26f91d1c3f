/*
 * Turns a sentence into intents and entities using one skill's classifiers, and checks whether a
 * sentence is a lock, unlock or direct-to-skill command. Construction builds a SkillsManager,
 * either from Properties or from explicit paths, and then a LockSentenceProcessor that reads that
 * manager's activation phrases. classify looks up the skill and runs its intent classifier. It
 * drops one "negative_intent" entry, sorts the rest and runs the entity classifier if the skill
 * has one. The results go into a ConversationNLUResponse whose selected intent is the first intent
 * after sorting. buildFromIntent skips intent classification, fixes a single intent at 100.0 and
 * still classifies entities.
 */
package com.ibm.smarts.conversation.nlu;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Intent;
import com.ibm.smarts.conversation.nlu.skills.EntityClassifier;
import com.ibm.smarts.conversation.nlu.skills.ISystemIntentHandlersRegistrar;
import com.ibm.smarts.conversation.nlu.skills.IntentClassifier;
import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.nlu.skills.SkillsManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationNLU {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConversationNLU.class);
	/**
	 * Intent id that removeNegativeIntent strips from classifier output before sorting.
	 */
	private static final String IGNORED_NEGATIVE_INTENT = "negative_intent";

	private SkillsManager skillsManager;
	private LockSentenceProcessor lockSentenceProcessor;

	public ConversationNLU(Properties config, ISystemIntentHandlersRegistrar systemRegistrar) {
		// With configFolder "/opt/cfg", configPath becomes "/opt/cfg/conversation" and skillsPath
		// becomes "/opt/cfg/conversation/skills".
		Path configPath = Paths.get(config.getProperty("smarts.core.configFolder"), "conversation");
		Path skillsPath = configPath.resolve("skills");
		String tempPath = config.getProperty("smarts.core.tempFolder");

		List<String> disabledSkills = new ArrayList<>();

		String disabledSkillsProp = config.getProperty("smarts.conversation.disabledSkills");
		// The property is split on commas without trimming, so "a, b" disables "a" and " b" (with
		// a leading space).
		if (disabledSkillsProp != null && !StringUtils.isBlank(disabledSkillsProp)) {
			disabledSkills.addAll(Arrays.asList(disabledSkillsProp.split(","))); //$NON-NLS-1$
		}

		String defaultSkill = config.getProperty("smarts.conversation.defaultSkill");
		init(configPath.toString(), skillsPath.toString(), tempPath, systemRegistrar, disabledSkills, defaultSkill);

	}

	/**
	 * Path-based constructor: no skills are disabled and the default skill is the empty string.
	 */
	public ConversationNLU(String conversationConfigPath, String skillsPath, String tempPath,
	                       ISystemIntentHandlersRegistrar systemRegistrar) {
		init(conversationConfigPath, skillsPath, tempPath, systemRegistrar, Collections.emptyList(), "");
	}

	private void init(String conversationConfigPath, String skillsPath, String tempPath,
	                  ISystemIntentHandlersRegistrar systemRegistrar, List<String> disabledSkills, String defaultSkill) {
		// Times SkillsManager and lock-processor construction for the debug log only.
		long startTime = System.currentTimeMillis();

		skillsManager = new SkillsManager(conversationConfigPath, skillsPath, tempPath, systemRegistrar, disabledSkills,
				defaultSkill);
		// Must follow the SkillsManager creation, because the processor compiles its patterns from
		// that manager's activation phrases in its constructor.
		lockSentenceProcessor = new LockSentenceProcessor(skillsManager);

		long timeSpent = System.currentTimeMillis() - startTime;
		LOGGER.debug("initialize time: {}", timeSpent);
	}

	public SkillAction getSkillLockAction(String sentence) {
		return lockSentenceProcessor.getSkillAction(sentence);
	}

	/**
	 * Same result as classify(sentence, skillId).
	 */
	public ConversationNLUResponse tagSentence(String sentence, String skillId) {
		return classify(sentence, skillId);
	}

	public ConversationNLUResponse tagSentence(String sentence) {
		return tagSentence(sentence, skillsManager.getSystemSkillId());
	}

	/**
	 * Used when the intent is already known, so no intent classifier runs. For example, intent
	 * "book" yields a single Intent("book", 100.0) that is both the selected intent and the whole
	 * ranking. Entities are still classified from the sentence with the skill's entity classifier.
	 */
	public ConversationNLUResponse buildFromIntent(String skillId, String intent, String sentence) {
		List<Intent> intentList = new ArrayList<>();
		intentList.add(new Intent(intent, 100.0));

		ConversationNLUResponse response = new ConversationNLUResponse();
		response.setSentence(sentence);
		response.setSelectedIntent(intentList.get(0));
		response.setIntentList(intentList);
		response.setSkillId(skillId);

		List<Entity> entities = classifyEntities(sentence, skillsManager.getSkillById(skillId).getEntityClassifier());
		response.setEntities(entities);
		return response;
	}

	/**
	 * Classification using the system skill
	 */
	public ConversationNLUResponse classify(String sentence) {
		return classify(sentence, skillsManager.getSystemSkillId());
	}

	/**
	 * Classification using the given skill
	 */
	public ConversationNLUResponse classify(String sentence, String skillId) {
		// Both classifiers come from this one skill, so intents and entities always belong to the
		// same skill.
		Skill skill = skillsManager.getSkillById(skillId);

		List<Intent> intents = classifyIntent(sentence, skill.getIntentClassifier());
		List<Entity> entities = classifyEntities(sentence, skill.getEntityClassifier());

		return constructNLUResponse(sentence, intents, entities, skillId);

	}

	/**
	 * When intents is empty, the selected intent stays null and the intent list keeps the
	 * response's default empty list.
	 */
	private ConversationNLUResponse constructNLUResponse(String sentence, List<Intent> intents, List<Entity> entities,
			String skillId) {
		ConversationNLUResponse response = new ConversationNLUResponse();
		response.setSentence(sentence);

		if (!intents.isEmpty()) {
			response.setSelectedIntent(intents.get(0));
			response.setIntentList(intents);
		}

		response.setEntities(entities);
		response.setSkillId(skillId);
		return response;
	}

	/**
	 * Removes the negative intent which the classifier can produce
	 */
	private void removeNegativeIntent(List<Intent> intents) {
		// Removes only the first entry whose id matches; the break stops the scan right after
		// removal.
		Iterator<Intent> it = intents.iterator();
		while (it.hasNext()) {
			if (IGNORED_NEGATIVE_INTENT.equals(it.next().getId())) {
				it.remove();
				break;
			}
		}
	}

	private List<Intent> classifyIntent(String sentence, IntentClassifier intentClassifier) {
		// The returned list is changed in place by the removal and the sort, so the classifier
		// must return a mutable list.
		List<Intent> classifierIntentList = intentClassifier.classify(sentence);
		removeNegativeIntent(classifierIntentList);
		// Natural ordering of Intent decides which entry lands at index 0, and
		// constructNLUResponse takes that entry as the selected intent.
		Collections.sort(classifierIntentList);
		return classifierIntentList;
	}

	private List<Entity> classifyEntities(String sentence, EntityClassifier classifier) {
		// A skill without an entity classifier yields an immutable empty list rather than null.
		if (classifier != null) {
			return classifier.classify(sentence);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Gives callers access to skill lookups, for example handler-class resolution in NLUTagger.
	 */
	public SkillsManager getSkillsManager() {
		return skillsManager;
	}

}
