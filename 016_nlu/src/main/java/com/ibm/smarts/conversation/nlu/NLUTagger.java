/*
 * Static entry point that holds one ConversationNLU engine and one SmartNLPImpl in static fields.
 * An initializeNLUEngine variant must run before tagging or handler lookups, since those
 * dereference the engine. tagSentence gets a raw response: it is built from the first click
 * parameter when one is present, and otherwise comes from classification. It then runs
 * PreProcessor.process unless the selected intent is listed in INTENTS_NOT_REQUIRING_PROCESSING.
 * The handler methods resolve a skill by id and return its intent or sentence handler class.
 */
package com.ibm.smarts.conversation.nlu;

import com.ibm.smarts.conversation.nlu.skills.ISystemIntentHandlersRegistrar;
import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.skill.handler.SentenceHandler;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.core.config.SmartsCoreProps;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.core.SmartNLPImpl;
import com.ibm.smarts.nlp.core.config.NLPProps;
import com.ibm.smarts.schema.TextInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NLUTagger {


    private static final Logger LOGGER = LoggerFactory.getLogger(NLUTagger.class);
    /**
     * Both are null until initialized; each initialize call replaces the previous instance.
     */
    private static SmartNLPImpl nlp;
    private static ConversationNLU engine;

    // List of intents that are not supposed to be preprocessed (e.g.
    // conversation_end intent).
    private static List<String> INTENTS_NOT_REQUIRING_PROCESSING = new ArrayList<String>();


    /**
     * Private so the class is used only through its static methods.
     */
    private NLUTagger()
    {
    }

    public static void init(List<String> intentsNotRequiringProcessing)
    {
        // Keeps the caller's list itself, not a copy.
        INTENTS_NOT_REQUIRING_PROCESSING = intentsNotRequiringProcessing;

    }


    /**
     * Check if the given sentence is recognized as lock/unlock/direct command to the skill
     *
     * @param sentence A sentence to check against skill activation phrases
     * @return <code>SkillAction</code> describing what to do with current skill context
     */

    public static SkillAction getSkillLockAction(String sentence) {
        // Fails if no initializeNLUEngine variant has run yet.
        return engine.getSkillLockAction(sentence);
    }

    /**
     * Tags a sentence making use of a specific Skill.
     *
     * @param sentence       The sentence to parse
     * @param clickParams    The clicked params, if any (e.g. when pressing an intent button)
     * @param conversationContext the conversation context from where this tag call is made
     * @param skillId        The Skill ID to use for the tagging
     * @return the response from the NLU operation
     */
    public static ConversationNLUResponse tagSentence(String sentence, List<String> clickParams,
                                                      IConversationProvider conversationContext, String skillId)  {

        // Builds the raw response first; preprocessing is a separate step so flagged intents can
        // skip it.
        ConversationNLUResponse nluResponse = getUnprocessedNluResponse(sentence, clickParams, skillId);
        return processNLUresponse(nluResponse, conversationContext);
    }


    private static ConversationNLUResponse processNLUresponse(ConversationNLUResponse nluResponse, IConversationProvider conversationContext)
    {
        // A null response is returned unchanged without logging or preprocessing.
        if (nluResponse != null)
        {

            try {
                // The response is serialized only when debug logging is on; an IOException from
                // serialize is logged and tagging continues.
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Engine response: {}", nluResponse.toJSON().serialize(true));
            } catch (IOException e) {
                LOGGER.error("Engine Response", e);
            }

            // Null when the response has no selected intent, which happens when classification
            // returned no intents.
            String selectedIntent = nluResponse.getSelectedIntent() != null
                    ? nluResponse.getSelectedIntent().getId() : null;
            // With no selected intent the id is null, and contains(null) is false unless the list
            // holds a null, so such responses are still preprocessed.
            if (!INTENTS_NOT_REQUIRING_PROCESSING.contains(selectedIntent))
            {
                // Preprocess unless the intent is flagged as requiring no processing
                PreProcessor.process(nluResponse, conversationContext.getRequestContext());
            }
        }
        return nluResponse;
    }


    /**
     * Only the first click parameter is used, as the intent id; a null or empty list falls back to
     * classifying the sentence.
     */
    private static ConversationNLUResponse getUnprocessedNluResponse(String sentence, List<String> clickParams, String skillId) {
        ConversationNLU engine = getNLUEngine();
        return clickParams != null && !clickParams.isEmpty()?  engine.buildFromIntent(skillId, clickParams.get(0), sentence)
                : engine.tagSentence(sentence, skillId);
    }

    public static ConversationNLU getNLUEngine()
    {
        return engine;
    }

    /**
     * uimaPath goes to initializeNLP as its config folder, while nlpPath is used as the
     * conversation config path.
     */
    public static void initializeNLUEngine(String uimaPath, String nlpPath, String skillsPath, String tempPath,
                                           ISystemIntentHandlersRegistrar systemRegistrar) {
        engine = new ConversationNLU(nlpPath, skillsPath, tempPath, systemRegistrar);
        initializeNLP(uimaPath);
    }

    /**
     * config starts empty, so the temp-folder lookup always returns
     * SmartsCoreProps.DEFAULT_TEMP_FOLDER. Folder and suffix values are joined by plain
     * concatenation, with no separator added.
     */
    public static void initializeNLP(String configFolder) {
        Properties config = new Properties();
        Properties nlpConfig = NLPProps.getDefaultConfig();

        String tempFolder = config.getProperty("smarts.core.tempFolder",
                SmartsCoreProps.DEFAULT_TEMP_FOLDER);
        String nlpLibsFolder = tempFolder + nlpConfig.getProperty("smarts.nlp.libs.folder");

        String uimaDatapath = configFolder + nlpConfig.getProperty("smarts.nlp.uima.datapath");
        String uimaDescriptor = uimaDatapath + nlpConfig.getProperty("smarts.nlp.uima.descriptor");

        config.setProperty("smarts.nlp.libs.folder", nlpLibsFolder);
        config.setProperty("smarts.nlp.uima.datapath", uimaDatapath);
        config.setProperty("smarts.nlp.uima.descriptor", uimaDescriptor);

        // The NLP object is created from the three derived properties and initialized immediately.
        nlp = new SmartNLPImpl(config, null);
        nlp.initialize(null);
    }

    /**
     * Requires one of the initializeNLP variants to have run first.
     */
    public static List<TextInfo> describeNLP(RequestContext requestContext, String[] text) {
        return nlp.describeText(requestContext, text);
    }

    /**
     * The engine reads the same Properties object that initializeNLP then modifies, so the engine
     * is built before the NLP keys are overwritten.
     */
    public static void initializeNLUEngine(Properties config, ISystemIntentHandlersRegistrar systemRegistrar) {
        engine = new ConversationNLU(config, systemRegistrar);
        initializeNLP(config);
    }

    public static void initializeNLP(Properties config) {
        // Unlike the String variant, this reads real settings and falls back to the defaults only
        // when a key is missing.
        String configFolder = config.getProperty("smarts.core.configFolder",
                SmartsCoreProps.DEFAULT_CONFIG_FOLDER);
        Properties nlpConfig = NLPProps.getDefaultConfig();

        String tempFolder = config.getProperty("smarts.core.tempFolder",
                SmartsCoreProps.DEFAULT_TEMP_FOLDER);
        String nlpLibsFolder = tempFolder + nlpConfig.getProperty("smarts.nlp.libs.folder");

        String uimaDatapath = configFolder + nlpConfig.getProperty("smarts.nlp.uima.datapath");
        String uimaDescriptor = uimaDatapath + nlpConfig.getProperty("smarts.nlp.uima.descriptor");

        // These writes replace the three NLP keys in the caller's Properties object.
        config.setProperty("smarts.nlp.libs.folder", nlpLibsFolder);
        config.setProperty("smarts.nlp.uima.datapath", uimaDatapath);
        config.setProperty("smarts.nlp.uima.descriptor", uimaDescriptor);

        nlp = new SmartNLPImpl(config, null);
        nlp.initialize(null);
    }

    /**
     * Returns null after logging an error when the skill id is unknown. Otherwise it returns
     * whatever the skill reports for the intent, cast without a check.
     */
    public static Class<? extends IntentHandler> getIntentHandlerClass(String skillId, String intent)
    {
        Skill skill = engine.getSkillsManager().getSkillById(skillId);
        if (skill != null)
            return (Class<? extends IntentHandler>) skill.getIntentHandlerClass(intent);
        else
        {
            LOGGER.error("Can't find a skill by id: {}", skillId);
            return null;
        }
    }

    /**
     * Same lookup as getIntentHandlerClass, but returns the skill's single sentence handler class.
     */
    public static Class<? extends SentenceHandler> getSentenceHandlerClass(String skillId)
    {
        Skill skill = engine.getSkillsManager().getSkillById(skillId);
        if (skill != null)
            return (Class<? extends SentenceHandler>) skill.getSentenceHandlerClass();
        else
        {
            LOGGER.error("Can't find a skill by id: {}", skillId);
            return null;
        }

    }

    /**
     * True only when the skill exists and reports a handler class for the intent; an unknown skill
     * returns false without logging.
     */
    public static boolean hasIntentHandler(String extensionId, String intent)
    {
        Skill extension = engine.getSkillsManager().getSkillById(extensionId);
        if (extension != null && extension.getIntentHandlerClass(intent) != null)
            return true;
        else
            return false;

    }

}
