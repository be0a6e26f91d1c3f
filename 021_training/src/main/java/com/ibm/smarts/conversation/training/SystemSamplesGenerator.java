/*
 * Expands intent templates into two tab-separated training sets: one labelled token per line for
 * entity tagging, and one "intent<TAB>sentence" line per sample for intent classification. Each
 * template's sentences are split into static ones, whose labels are written inline, and regular
 * ones, whose {placeholder} tokens are filled from the data dictionary. Regular sentences are
 * expanded three times over a freshly shuffled dictionary. Both lists are then deduplicated,
 * shuffled and appended to the two output files. Generation finishes before any file is touched,
 * so a template error leaves both files as they were.
 */
package com.ibm.smarts.conversation.training;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSamplesGenerator {

    /**
     * Matches either one of the characters ( ) % { } $ ? on its own, or a maximal run of any other
     * characters, so these symbols become separate tokens.
     */
    private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[\\(\\)%\\{\\}\\$\\?]|[^\\(\\)%\\{\\}\\$\\?]+");

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemSamplesGenerator.class);

    /**
     * InvalidPropertiesFormatException is a subclass of IOException, so template and dictionary
     * errors are caught here too: the message is logged and the method returns normally without
     * writing.
     */
    public static void createTrainingData(JSONObject dataDictionary, JSONObject templates, String entitiesFilePath, String intentsFilePath) {

        try {
            List<String> entitiesTrainList = new ArrayList<>();
            List<String> intentsTrainList = new ArrayList<>();

            JSONArray sentences = new JSONArray();
            JSONArray ignoreTokens = new JSONArray();
            JSONObject tokenMap = new JSONObject();

            // Each element of "templates" is a template object holding intent, sentences and
            // related settings, not a sentence string.
            if ((templates != null) && (!templates.isEmpty())) {
                sentences = (JSONArray) templates.get("templates");
                ignoreTokens = (JSONArray) templates.get("ignore_tokens");
                tokenMap = (JSONObject) templates.get("token_map");
            }

            File entitiesTrainFile = new File(entitiesFilePath);
            File intentsTrainFile = new File(intentsFilePath);

            generateAllSamples(dataDictionary, sentences, ignoreTokens, tokenMap, entitiesTrainList, intentsTrainList);

            shuffleSamples(entitiesTrainList, intentsTrainList);

            writeListToFile(entitiesTrainFile, intentsTrainFile, entitiesTrainList, intentsTrainList);
            LOGGER.info("Complete!");
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage());
        }

    }

    /**
     * Splits on single spaces, skipping the empty pieces that repeated spaces leave, then splits
     * each word at the special characters. Example: "$5?" with type price gives
     * "$\tprice\n5\tprice\n?\tprice\n".
     */
    protected static String processEntityText(String entityText, String entityType) {

        StringBuilder output = new StringBuilder();

        for (String token : entityText.split(" ")) {
            if (!token.isEmpty()) {
                Matcher m = SPECIAL_CHARS_PATTERN.matcher(token);

                while (m.find()) {
                    output.append(token, m.start(), m.end());
                    output.append('\t');
                    output.append(entityType);
                    output.append('\n');
                }
            }
        }

        return output.toString();
    }

    /**
     * Fills each placeholder with the next value of its list, cycling through the list, and writes
     * one labelled block per sentence. The dictionary's key set is the set of valid placeholders.
     */
    private static void generateEntities(JSONObject dataDictionary, List<String> entitiesList, JSONArray sentences, String consume, JSONArray ignoreTokens, JSONObject tokenMap) throws InvalidPropertiesFormatException {

        Set<?> placeHolders = dataDictionary.keySet();

        Map<String, Integer> indexMap = new HashMap<>();

        // Each placeholder keeps its own cursor across all sentences and passes, so consecutive
        // sentences draw different values.
        placeHolders.stream().forEach(placeHolder -> {
            Integer integer = indexMap.put(placeHolder.toString(), 0);
        });

        // Cycles through the sentences until all values of the consume placeholder were used,
        // or makes a single pass when the consume placeholder does not appear
        while (true) {
            boolean consumeSeen = false;
            for (Object sentence : sentences) {

                // Splits at spaces and at , . : ; ? ' and keeps each of those punctuation marks as
                // its own token, so "{city}?" yields "{city}" and "?".
                Pattern tokensPattern = Pattern.compile("[^,.:;?' ]+|[,.:;?']");

                StringBuilder sample = new StringBuilder();

                Matcher m = tokensPattern.matcher((String) sentence);

                while (m.find()) {
                    int start = m.start();
                    int end = m.end();

                    String token = sentence.toString().substring(start, end);

                    if (token.startsWith("{") && token.endsWith("}")) {
                        String tokenType = token.substring(1, token.length() - 1);

                        if (placeHolders.contains(tokenType)) {
                            int paramListIndex = indexMap.get(tokenType);

                            JSONArray paramValueArray = (JSONArray) dataDictionary.get(tokenType);
                            String paramValue = (String) paramValueArray.get(paramListIndex);
                            consumeSeen |= tokenType.equals(consume);

                            // A null or empty value adds no lines to the entity block.
                            if (paramValue != null && !paramValue.isEmpty()) {
                                if (ignoreTokens.contains(tokenType)) {
                                    sample.append(processEntityText(paramValue, "O"));
                                } else {
                                    // Non-ignored values are labelled with the token map's entry,
                                    // or with the placeholder name when there is none.
                                    sample.append(processEntityText(paramValue, tokenMap.getOrDefault(tokenType, tokenType).toString()));
                                }

                            }

                            // When the cursor reaches the list end, the consume placeholder stops
                            // generation at once, while any other placeholder wraps back to 0.
                            paramListIndex++;

                            if (paramListIndex == paramValueArray.size()) {
                                if (tokenType.equals(consume)) {
                                    return;
                                } else {
                                    paramListIndex = 0;
                                }
                            }

                            indexMap.put(tokenType, paramListIndex);
                        } else {
                            throw new InvalidPropertiesFormatException(String.format("Invalid template %s is missing %s.", sentence, tokenType));
                        }

                    } else {//Not a param
                        sample.append(processEntityText(token, "O"));
                    }

                }//token
                // The extra newline leaves a blank line after each sample, separating it from the
                // next block.
                sample.append("\n");
                entitiesList.add(sample.toString());
            }
            // A null consume, or one not used by any of these sentences, never sets the flag, so
            // exactly one pass is made.
            if (!consumeSeen) {
                return;
            }
        }
    }

    /**
     * Mirrors generateEntities with its own cursors, but joins the tokens with spaces into one
     * line prefixed by the intent and a tab.
     */
    private static void generateIntents(JSONObject dataDictionary, List<String> intentsList, JSONArray sentences, String intent, String consume) throws InvalidPropertiesFormatException {

        Set placeHolders = dataDictionary.keySet();

        Map<String, Integer> indexMap = new HashMap<>();

        placeHolders.stream().forEach(placeHolder -> {
            Integer integer = indexMap.put(placeHolder.toString(), 0);
        });

        // Cycles through the sentences until all values of the consume placeholder were used,
        // or makes a single pass when the consume placeholder does not appear
        while (true) {
            boolean consumeSeen = false;
            for (Object sentence : sentences) {

                Pattern tokensPattern = Pattern.compile("[^,.:;?' ]+|[,.:;?']");

                String sample = "";

                Matcher m = tokensPattern.matcher((String) sentence);

                while (m.find()) {
                    int start = m.start();
                    int end = m.end();

                    String token = sentence.toString().substring(start, end);

                    if (token.startsWith("{") && token.endsWith("}")) {
                        String tokenType = token.substring(1, token.length() - 1);

                        if (placeHolders.contains(tokenType)) {
                            int paramListIndex = indexMap.get(tokenType);

                            JSONArray paramValueArray = (JSONArray) dataDictionary.get(tokenType);
                            String paramValue = (String) paramValueArray.get(paramListIndex);

                            // Punctuation tokens are also space-joined, so "where is {city}?"
                            // becomes "where is Paris ?".
                            sample += paramValue + " ";
                            consumeSeen |= tokenType.equals(consume);

                            paramListIndex++;

                            if (paramListIndex == paramValueArray.size()) {
                                if (tokenType.equals(consume)) {
                                    return;
                                } else {
                                    paramListIndex = 0;
                                }
                            }

                            indexMap.put(tokenType, paramListIndex);

                        } else {
                            throw new InvalidPropertiesFormatException(String.format("Invalid template %s is missing %s.", sentence, tokenType));
                        }

                    } else {//Not a param
                        sample += token + " ";
                    }

                }//token
                // Trimming drops the single trailing space left by the last token.
                sample = sample.trim();
                intentsList.add(intent + "\t" + sample + "\n");
            }
            if (!consumeSeen) {
                return;
            }
        }
    }

    /**
     * Static sentences need no dictionary: a braced token either carries its label after a colon
     * or is used as both value and label. Every other token is labelled O.
     */
    protected static void processStaticSamples(String intent, JSONArray sentences, List<String> entitiesTrainList, List<String> intentsTrainList) {

        for (Object sentence : sentences) {

            // Unlike the regular pattern, a colon is not a separator here, so "{Paris:city}" stays
            // one token.
            Pattern tokensPattern = Pattern.compile("[^,.;?' ]+|[,.;?']");

            String intentSample = "";
            String entitySample = "";

            Matcher m = tokensPattern.matcher((String) sentence);

            while (m.find()) {
                int start = m.start();
                int end = m.end();

                String token = sentence.toString().substring(start, end);

                if (token.startsWith("{") && token.endsWith("}")) {
                    token = token.substring(1, token.length() - 1);
                    // Example: "{Paris:city}" gives value "Paris" and entity "city". Without a
                    // colon the index is -1, so "{Paris}" gives "Paris" for both.
                    int index = token.indexOf(":");
                    String entity = token.substring(index + 1);
                    String value = index < 0 ? token : token.substring(0, index);

                    intentSample += value + " ";
                    entitySample += value + "\t" + entity + "\n";

                } else {
                    intentSample += token + " ";
                    entitySample += token + "\tO\n";
                }

            }//token

            intentSample = intentSample.trim();
            intentsTrainList.add(intent + "\t" + intentSample + "\n");

            entitySample += "\n";
            entitiesTrainList.add(entitySample);
        }

    }

    /**
     * Three rounds over a reshuffled dictionary pair the values differently. Repeated samples are
     * removed later in shuffleSamples.
     */
    private static void processRegularSamples(JSONObject dataDictionary, JSONArray sentences, String intent, String consume, JSONArray ignoreTokens, JSONObject tokenMap, List<String> entitiesTrainList, List<String> intentsTrainList) throws InvalidPropertiesFormatException {
        for (int i = 0; i < 3; i++) {
            shuffleDictionary(dataDictionary);
            generateEntities(dataDictionary, entitiesTrainList, sentences, consume, ignoreTokens, tokenMap);
            generateIntents(dataDictionary, intentsTrainList, sentences, intent, consume);
        }
    }

    /**
     * Shuffles the arrays in place, so the order change persists in the caller's dictionary. Every
     * value must be a JSONArray or the cast fails.
     */
    private static void shuffleDictionary(JSONObject dataDictionary) {
        Set<Map.Entry<String, Object>> entries = dataDictionary.entrySet();

        for (Map.Entry<String, Object> entry : entries) {

            JSONArray values = (JSONArray) entry.getValue();

            Collections.shuffle(values);
        }
    }

    /**
     * A sentence is static when it has no braces at all, or when it contains a colon, which marks
     * inline value:label placeholders.
     */
    protected static JSONArray getStaticSentences(JSONArray sentences) {
        JSONArray staticSentences = new JSONArray();

        for (Object obj : sentences) {
            String sentence = (String) obj;

            if ((!sentence.contains("{") && !sentence.contains("}")) || sentence.contains(":")) {
                staticSentences.add(sentence);
            }
        }

        return staticSentences;

    }

    /**
     * A regular sentence has both braces and no colon, which is exactly what generateEntities and
     * generateIntents expect.
     */
    protected static JSONArray getRegularSentences(JSONArray sentences) {
        JSONArray regularSentences = new JSONArray();

        for (Object obj : sentences) {
            String sentence = (String) obj;

            if (sentence.contains("{") && sentence.contains("}") && !sentence.contains(":")) {
                regularSentences.add(sentence);
            }
        }

        return regularSentences;

    }

    /**
     * Both output lists are shared across all templates and grow in template order until they are
     * shuffled.
     */
    protected static void generateAllSamples(JSONObject dataDictionary, JSONArray templates, JSONArray ignoreTokens, JSONObject tokenMap, List<String> entitiesTrainList, List<String> intentsTrainList) throws InvalidPropertiesFormatException {
        for (Object templateObject : templates) {
            JSONObject template = (JSONObject) templateObject;

            String intent = (String) template.get("intent");
            JSONArray sentences = (JSONArray) template.get("sentences");
            String consume = (String) template.get("consume");
            String name = (String) template.get("name");

            LOGGER.debug("Processing templates: {}", name);

            // "useAllValues" serves as an alternative key for the consume placeholder when
            // "consume" is absent or empty.
            if (consume == null || consume.isEmpty()) {
                consume = (String) template.get("useAllValues");
            }

            JSONArray staticSentences = getStaticSentences(sentences);

            if (!staticSentences.isEmpty()) {
                processStaticSamples(intent, staticSentences, entitiesTrainList, intentsTrainList);
            }

            JSONArray regularSentences = getRegularSentences(sentences);

            if (!regularSentences.isEmpty()) {
                processRegularSamples(dataDictionary, regularSentences, intent, consume, ignoreTokens, tokenMap, entitiesTrainList, intentsTrainList);
            }
        }
    }

    /**
     * Deduplication comes first so that repeated samples from the three rounds count once. The two
     * lists are shuffled independently.
     */
    private static void shuffleSamples(List<String> entitiesTrainList, List<String> intentsTrainList) {
        removeDuplicates(entitiesTrainList);
        removeDuplicates(intentsTrainList);

        Collections.shuffle(entitiesTrainList);
        Collections.shuffle(intentsTrainList);
    }

    /**
     * Both writers open in append mode, so each run adds to existing files instead of replacing
     * them. Try-with-resources closes both writers.
     */
    protected static void writeListToFile(File entitiesTrainFile, File intentsTrainFile, List<String> entitiesTrainList, List<String> intentsTrainList) throws IOException {

        try (FileWriter trainEntitiesWriter = new FileWriter(entitiesTrainFile, true); FileWriter trainIntentsWriter = new FileWriter(intentsTrainFile, true)) {

            for (String line : entitiesTrainList) {
                trainEntitiesWriter.write(line);
            }

            for (String line : intentsTrainList) {
                trainIntentsWriter.write(line);
            }

        }
    }

    /**
     * Goes through a HashSet, so the list order is lost here. Entity samples are whole multi-line
     * blocks, so only identical blocks are merged.
     */
    private static void removeDuplicates(List<String> trainingList) {
        int originalSize = trainingList.size();
        Set<String> trainingSet = new HashSet<>(trainingList);

        trainingList.clear();
        trainingList.addAll(trainingSet);

        int duplicates = originalSize - trainingList.size();
        LOGGER.debug("Removed {} duplicates samples, final size: {}", duplicates, trainingList.size());
    }

}
