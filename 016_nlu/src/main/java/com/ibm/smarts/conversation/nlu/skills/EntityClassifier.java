/*
 * Finds named entities in a sentence with a Stanford sequence classifier and turns each run of
 * consecutive tokens that share one label other than "O" into a single Entity. classify labels the
 * tokens, and collectEntities groups the runs. For each run, mergeItemsToEntity cuts the matching
 * text out of the original sentence by character offsets and looks up an optional instance-of
 * value in entityInstanceOfMap.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;

import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityClassifier {
	private AbstractSequenceClassifier<CoreLabel> classifier;
	private final static String OTHER_ENTITY = "O";
	/**
	 * Maps an entity label to its instance-of value; with the one-argument constructor it stays
	 * empty, so every entity gets a null instance-of.
	 */
	private Map<String, String> entityInstanceOfMap = new HashMap<String, String>();
	
	public EntityClassifier(AbstractSequenceClassifier<CoreLabel> classifier) {
		this.classifier = classifier;
	}

	public EntityClassifier(AbstractSequenceClassifier<CoreLabel> classifier, Map<String, String> entityInstanceOfMap) {
		this.classifier = classifier;
		this.entityInstanceOfMap = entityInstanceOfMap;
	}

	public List<Entity> classify(String sentence) {
		List<Entity> entities = new ArrayList<Entity>();
	
		if (classifier != null) {
			// Only the tokens of the first sentence the classifier returns are used; tokens of any
			// later sentence are ignored.
			List<CoreLabel> result = classifier.classify(sentence).get(0);
			
			entities.addAll(collectEntities(result, "ner_crf", sentence));	
		}
		return entities;
	}

	private Entity mergeItemsToEntity(List<CoreLabel> items, String entity, String extractor, String sentence) {
		int startIdx = items.get(0).beginPosition();
		int endIdx = items.get(items.size() - 1).endPosition();
		// Slicing from the first token's begin offset to the last token's end offset keeps the
		// original spacing, e.g. "New"(0-3) and "York"(4-8) give "New York".
		String value = sentence.substring(startIdx, endIdx);
		String instanceOf = entityInstanceOfMap.get(entity);
		return EntityFactory.createEntity(entity, value.trim(), startIdx, endIdx, extractor, instanceOf);
	}

	private List<Entity> collectEntities(List<CoreLabel> result, String extractor, String sentence) {
		List<Entity> entities = new ArrayList<Entity>();
		List<CoreLabel> entityTokenList = new ArrayList<CoreLabel>();
		String previousAnnotation = "";
		for (int i = 0; i < result.size(); i++) {
			CoreLabel coreLabel = result.get(i);

			String annotation = getAnnotation(coreLabel, extractor);
			// A run is flushed when the label changes, so labels CITY CITY O DATE give two
			// entities; two adjacent entities with the same label come out as one.
			if (!entityTokenList.isEmpty() && !annotation.equals(previousAnnotation)) {
				entities.add(mergeItemsToEntity(entityTokenList, previousAnnotation, extractor, sentence));
				entityTokenList.clear();
			}

			if (!annotation.equals(OTHER_ENTITY)) {
				// We need the token list to calc the start and end position of the concat annotation
				entityTokenList.add(coreLabel);
			}
			previousAnnotation = annotation;
		}

		// Flushes a run that reaches the end of the sentence, which the loop itself never closes.
		if (!entityTokenList.isEmpty()) {
			entities.add(mergeItemsToEntity(entityTokenList, previousAnnotation, extractor, sentence));
		}

		return entities;
	}

	private String getAnnotation(CoreLabel coreLabel, String extractor) {
		// Only the "ner_crf" extractor reads the classifier's answer label, and classify always
		// passes "ner_crf".
		if (extractor.equalsIgnoreCase("ner_crf")) {
			return coreLabel.get(CoreAnnotations.AnswerAnnotation.class);
		} else {
			return coreLabel.get(CoreAnnotations.NamedEntityTagAnnotation.class);
		}
	}
}
