/*
 * Loads and holds the conversational skills, indexing each one by ID and by lower-cased activation
 * phrase in two concurrent maps. The constructor builds the system skill from the models in the
 * config folder. It then scans the skills folder for jar files whose META-INF/skill.json describes
 * a skill, and loads each one's classifier models and handler classes. The default skill ID is
 * settled only after that scan. Store skills are built asynchronously: buildSkill and updateSkill
 * hand the work to a TrainingQueue with this object as callback, and trainingCompleted turns the
 * finished models and the jar's definition into a skill, but only while the store ID is still
 * queued.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

import edu.stanford.nlp.classify.Classifier;
import edu.stanford.nlp.classify.ColumnDataClassifier;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;
import edu.stanford.nlp.io.IOUtils;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.util.ErasureUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The skills manager is responsible for loading and managing skills.
 * This includes the pre-packaged skills such as the system skill.
 * The pre-packaged skills are those that come with the installation.
 * The store's skills are built on demand when they're requested or updated.
 */
public class SkillsManager implements ITrainingCallback {
	private static final Logger LOGGER = LoggerFactory.getLogger(SkillsManager.class);

	// Map of all skills where key is the skill ID
	private Map<String, Skill> skillsById;
	// Map of all skills where key is the lower-cased skill activation phrase
	private Map<String, Skill> skillsByActivationPhrase;

	/**
	 * Built from intents.prop in the config folder and shared by every IntentClassifier this class
	 * creates, for the system skill, jar skills and store skills alike.
	 */
	private ColumnDataClassifier cdc;
	/**
	 * Created only after the pre-deployed skills are loaded; that loading never uses it.
	 */
	private TrainingQueue trainingQueue;
	/**
	 * These three classes come from the registrar and serve as base types that getHandlerClass
	 * checks loaded handler classes against. The default sentence handler class is assigned to
	 * every skill driven by intent handlers.
	 */
	private Class<?> intentHandlerClass;
	private Class<?> sentenceHandlerClass;
	private Class<?> defaultSentenceHandlerClass;
	/**
	 * Always the ID of a loaded pre-deployed skill, either the configured one or the system skill.
	 */
	private String defaultSkillId;

	private static final String INTENT_MODEL_NAME = "intent-model.ser.gz";
	private static final String NER_MODEL_NAME = "ner-model.ser.gz";
	private static final String INTENT_PROPS_FILE = "intents.prop";
	private static final String SYSTEM_NAME = "Norbevia Assistant";
	private static final String SYSTEM_DESCRIPTION = "The System Assistant that can perform many tasks.";
	/**
	 * The two prefixes keep jar skill IDs ("pre." plus the jar file name) apart from store skill
	 * IDs ("store." plus the store ID), so the same text cannot collide.
	 */
	private static final String PREDEPLOYED_EXT_ID_PREFIX = "pre.";
	private static final String STORE_EXT_ID_PREFIX = "store.";
	private static final String SYSTEM_SKILL_ID = PREDEPLOYED_EXT_ID_PREFIX + "system";
	private static final String SYSTEM_ACTIVATION_PHRASE = "system";

	public SkillsManager(String configPath, String skillsPath, String tempPath,
			ISystemIntentHandlersRegistrar systemRegistrar) {
		// With no disabled skills and a null default skill, the default becomes the system skill.
		this(configPath, skillsPath, tempPath, systemRegistrar, Collections.emptyList(), null);
	}

	public SkillsManager(String configPath, String skillsPath, String tempPath,
			ISystemIntentHandlersRegistrar systemRegistrar, List<String> disabledSkills, String defaultSkill) {
		skillsById = new ConcurrentHashMap<String, Skill>();
		skillsByActivationPhrase = new ConcurrentHashMap<String, Skill>();
		// The classifier must exist before loadPreDeployedSkills runs, because every
		// IntentClassifier built there wraps it.
		cdc = new ColumnDataClassifier(Paths.get(configPath, INTENT_PROPS_FILE).toString());
		// The handler base classes must be read before loading, since both the system skill and
		// the jar skills need them.
		this.intentHandlerClass = systemRegistrar.getIntentHandlerClass();
		this.sentenceHandlerClass = systemRegistrar.getSentenceHandlerClass();
		this.defaultSentenceHandlerClass = systemRegistrar.getDefaultSentenceHandlerClass();
		loadPreDeployedSkills(configPath, skillsPath, systemRegistrar, disabledSkills);
		this.trainingQueue = new TrainingQueue(tempPath);

		// Jar skill IDs include the file extension, so a default skill given as "weather.jar"
		// becomes "pre.weather.jar".
		this.defaultSkillId = PREDEPLOYED_EXT_ID_PREFIX + defaultSkill;
		// Falls back to the system skill when the name is null or blank, or when no skill with
		// that ID was loaded, for example because it was disabled or failed to load.
		if (defaultSkill == null || StringUtils.isBlank(defaultSkill) || skillsById.get(defaultSkillId) == null) {
			this.defaultSkillId = SYSTEM_SKILL_ID;
		}
	}

	/**
	 * Returns the skill whose ID matches.
	 * @param id skill ID
	 * @return the skill or null if not found
	 */
	public Skill getSkillById(String id) {
		return skillsById.get(id);
	}

	/**
	 * The system skill is the built-in pre-packaged skill that cannot be deleted.
	 * @return the system skill
	 */
	public Skill getSystemSkill() {
		return skillsById.get(SYSTEM_SKILL_ID);
	}

	/**
	 * The system skill ID is a constant as it never changes.
	 * @return the system skill ID.
	 */
	public String getSystemSkillId() {
		return SYSTEM_SKILL_ID;
	}

	public String getDefaultSkillId() {
		return defaultSkillId;
	}

	/**
	 * Returns the skill whose activation phrase matches
	 * @param activationPhrase phrase to match
	 * @return the skill or null if not found
	 */
	public Skill getSkillByActivationPhrase(String activationPhrase) {
		// A null or empty phrase gives null. The lookup ignores case because all keys are stored
		// lower-cased.
		if (!StringUtils.isEmpty(activationPhrase)) {
			return skillsByActivationPhrase.get(activationPhrase.toLowerCase());
		}
		return null;
	}

	/**
	 * Returns the all the skills
	 * @return Collection containing all the skills or an empty collection.
	 */
	public Collection<Skill> getAllSkills() {
		// Returns a live view of the map, so later additions and removals show through it.
		return skillsById.values();
	}

	public Set<String> getAllActivationPhrases() {
		// Returns a live view of the lower-cased phrases.
		return skillsByActivationPhrase.keySet();
	}

	/**
	 * Adds the new skill.
	 * Note: This class does not ensure that the skill ID is unique and can replace an existing skill.
	 * @param skill
	 */
	private void add(Skill skill) {
		// A skill is kept only if it has a sentence handler class and a non-empty activation
		// phrase. Intent-driven skills pass this check because their callers first give them the
		// default sentence handler class.
		if (skill.getSentenceHandlerClass() == null || StringUtils.isEmpty(skill.getActivationPhrase())) {
			LOGGER.error("skill doesn't have any intent handlers, sentence handler, and/or activation phrase: {}",
					skill.getId());
		} else {
			// The ID is stored before the phrase is checked, so a skill whose phrase is taken can
			// still be reached by ID but not by phrase. A repeated ID replaces the earlier skill.
			skillsById.put(skill.getId(), skill);
			String activationPhrase = skill.getActivationPhrase();
			// The first skill to claim a phrase keeps it, and case is ignored, so "Weather" and
			// "weather" collide.
			if (skillsByActivationPhrase.containsKey(activationPhrase.toLowerCase())) {
				LOGGER.error("skill has duplicate activation phrase and cannot be added: {}", skill.getId());
			} else {
				skillsByActivationPhrase.put(activationPhrase.toLowerCase(), skill);
			}
			LOGGER.debug("Loaded skill {}", skill.getId());
		}
	}

	private void loadPreDeployedSkills(String configPath, String skillsPath,
			ISystemIntentHandlersRegistrar systemRegistrar, List<String> disabledSkills) {
		// The system skill's models are passed on without the null check that loadClassifiers
		// makes for jar skills.
		IntentClassifier intentClassifier = new IntentClassifier(
				loadIntentClassifier(Paths.get(configPath, INTENT_MODEL_NAME).toString()), cdc);
		EntityClassifier entityClassifier = new EntityClassifier(
				loadEntityClassifier(Paths.get(configPath, NER_MODEL_NAME).toString()));

		Skill skill = new Skill(SYSTEM_SKILL_ID, SYSTEM_ACTIVATION_PHRASE, intentClassifier, entityClassifier);
		skill.setName(SYSTEM_NAME);
		skill.setDescription(SYSTEM_DESCRIPTION);
		// Intent handlers are registered before the sentence handler is set and before add checks
		// the skill.
		systemRegistrar.registerIntentHandlers(skill);
		skill.setSentenceHandlerClass(defaultSentenceHandlerClass);
		add(skill);

		// Load pre-deployed skills that come with Norbevia Assistant
		File skillsFolder = new File(skillsPath);
		// If the folder is missing or is not a directory, only the system skill is loaded.
		if (skillsFolder.exists() && skillsFolder.isDirectory()) {
			// The false flag keeps the scan non-recursive, so only top-level .jar files are read.
			for (File file : FileUtils.listFiles(skillsFolder, new String[] { "jar" }, false)) {
				try {
					String fileName = file.getName();
					// Matches the bare file name with its extension, e.g. "weather.jar".
					if (disabledSkills.contains(fileName)) {
						continue;
					}
					JSONObject json = getSkillDefinition(file);
					if (json == null) {
						LOGGER.warn("Ignoring {} it doesn't have META-INF/skill.json", fileName);
						continue;
					}

					skill = new Skill(PREDEPLOYED_EXT_ID_PREFIX + fileName);
					if (!updateFromSkillDefinition(skill, json)) {
						continue;
					}
					String sentenceHandlerClassName = (String) json.get("sentenceHandler");
					// A skill without a sentenceHandler entry is model-driven and needs models and
					// intents. Otherwise it uses its own sentence handler class and no models are
					// loaded.
					if (StringUtils.isEmpty(sentenceHandlerClassName)) {
						String modelsPath = (String) json.get("models");
						JSONArray intents = (JSONArray) json.get("intents");

						if (StringUtils.isEmpty(modelsPath)) {
							LOGGER.error("Skill " + skill.getId() + " does not have a model associated with it");
							continue;
						}

						// The models path is relative to the skills folder: "/opt/skills" with
						// "weather" resolves the intent model to
						// "/opt/skills/weather/intent-model.ser.gz".
						String fullModelPath = Paths.get(skillsPath, modelsPath).toString();
						if (loadClassifiers(skill, fullModelPath)) {
							registerSkillIntentHandlers(skill, intents);
							// If no intent handler registered, the skill gets no sentence handler
							// from here, and add then rejects it.
							if (skill.getNumberOfRegisteredIntentHandlers() > 0) {
								skill.setSentenceHandlerClass(defaultSentenceHandlerClass);
							}
							add(skill);
						}
					} else {
						// The return value is not checked; add still verifies that the skill has a
						// sentence handler class.
						registerSkillSentenceHandler(skill, sentenceHandlerClassName);
						add(skill);
					}
				} catch (IOException e) {
					// An unreadable jar skips only that skill and does not stop the scan.
					LOGGER.error(String.format("Failed to read jar file %s or its contents", file.getAbsolutePath()), e);
				}
			}
		}
	}

	/**
	 * Checks the fields in order: activation phrase, then name, then description. The first one
	 * missing returns false and leaves the earlier fields already set on the skill. An entity map
	 * that is absent or empty is ignored. This must run before loadClassifiers, which passes the
	 * map to the entity classifier.
	 */
	private boolean updateFromSkillDefinition(Skill skill, JSONObject json) {
		String activationPhrase = (String) json.get("activationPhrase");
		JSONObject entityInstanceOfMap = (JSONObject) json.get("entity_instanceOf_map");

		if (StringUtils.isEmpty(activationPhrase)) {
			LOGGER.error("No activation phrase in META-INF/skill.json in skill: {}", skill.getId());
			return false;
		}
		skill.setActivationPhrase(activationPhrase);

		String name = (String) json.get("name");
		if (!StringUtils.isEmpty(name)) {
			skill.setName(name);
		} else {
			LOGGER.error("No name was specified in META-INF/skill.json in skill: {}", skill.getId());
			return false;
		}

		String description = (String) json.get("description");
		if (!StringUtils.isEmpty(description)) {
			skill.setDescription(description);
		} else {
			LOGGER.error("No description was specified in META-INF/skill.json in skill: {}", skill.getId());
			return false;
		}

		if (entityInstanceOfMap != null && !entityInstanceOfMap.isEmpty()) {
			skill.setEntityInstanceOfMap(entityInstanceOfMap);
		}
		return true;
	}

	private boolean loadClassifiers(Skill skill, String modelsFolder) {
		String intentModelPath = Paths.get(modelsFolder, INTENT_MODEL_NAME).toString();
		String entityModelPath = Paths.get(modelsFolder, NER_MODEL_NAME).toString();

		return loadClassifiers(skill, intentModelPath, entityModelPath);
	}

	private boolean loadClassifiers(Skill skill, String intentModelPath, String entityModelPath) {
		Classifier<String, String> intentClassifier = loadIntentClassifier(intentModelPath);
		// Only the intent model is required. Without it the skill gets no classifiers at all.
		if (intentClassifier == null) {
			return false;
		}
		skill.setIntentClassifier(new IntentClassifier(intentClassifier, cdc));

		// if the model file exists then try to load it
		if (entityModelPath != null) {
			AbstractSequenceClassifier<CoreLabel> entityClassifier = loadEntityClassifier(entityModelPath);
			if (entityClassifier != null) {
				skill.setEntityClassifier(new EntityClassifier(entityClassifier, skill.getEntityInstanceOfMap()));
			}
		}

		return true;
	}

	@SuppressWarnings({ "unchecked", "resource" })
	private Classifier<String, String> loadIntentClassifier(String modelPath) {
		ObjectInputStream ois = null;
		try {
			// An IOException, such as a missing file, quietly yields null. Any other failure, for
			// example an unknown serialized class, is logged before null is returned.
			ois = IOUtils.readStreamFromString(modelPath);
			Classifier<String, String> classifier = ErasureUtils.uncheckedCast(ois.readObject());
			return classifier;
		} catch (IOException ioe) {
			// The file doesn't exist - ok.
		} catch (Exception e) {
			LOGGER.error("Error deserializing an intent model in: " + modelPath, e);
		} finally {
			IOUtils.closeIgnoringExceptions(ois);
		}
		return null;
	}

	// Loads entity classifier models
	private AbstractSequenceClassifier<CoreLabel> loadEntityClassifier(String modelPath) {
		// Checking that the file exists first means a skill without an NER model is not treated as
		// an error.
		if (new File(modelPath).exists()) {
			try {
				return CRFClassifier.getClassifier(modelPath);
			} catch (Exception e) {
				LOGGER.error("Error deserializing ner model: " + modelPath, e);
			}
		}
		return null;
	}

	private void registerSkillIntentHandlers(Skill skill, JSONArray intents) {
		// A null or empty intent array registers nothing.
		if (intents != null && !intents.isEmpty()) {
			loadAndRegisterIntents(skill, intents);
		}
	}

	private JSONObject getSkillDefinition(File file) throws IOException {
		// Try-with-resources closes the jar, and the JSON is parsed before that happens. A missing
		// skill.json is logged here and returns null.
		try (JarFile jarFile = new JarFile(file)) {
			ZipEntry jarEntry = jarFile.getEntry("META-INF/skill.json");
			if (jarEntry != null) {
				JSONObject json = JSONObject.parse(jarFile.getInputStream(jarEntry));
				return json;
			}
			LOGGER.error("Missing META-INF/skill.json in Jar file: {}", file.getAbsolutePath());
		}
		return null;
	}

	private boolean loadAndRegisterIntents(Skill skill, JSONArray intents) {
		// Stops at the first class that fails to load. Intents registered before it stay
		// registered.
		for (Object o : intents) {
			JSONObject intent = (JSONObject) o;
			String intentName = (String) intent.get("id");
			String className = (String) intent.get("class");
			if (!loadAndRegisterIntent(skill, intentName, className)) {
				return false;
			}
		}
		return true;
	}

	private Class<?> getHandlerClass(String className, Class<?> baseClass) {
		try {
			// Loads and initializes the class through the thread's context class loader.
			// NoClassDefFoundError is caught as well, for classes whose dependencies cannot be
			// found.
			Class<?> handler = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			// The handler must extend or implement the base class; any other class is rejected
			// with null.
			if (baseClass.isAssignableFrom(handler)) {
				return handler;
			}
			LOGGER.error("{} handler class does not extend {}", className, baseClass.getName());
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			LOGGER.error("Class not found for class: " + className, e);
		}
		return null;
	}

	// Registers one intent handler - special note that the intentName is the name
	// in the jar's skill.json file
	private boolean loadAndRegisterIntent(Skill skill, String intentName, String className) {
		Class<?> handler = getHandlerClass(className, intentHandlerClass);
		if (handler != null) {
			skill.registerIntentHandler(intentName, handler);
			return true;
		}
		return false;
	}

	private boolean registerSkillSentenceHandler(Skill skill, String sentenceHandlerClassName) {
		Class<?> handler = getHandlerClass(sentenceHandlerClassName, sentenceHandlerClass);
		if (handler != null) {
			skill.setSentenceHandlerClass(handler);
			return true;
		}
		return false;
	}

	public void buildSkill(String storeId, JSONObject trainingData, String activationPhrase, String jarFilePath,
			JSONObject blob, IConversationProvider provider) {
		// Returns at once. The skill appears only when trainingCompleted runs for this store ID.
		trainingQueue.train(storeId, trainingData, activationPhrase, jarFilePath, blob, provider, this);
	}

	/**
	 * Synchronized like deleteSkill and updateSkill, so a completion cannot interleave with those
	 * removals.
	 */
	@Override
	public synchronized void trainingCompleted(String storeId, String intentModelPath, String entityModelPath,
			String activationPhrase, String jarFilePath, JSONObject blob) {
		// Deleting or updating a store cancels its queue entry first, so results from that earlier
		// training are discarded here.
		if (trainingQueue.contains(storeId)) {
			// add the trained model to the skill manager
			try {
				JSONObject json = getSkillDefinition(new File(jarFilePath));
				if (json != null) {
					Skill skill = new Skill(STORE_EXT_ID_PREFIX + storeId);
					// The definition is applied before the models load, so the entity classifier
					// gets the entity map. The result of updateFromSkillDefinition is ignored.
					updateFromSkillDefinition(skill, json);
					// The intent model is required; without it the skill is never added.
					if (loadClassifiers(skill, intentModelPath, entityModelPath)) {
						String sentenceHandlerClassName = (String) json.get("sentenceHandler");
						if (StringUtils.isEmpty(sentenceHandlerClassName)) {
							JSONArray intents = (JSONArray) json.get("intents");
							registerSkillIntentHandlers(skill, intents);
							if (skill.getNumberOfRegisteredIntentHandlers() > 0) {
								skill.setSentenceHandlerClass(defaultSentenceHandlerClass);
							}
						} else {
							registerSkillSentenceHandler(skill, sentenceHandlerClassName);
						}
						// A non-empty activation phrase passed at build time overrides the phrase
						// from the jar.
						if (!StringUtils.isEmpty(activationPhrase)) {
							skill.setActivationPhrase(activationPhrase);
						}
						add(skill);
					} else {
						LOGGER.error("Can't load models for skill: {}", skill.getId());
					}
				}
			} catch (IOException e) {
				LOGGER.error(String.format("Failed to read jar file %s or its contents", new File(jarFilePath).getAbsolutePath()), e);
			}
			// remove this store ID from the queue
			trainingQueue.removeByStoreId(storeId);
		}
	}

	@Override
	public void trainingFailed(String storeId) {
		// A failure only clears the queue entry; any existing skill for the store is left alone.
		trainingQueue.removeByStoreId(storeId);
	}

	public synchronized void deleteSkill(String storeId) {
		String skillId = STORE_EXT_ID_PREFIX + storeId;
		Skill skill = getSkillById(skillId);
		if (skill != null) {
			// The two-argument remove deletes the phrase only if it still maps to this skill, so a
			// phrase held by another skill survives.
			skillsByActivationPhrase.remove(skill.getActivationPhrase().toLowerCase(), skill);
			skillsById.remove(skillId);
		}
		// Cancels even when no skill exists, which stops a build that is still pending.
		trainingQueue.cancelTraining(storeId);
	}

	public synchronized void updateSkill(String storeId, JSONObject trainingData, String activationPhrase,
			String jarFilePath, JSONObject blob, IConversationProvider provider) {
		String skillId = STORE_EXT_ID_PREFIX + storeId;
		Skill skill = getSkillById(skillId);
		if (skill != null) {
			// The old skill is removed at once, so the store has no skill until retraining
			// completes.
			skillsById.remove(skillId);
			skillsByActivationPhrase.remove(skill.getActivationPhrase().toLowerCase(), skill);
		}
		// Cancelling first leaves only the new trainer queued for this store, so the earlier
		// training's completion is ignored.
		trainingQueue.cancelTraining(storeId);
		trainingQueue.train(storeId, trainingData, activationPhrase, jarFilePath, blob, provider, this);
	}

}
