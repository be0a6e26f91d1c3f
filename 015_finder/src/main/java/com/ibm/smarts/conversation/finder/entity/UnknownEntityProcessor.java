package com.ibm.smarts.conversation.finder.entity;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.NLUTagger;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a column entity unknown in every module by looking up a user-preference synonym,
 * rewriting the sentence and re-running NLU. Holds per-conversation state, so one instance serves
 * one conversation.
 */
public class UnknownEntityProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnknownEntityProcessor.class);

    private Entity unknownEntity = null;
    /**
     * Counts lookups across calls on this instance and is never reset here, so after three lookups
     * every later unknown entity fails with UNKNOWN_COLUMNS_NOT_IN_DICTIONARY.
     */
    private int numberOfRedefineAttempts = 0;
    private static final int MAX_REDEFINE_ATTEMPTS = 3;
    private static final String SYNONYM_DICTIONARY = "dictionary";
    private static final String DICTIONARY_KEY = "key";
    private static final String DICTIONARY_VALUE = "value";
    /**
     * The stored synonym list keeps at most this many entries, newest first.
     */
    private static final int DICTIONARY_SIZE = 30;
    private IConversationProvider provider = null;

    public UnknownEntityProcessor(IConversationProvider _provider) {
        this.provider = _provider;
    }

    public void setUnknownEntity(Entity _unknownEntity) {
        this.unknownEntity = _unknownEntity;
    }

    public Entity getUnknownEntity() {
        return this.unknownEntity;
    }

    /**
     * Handle unknown entities after the NLU response has come back from running it on all sources. An unknown entity
     * is common to all the sources in a cross module and is unknown in all the sources.
     * <p>
     * 1. Find common entities which are unknown in all sources 2. Check User Preferences at data store 3. If there is
     * a synonym, reconstruct the sentence and recall NLU else bubble up a failure message
     */
    public UnknownEntityProcessorResponse handleUnknownEntities(Map<String, List<Entity>> unknownEntitiesInAllModules,
            String oldSentence, String skillId) {
        // Stored in the field because processRedefinedEntity reads its offsets and text, so this
        // must run before that method is called.
        unknownEntity = getFirstUnknownEntity(unknownEntitiesInAllModules);
        if (unknownEntity != null) {
            LOGGER.debug("Globally Unknown Entity: {}", unknownEntity);
            String redefinedEntity = null;
            // The attempt is counted whether or not a synonym is found.
            if (numberOfRedefineAttempts < MAX_REDEFINE_ATTEMPTS) {
                redefinedEntity = getSynonymFromUPS(unknownEntity.getText());
                numberOfRedefineAttempts++;
            }
            if (redefinedEntity != null) {
                LOGGER.debug("Replace {} with UPS: {}", unknownEntity.getText(), redefinedEntity);
                return processRedefinedEntity(oldSentence, redefinedEntity, skillId, false);
            } else {
                return new UnknownEntityProcessorResponse(
                        UnknownEntityProcessorStatus.UNKNOWN_COLUMNS_NOT_IN_DICTIONARY, unknownEntity, oldSentence);
            }
        } else {
            return new UnknownEntityProcessorResponse(
                    UnknownEntityProcessorStatus.UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE, oldSentence);
        }
    }

    /**
     * Take the redefined entity and process the new sentence through NLU. If requested, add the redefined instance
     * to UPS.
     */
    public UnknownEntityProcessorResponse processRedefinedEntity(String oldSentence, String redefinedEntity,
            String skillId, boolean addToUPS) {
        // Uses the entity from the last handleUnknownEntities or setUnknownEntity call; if neither
        // has set one, this throws.
        String newSentence = getNewSentence(oldSentence, unknownEntity, redefinedEntity);
        LOGGER.debug("Process reconstructed sentence: {}", newSentence);
        // NLU runs before the store, so a tagging failure leaves the user dictionary unchanged.
        List<Entity> newNluEntities = NLUTagger.tagSentence(newSentence, null, provider, skillId).getEntities();
        if (addToUPS) {
            addSynonymToUPS(createNewDictionaryEntry(unknownEntity.getText(), redefinedEntity));
        }
        return new UnknownEntityProcessorResponse(UnknownEntityProcessorStatus.UNKNOWN_COLUMNS_RESOLVED, newSentence,
                newNluEntities, skillId);
    }

    /**
     * Replaces the original entity in the sentence which is not known across all sources in a cross module with the
     * redefined name.
     */
    private String getNewSentence(String sentence, Entity originalEntity, String redefinedEntity) {
        // Start and end are character offsets, end exclusive. Example: "sum of revnue", start 7,
        // end 13, replacement "revenue" gives "sum of revenue". Offsets beyond the sentence throw
        // StringIndexOutOfBoundsException.
        sentence = sentence.substring(0, (int) originalEntity.getStart()) + redefinedEntity + sentence
                .substring((int) originalEntity.getEnd());
        return sentence;
    }

    /**
     * Find the column entity which is unknown in every module. Returns the first one found.
     */
    private Entity getFirstUnknownEntity(Map<String, List<Entity>> unknownEntitiesInAllModules) {
        // Counts, per column entity, how many module lists contain it; relies on Entity equality
        // and hashing to match the same entity across modules.
        Map<Entity, Integer> map = new HashMap<>();
        for (Map.Entry<String, List<Entity>> entry : unknownEntitiesInAllModules.entrySet()) {
            List<Entity> unknownEntities = entry.getValue();
            for (Entity entity : unknownEntities) {
                if (entity.isColumn()) {
                    Integer numberOfTimes = map.get(entity);
                    if (numberOfTimes == null) {
                        numberOfTimes = 1;
                    } else {
                        // A list that repeats an entity counts it twice, which can make the count
                        // equal the module total without the entity being in every module.
                        numberOfTimes++;
                    }
                    map.put(entity, numberOfTimes);
                }
            }
        }
        //Check which column is unknown in all of the modules
        int totalNumberOfModules = unknownEntitiesInAllModules.size();
        for (Map.Entry<Entity, Integer> entry : map.entrySet()) {
            // Map order is unspecified, so when several entities qualify, which one is returned is
            // arbitrary.
            if (totalNumberOfModules == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Add the new synonym to the UPS
     */
    private void addSynonymToUPS(JSONObject synonym) {
        JSONObject jsonBlob = new JSONObject();
        // Starts empty so a missing dictionary still produces a list holding just the new synonym.
        JSONArray jsonArray = new JSONArray();
        JSONObject dictionary = provider.getConversationUserActions();
        if (dictionary != null) {
            if (dictionary.containsKey(SYNONYM_DICTIONARY)) {
                jsonArray = (JSONArray) dictionary.get(SYNONYM_DICTIONARY);
                //Iterate over all entries in UPS to check if there is an existing entry for the unknown entity. If there is one, delete it
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    if (obj != null) {
                        String key = (String) obj.get(DICTIONARY_KEY);
                        // Keys match case-insensitively; only the first match is removed. A stored
                        // entry without a key throws here.
                        if (key.equalsIgnoreCase((String) synonym.get(DICTIONARY_KEY))) {
                            jsonArray.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // Newest entry goes to the front; trimming one from the end keeps the list at 30 after a
        // single add, e.g. 30 entries plus 1 gives 31, then the oldest is dropped.
        jsonArray.add(0, synonym);
        if (jsonArray.size() > DICTIONARY_SIZE) {
            //Remove the last entry when dictionary grows beyond a threshold
            jsonArray.remove(jsonArray.size() - 1);
        }
        jsonBlob.put(SYNONYM_DICTIONARY, jsonArray);
        // The stored blob holds only the synonym list, with any other keys of the fetched object
        // left out.
        provider.storeConversationUserAction(jsonBlob);
    }

    /**
     * Check UPS for a synonym to the unknown entity. If there is one, return the synonym.
     */
    private String getSynonymFromUPS(String entity) {
        JSONObject dictionary = provider.getConversationUserActions();
        if (dictionary != null && dictionary.containsKey(SYNONYM_DICTIONARY)) {
            JSONArray array = (JSONArray) dictionary.get(SYNONYM_DICTIONARY);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    if (obj != null) {
                        String key = (String) obj.get(DICTIONARY_KEY);
                        // Keys match case-insensitively; a stored entry without a key throws here.
                        if (key.equalsIgnoreCase(entity)) {
                            String value = (String) obj.get(DICTIONARY_VALUE);
                            //move the entity to the front. UPS has oldest last (which gets discarded),
                            array.remove(i);
                            // Re-adds a fresh entry so a hit counts as recent use; the list is
                            // rewritten on every successful lookup.
                            array.add(0, createNewDictionaryEntry(key, value));
                            JSONObject jsonBlob = new JSONObject();
                            jsonBlob.put(SYNONYM_DICTIONARY, array);
                            provider.storeConversationUserAction(jsonBlob);
                            return value;
                        }
                    }
                }
            }
        }
        return null;
    }

    private JSONObject createNewDictionaryEntry(String key, String value) {
        JSONObject keyValue = new JSONObject();
        keyValue.put(DICTIONARY_KEY, key);
        keyValue.put(DICTIONARY_VALUE, value);
        return keyValue;
    }
}
