package com.ibm.smarts.conversation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.smarts.conversation.nlu.ConversationNLU;
import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The system skill's models, as the build trains them from the shipped training file into the
 * install tree, loaded by the NLU engine from the conversation configuration folder as the
 * conversation service loads them: sentences that are not in the training file get their intent,
 * which the system skill has a handler for, and column mentions are tagged as columns.
 */
public class SystemSkillModelsTest {

	/**
	 * Loaded once for the whole class; training the engine per test would repeat the model load.
	 */
	private static ConversationNLU nlu;

	@BeforeAll
	static void loadSystemSkill() {
		Properties config = new Properties();
		// Points at the install tree the build trains the system skill models into, so the test
		// checks the shipped models.
		config.setProperty("smarts.core.configFolder", Paths.get("stubs", "install", "configuration", "smarts").toString());
		config.setProperty("smarts.core.tempFolder", Paths.get("target", "tmp").toString());
		nlu = new ConversationNLU(config, new SystemIntentHandlersRegistrar());
	}

	/**
	 * These sentences must stay out of the training file, or the test checks recall of samples
	 * instead of the model.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"hi, good morning | greet",
			"what can you help me with | help",
			"what sources can I use | showsource",
			"show planned revenue by retailer country | show",
			"what drives revenue | showinfluencer",
			"are there any related charts | relatedvisualization",
			"what questions should I ask about this data | generate_questions",
			"create a dashboard from this chart | generate_dashboard_context" })
	public void heldOutSentenceGetsItsIntent(String sentence, String intent) {
		ConversationNLUResponse response = nlu.classify(sentence);

		assertEquals(intent, response.getSelectedIntent().getId());
		// An intent the model picks but no handler serves would leave the sentence unanswered.
		assertNotNull(nlu.getSkillsManager().getSystemSkill().getIntentHandlerClass(intent));
	}

	@Test
	public void columnMentionsAreTagged() {
		List<String> columns = nlu.classify("show headcount by office").getEntities().stream()
				.filter(Entity::isColumn).map(Entity::getText).collect(Collectors.toList());

		// List equality is ordered: mentions are expected in sentence order.
		assertEquals(List.of("headcount", "office"), columns);
	}
}
