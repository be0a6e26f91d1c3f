package com.ibm.smarts.conversation.nlu;

import com.ibm.smarts.conversation.nlu.schema.entity.ColumnModifierEntity;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Intent;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.NLPMentionsEntity;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static pipeline that rewrites the entity list of an NLU response in place, and it is not meant
 * to be instantiated.
 */
public class PreProcessor {

	private PreProcessor() {
	}

	/**
	 * Order matters: column modifiers consume their numbers before isolated-number splitting sees
	 * them, and bracket fixing runs last so it also covers entities created by the split.
	 */
	public static void process(ConversationNLUResponse coreResponse, RequestContext requestContext) {
		List<Entity> allEntities = coreResponse.getEntities();
		List<Entity> collectedEntities = new ArrayList<Entity>();
		String sentence = coreResponse.getSentence();

		// Only CRF entities survive into the collected list, and every other entity already in the
		// response is dropped when the list is rebuilt below.
		processCRFEntities(allEntities, collectedEntities);

		List<Entity> numberEntities = collectNumberEntities(sentence, requestContext);

		processColumnModifiers(collectedEntities, numberEntities);

		splitEntitiesWithIsolatedNumber(collectedEntities, numberEntities);

		// entity pairing
		processEntityToIntentPairing(coreResponse.getSelectedIntent(), collectedEntities);

		// expand entities ending with an opening bracket
		fixOpeningBracketsEntities(sentence, collectedEntities);

		// collected entities first, then the remaining number entities
		allEntities.clear();
		// The response list is cleared and refilled, so callers holding it see the rewritten
		// entities.
		allEntities.addAll(collectedEntities);
		allEntities.addAll(numberEntities);

	}

	private static void fixOpeningBracketsEntities(String sentence, List<Entity> collectedEntities, char openingBracket,
			char closingBracket) {
		for (int i = 0; i < collectedEntities.size(); i++) {
			Entity e = collectedEntities.get(i);
			String text = e.getText();
			if (!text.isEmpty() && text.charAt(text.length() - 1) == openingBracket) {

				// Scanning starts at the entity end, right after its trailing opening bracket, so
				// nesting depth starts at zero.
				int closingBracketIndex = findMatchingClosingBracket(sentence, (int) e.getEnd(), openingBracket,
						closingBracket);

				if (closingBracketIndex != -1) {
					boolean entityExpanded = false;

					// Check if closingBracketIndex belong to a different entity
					Entity closingBracketEntity = findEntityContainingIndex(collectedEntities, closingBracketIndex);
					if (closingBracketEntity == null) {
						// Not belonging to any entity, just set this entity end
						// to belong now
						e.setEnd(closingBracketIndex + 1);
						entityExpanded = true;
					} else {
						// Belonging to a different entity, extend up to its end
						e.setEnd((int) closingBracketEntity.getEnd());
						entityExpanded = true;
					}

					if (entityExpanded) {
						// The text is re-read from the sentence, so start and end must be sentence
						// offsets.
						e.setText(sentence.substring((int) e.getStart(), (int) e.getEnd()));
						// remove other entities that are contained inside this
						// one now
						for (int j = i + 1; j < collectedEntities.size(); j++) {
							Entity e2 = collectedEntities.get(j);
							if (e.contains(e2)) {
								// Absorbed entities are removed in place, and j is stepped back so
								// the shifted next element is not skipped. Entities before i are
								// not checked.
								collectedEntities.remove(j);
								j--;
							}
						}

					}

				}/* if matching closing bracket */

			}
		}/* for */
	}

	/**
	 * Each bracket kind gets its own pass, so mixed nesting such as "([" is only matched per kind.
	 */
	private static void fixOpeningBracketsEntities(String sentence, List<Entity> collectedEntities) {
		fixOpeningBracketsEntities(sentence, collectedEntities, '(', ')');
		fixOpeningBracketsEntities(sentence, collectedEntities, '[', ']');
		fixOpeningBracketsEntities(sentence, collectedEntities, '{', '}');
	}

	/**
	 * Returns the first closing bracket not balanced by a later opening one, or -1. For "a (b) c)"
	 * starting after "a (", nested "(b)" is skipped.
	 */
	private static int findMatchingClosingBracket(String sentence, int startingFrom, char openingBracket,
			char closingBracket) {
		int stack = 0;
		for (int i = startingFrom; i < sentence.length(); i++) {
			if (sentence.charAt(i) == openingBracket) {
				stack++;
			} else if (sentence.charAt(i) == closingBracket) {
				if (stack == 0)
					return i;
				stack--;
			}
		}
		return -1;
	}

	private static Entity findEntityContainingIndex(List<Entity> collectedEntities, int charIndex) {
		for (Entity e : collectedEntities) {
			// End is exclusive, matching the substring offsets used elsewhere.
			if (charIndex >= e.getStart() && charIndex < e.getEnd()) {
				return e;
			}
		}
		return null;
	}

	private static boolean isAllDigits(String str) {
		// This returns true for an empty string, and Unicode digits also count.
		return str.chars().allMatch(Character::isDigit);
	}

	private static void splitEntitiesWithIsolatedNumber(List<Entity> collectedEntities, List<Entity> numberEntities) {
		// loop over all entities
		for (int i = 0; i < collectedEntities.size(); i++) {
			Entity e1 = collectedEntities.get(i);

			// loop over number entities
			for (int j = 0; j < numberEntities.size(); j++) {
				Entity e2 = numberEntities.get(j);

				/*
				 * Heuristic for detecting isolated numbers: they are number
				 * entities, the text is made of all digits, they are not the
				 * same as the parent, the parent contains them, and they are
				 * separated from the rest of the parent by a space (or by the
				 * parent's own boundaries) on both sides.
				 */

				// first condition
				if (!e2.isNumber() || !isAllDigits(e2.getText()) || e1.equals(e2) || !e1.contains(e2)) {
					continue;
				}

				long leftStart = e2.getStart();
				long rightStart = e1.getStart();

				// second condition
				boolean condition2 = (leftStart == rightStart)
						|| (e1.getText().charAt((int) (leftStart - 1 - rightStart)) == ' ');

				long leftEnd = e2.getEnd();
				long rightEnd = e1.getEnd();

				// third condition
				boolean condition3 = (leftEnd == rightEnd)
						|| (e1.getText().charAt((int) (leftEnd - rightStart)) == ' ');

				// check condition2 && condition3
				if (!condition2 || !condition3) {
					continue;
				}

				// at this point we know that the parent is splittable

				// nlp entity to the Left of the isolated number
				if (leftStart > rightStart) {

					// Drops the separating space. In the example, the left part is "top" spanning
					// 10 to 13.
					String leftSubEntityText = e1.getText().substring(0, (int) (leftStart - rightStart - 1));

					Entity leftSubEntity = new Entity(e1.getId(), leftSubEntityText, rightStart,
							rightStart + leftSubEntityText.length(), "ner_nlp");

					collectedEntities.add(leftSubEntity);
				}

				// nlp entity to the Right of the isolated number
				if (leftEnd < rightEnd) {

					// +1 for the whitespace
					String rightSubEntityText = e1.getText().substring((int) (leftEnd - rightStart + 1));

					// The right part starts one past the number end, skipping the space. In the
					// example it is "items" at 16 to 21.
					Entity rightSubEntity = new Entity(e1.getId(), rightSubEntityText, leftEnd + 1, rightEnd, "ner_nlp");

					collectedEntities.add(rightSubEntity);
				}

				// the isolated number
				e2.setId("filter");
				collectedEntities.add(e2);

				// ====== remove redundant entities =====

				// remove number entity
				numberEntities.remove(j);

				// remove parent nlp entity from output entities
				collectedEntities.remove(i);
				i--;

				break;
			}
		}
	}

	private static void processCRFEntities(List<Entity> allEntities, List<Entity> collectedEntities) {
		// add entities that were extracted by CRF
		for (Entity entity : allEntities) {
			if (entity.isExtractedByCRF()) {
				collectedEntities.add(entity);
			}
		}
	}

	private static List<Entity> collectNumberEntities(String sentence, RequestContext requestContext) {

		List<Entity> numberEntities = collectNumberEntitiesUsingRegex(sentence, requestContext);

		List<Entity> coreNlpNumberEntities = collectNumberEntitiesUsingCoreNLP(sentence, requestContext);

		// remove coreNLP entities that are contained in regex entities
		removeContainedEntities(coreNlpNumberEntities, numberEntities);

		// remove regEx entities that are contained in coreNlp entities
		removeContainedEntities(numberEntities, coreNlpNumberEntities);

		// insert coreNLP number entities
		numberEntities.addAll(coreNlpNumberEntities);

		// remove useless zeros
		removeUselessZeros(numberEntities);

		return numberEntities;
	}

	private static void removeUselessZeros(List<Entity> numberEntities) {
		for (Entity entity : numberEntities) {
			// This assumes every number value is a String.
			String val = (String) entity.getValue();
			if (val.indexOf('.') != -1) {
				int i = val.length() - 1;
				// Only trailing zeros are trimmed, and only when a dot is present. "2.500000"
				// becomes "2.5", and "3.000000" becomes "3".
				while (i >= 0 && val.charAt(i) == '0')
					i--;
				if (val.charAt(i) == '.')
					i--;
				val = val.substring(0, i + 1);
				entity.setValue(val);
			}
		}
	}

	private static void removeContainedEntities(List<Entity> entities, List<Entity> containers) {
		// nothing to do if either list is empty
		if (entities.isEmpty() || containers.isEmpty()) {
			return;
		}
		for (int i = entities.size() - 1; i >= 0; i--) {
			Entity e1 = entities.get(i);
			if (isContained(e1, containers)) {
				entities.remove(i);
			}
		}
	}

	private static boolean isContained(Entity entity, List<Entity> numberEntities) {
		for (Entity cur : numberEntities) {
			if (cur.contains(entity)) {
				return true;
			}
		}
		return false;
	}

	private static List<Entity> collectNumberEntitiesUsingCoreNLP(String sentence, RequestContext requestContext) {
		List<Entity> numberEntities = new ArrayList<>();

		List<TextInfo> texts = NLUTagger.describeNLP(requestContext, new String[] { sentence });

		if (texts.isEmpty()) {
			return numberEntities;
		}
		for (PhraseInfo phrase : texts.get(0).getPhrases()) {
			for (NLPMentionsEntity entity : phrase.getEntities()) {
				String type = entity.getType();
				if (type.equals("NUMBER") || type.equals("PERCENT")) {
					String value = entity.getNormalizedEntityTag();
					if (value != null && !value.isEmpty()) {
						// Token end is exclusive, so the last token is at getTokenEnd()-1.
						int start = phrase.getTokens().get(entity.getTokenBegin()).getCharOffsetBegin();
						int end = phrase.getTokens().get(entity.getTokenEnd() - 1).getCharOffsetEnd();

						if (start >= 0 && end > 0 && start < end) {
							String text = sentence.substring(start, end);
							Entity numbEntity = new Entity(type.equals("NUMBER") ? "number" : "percent", text, start,
									start + text.length(), "ner_nlp");

							// strip a leading '>', '<' or '%' from the normalized value
							if (value.length() > 1 && (value.startsWith(">") || value.startsWith("<") || value.startsWith("%"))) {
								value = value.substring(1);
							}

							numbEntity.setValue(value);

							numberEntities.add(numbEntity);
						}
					}
				}

			}
		}
		return numberEntities;
	}

	private static List<Entity> collectNumberEntitiesUsingRegex(String sentence, RequestContext requestContext) {
		List<Entity> numberEntities = new ArrayList<>();
		// TODO: same number in different formats "2,3" vs "2.3"?
		NumberFormat format = NumberFormat.getInstance(requestContext.locale);
		Matcher m = numbersPattern.matcher(sentence);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String text = sentence.substring(start, end);
			try {
				// parse accepts a leading prefix, so "1,2.3" may parse only in part while text
				// keeps the whole match. Locale decides whether ',' is grouping or decimal.
				Number number = format.parse(text);
				// number can be either Long or Double
				Entity entity = new Entity("number", text, start, end, "ner_nlp");

				// Doubles are formatted with six decimals, for example "2.500000", and later
				// trimmed by removeUselessZeros.
				String value = (number instanceof Float || number instanceof Double)
						? String.format(Locale.ENGLISH, "%f", number.doubleValue())
						: String.format(Locale.ENGLISH, "%d", number.longValue());

				entity.setValue(value);

				updateEntityNumberValue(entity, sentence);
				numberEntities.add(entity);
			} catch (ParseException e) {
				// not a number
			}
		}
		return numberEntities;
	}

	private static void updateEntityNumberValue(Entity entity, String sentence) {

		int end = (int) entity.getEnd();
		String text = entity.getText();
		// Handle a suffix character right after the number
		if (end < sentence.length()) {
			// a '%' right after the number marks a percentage
			char suffix = sentence.charAt(end);
			if (suffix == '%') {
				entity.setId("percent");
				// The end grows to cover the suffix, but the text does not, so text and span
				// differ by one character.
				entity.setEnd(end + 1);
			} else {
				// set a multiplier based on the suffix
				int factor = 1;
				if (suffix == 'k' || suffix == 'K') {
					factor = 1000;

				} else if (suffix == 'm' || suffix == 'M') {
					factor = 1000000;
				}

				if (factor != 1) {
					try {
						// This reparses the raw text. Grouped or locale-decimal text such as "1,5"
						// fails both parses and gets no multiplier. Example: "5k" gives "5000".
						int value = Integer.parseInt(text);
						// The cast to long keeps values like 3000m from overflowing int.
						entity.setValue(Long.toString((long) value * factor));
						entity.setEnd(end + 1);
					} catch (NumberFormatException exNonInt) {
						try {
							float value = Float.parseFloat(text);
							entity.setValue(String.format(Locale.ENGLISH, "%f", value * factor));
							entity.setEnd(end + 1);
						} catch (NumberFormatException exFloat) {
							// do nothing
						}
					}
				}
			}

		}

	}

	private static void processColumnModifiers(List<Entity> collectedEntities, List<Entity> numberEntities) {
		// pair columns modifiers and numbers
		for (Entity entity : collectedEntities) {
			if (entity.isColumnModifier()) {
				for (int i = 0; i < numberEntities.size(); i++) {
					Entity e2 = numberEntities.get(i);
					if (entity.contains(e2)) {
						// This assumes isColumnModifier implies a ColumnModifierEntity. Every
						// contained number is consumed, and the last one sets the limit.
						ColumnModifierEntity cme = (ColumnModifierEntity) entity;
						String value = e2.getValue().toString();

						// remove fractions part: ( 1,000 vs 1,000.000 )
						int doubleFractionPart = value.indexOf('.');
						if (doubleFractionPart != -1) {
							// The value is cut at the first dot, so "1000.5" becomes "1000". This
							// relies on values being dot-formatted.
							value = value.substring(0, doubleFractionPart);
						}

						cme.setLimit(value, e2.isPercent());
						numberEntities.remove(i);
						i--;
					}
				}
			}
		}
	}

	/*
	 * set entity type according to selected intent 
	 * e.g. in 'Show me my budget data' -When intent selected is 'Show' - then entity 'my budget data'
	 *  would be a column entity, hence it's id set to column.
	 */
	protected static List<Entity> processEntityToIntentPairing(Intent selectedIntent, List<Entity> collectedEntities) {
		// For Show intent, source entities are columns
		if ((selectedIntent != null) && (selectedIntent.getId().equals("show"))) {
			// This mutates the entities in place, and the returned list is the same instance.
			collectedEntities.stream().forEach(e -> {
				if (e.isSource()) {
					e.setId("column");
				}
			});
		}
		return collectedEntities;
	}

	/**
	 * This matches any run of digits, dots and commas with an optional sign, so "..." or "," also
	 * match. Those fail parsing and are skipped.
	 */
	private static Pattern numbersPattern = Pattern
			.compile("[+-]?(\\p{N}|\\.|,)+");
    
}
