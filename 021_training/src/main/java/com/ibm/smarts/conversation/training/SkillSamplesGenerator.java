/*
 * Builds the data dictionary and template set for one skill from its training JSON and hands both
 * to SystemSamplesGenerator.createTrainingData, which writes the entity and intent files. The
 * skill's "dictionary" entries are merged with the system dictionary, either by key through
 * "addSystemValues" or by name through "addValuesFrom". The same entries also yield the list of
 * placeholders whose values are tagged "O" and the placeholder-to-label map. The skill's "samples"
 * array passes through unchanged as the templates.
 */
package com.ibm.smarts.conversation.training;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Set;

public class SkillSamplesGenerator {

    /**
     * When the skill object is null, empty or has no "dictionary" key, the data dictionary stays
     * empty but templates are still built and passed on.
     */
    public static void createTrainingData(JSONObject systemDataDictionary, JSONObject skillTrainingData, String entitiesFilePath, String intentsFilePath) throws IOException {

        JSONObject dictionary = new JSONObject();

        if ((skillTrainingData != null) && (!skillTrainingData.isEmpty())) {
            dictionary = (JSONObject) skillTrainingData.get("dictionary");
        }

        JSONObject finalDataDictionary = new JSONObject();

        if (dictionary != null) {
            finalDataDictionary = generateDataDictionary(systemDataDictionary, dictionary);
        }

        // Reads the same skill object again, so "samples" and the token settings come from the
        // same source as the dictionary.
        JSONObject templates = generateTemplates(skillTrainingData);

        SystemSamplesGenerator.createTrainingData(finalDataDictionary, templates, entitiesFilePath, intentsFilePath);

    }

    private static JSONObject generateTemplates(JSONObject skillTrainingData) {

        JSONArray sentences = new JSONArray();
        JSONArray ignoreTokens = new JSONArray();
        JSONObject tokenMap = new JSONObject();

        if ((skillTrainingData != null) && (!skillTrainingData.isEmpty())) {
            sentences = (JSONArray) skillTrainingData.get("samples");

            JSONObject dictionary = (JSONObject) skillTrainingData.get("dictionary");

            if (dictionary != null) {
                ignoreTokens = generateIgnoreTokens(dictionary);
                tokenMap = generateTokenMap(dictionary);
            }
        }

        JSONObject templates = new JSONObject();

        templates.put("ignore_tokens", ignoreTokens);
        templates.put("token_map", tokenMap);
        templates.put("templates", sentences);

        return templates;
    }

    /**
     * Works in two passes over the skill's keys. The first builds each entry's own list, plus
     * system values where asked. The second appends whole lists named in "addValuesFrom". Each
     * result value is a JSONArray keyed by the skill's entry name.
     */
    protected static JSONObject generateDataDictionary(JSONObject dataDictionary, JSONObject dictionary) throws InvalidPropertiesFormatException {

        JSONObject finalDataDictionary = new JSONObject();

        Set entityKeys = dictionary.keySet();

        for (Object key : entityKeys) {

            JSONObject jsonObject = (JSONObject) dictionary.get(key);

            // An entry without "values" starts from an empty array, so it can be filled entirely
            // from system values or other entries.
            JSONArray values = (JSONArray) jsonObject.getOrDefault("values", new JSONArray());

            boolean addSystemValues = (boolean) jsonObject.getOrDefault("addSystemValues", false);

            // Example: skill entry city with values ["Paris"] and addSystemValues true, system
            // dictionary city ["Rome"], gives city ["Paris", "Rome"].
            if (addSystemValues) {
                JSONArray dataDictionaryValue = (JSONArray) dataDictionary.get(key);

                // Asking for system values that are absent or empty is treated as a malformed
                // dictionary rather than silently producing an entry with fewer values.
                if (dataDictionaryValue == null || dataDictionaryValue.isEmpty()) {
                    throw new InvalidPropertiesFormatException(String.format("Add system values was specified for %s but none were found.", key));
                }

                values.addAll(dataDictionaryValue);
            }

            finalDataDictionary.put(key, values);

        }

        // This pass must follow the first, so a source entry read from finalDataDictionary already
        // holds its merged system values.
        for (Object key : entityKeys) {
            JSONObject jsonObject = (JSONObject) dictionary.get(key);

            JSONArray addValuesFrom = (JSONArray) jsonObject.getOrDefault("addValuesFrom", new JSONArray());

            if (!addValuesFrom.isEmpty()) {

                JSONArray currentList = ((JSONArray) finalDataDictionary.get(key));

                for (Object from : addValuesFrom) {

                    JSONArray finalJsonArray = (JSONArray) finalDataDictionary.get(from);
                    JSONArray dataJsonArray = (JSONArray) dataDictionary.get(from);

                    // A source is looked up first among the skill's merged entries and then in the
                    // system dictionary. A name found in neither, or only as an empty skill list
                    // with no system list, aborts the whole merge.
                    if (finalJsonArray != null && !finalJsonArray.isEmpty()) {
                        currentList.addAll(finalJsonArray);
                    } else if (dataJsonArray != null) {
                        currentList.addAll(dataJsonArray);
                    } else {
                        throw new InvalidPropertiesFormatException(String.format("Add system values was specified for %s but none were found.", from));
                    }
                }

                finalDataDictionary.put(key, currentList);
            }

        }

        return finalDataDictionary;
    }

    /**
     * Collects the names of entries marked "train": false. A missing flag counts as true, so
     * entries are trained by default.
     */
    protected static JSONArray generateIgnoreTokens(JSONObject dictionary) {
        Set entities = dictionary.keySet();

        JSONArray ignoreTokens = new JSONArray();

        entities.stream().forEach((entity) -> {
            JSONObject token = (JSONObject) dictionary.get(entity);
            boolean trainValue = (boolean) token.getOrDefault("train", true);

            if (trainValue == false) {
                ignoreTokens.add(entity);
            }

        });

        return ignoreTokens;

    }

    /**
     * Maps each entry name to its "tagAs" label. Entries without one are left out, and the system
     * generator then falls back to the entry name itself.
     */
    protected static JSONObject generateTokenMap(JSONObject dictionary) {
        Set entities = dictionary.keySet();

        JSONObject tokenMap = new JSONObject();

        entities.stream().forEach((entity) -> {
            JSONObject token = (JSONObject) dictionary.get(entity);

            String tagAs = (String) token.get("tagAs");

            if (tagAs != null) {
                tokenMap.put(entity, tagAs);
            }

        });

        return tokenMap;
    }
}
