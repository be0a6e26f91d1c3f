package com.ibm.smarts.conversation.nlu;

import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.nlu.skills.SkillsManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Sorts a sentence into lock, direct-to-skill, unlock or default, based on the skill activation
 * phrases read once at construction.
 */
public class LockSentenceProcessor {

	private Pattern lockRegex;
	private Pattern skillsRegex;
	private Pattern directRegex;

	// words and phrases used to return to default skill
	private static final String unlockWords[] = new String[] { "goodbye", "good bye", "stop", "off", "exit" };

	private static final String lockPrefixWords[] = new String[] { "lock", "use", "default", "start", "begin",
			"talk to" };
	private static final String directPrefixWords[] = new String[] { "ask", "tell", "open", "talk to", "launch", "use",
			"start" };

	// words that may go after the matched activation phrase and before the
	// goal command
	private static final String connectingWords[] = new String[] { "from", "about", "to", ":", ",", "for" };

	private SkillsManager skillsManager;

	public LockSentenceProcessor(SkillsManager skillsManager) {
		this.skillsManager = skillsManager;
		buildSkillMatchingExpressions();
	}

	private void buildSkillMatchingExpressions() {
		// Build match skill activation phrase expression
			List<String> escapedActivationPhrases = skillsManager.getAllActivationPhrases().stream()
					.map(f -> Pattern.quote(f)).collect(Collectors.toList());

			// If no phrases exist the group is "()", which matches the empty string.
			skillsRegex = Pattern.compile("(" + String.join("|", escapedActivationPhrases) + ")", Pattern.CASE_INSENSITIVE);

			// Build lock skill expression
			lockRegex = Pattern
					.compile("^(" + String.join("|", lockPrefixWords) + ") " + skillsRegex + "$", Pattern.CASE_INSENSITIVE);

			// Build direct to skill expression. Match four groups
			// 1) command keyword
			// 2) activation phrase to match the skill
			// 3) optional connecting word
			// 4) Goal command that could go after activation phrase
			directRegex = Pattern.compile(
					"^\\s*(" + String.join("|", directPrefixWords) + ")\\s*" + skillsRegex + "\\s*("
							+ String.join("|", connectingWords) + ")?\\s*?(.*)",
					Pattern.CASE_INSENSITIVE);
	}

	public SkillAction getSkillAction(String sentence) {

		// An exact, case-insensitive phrase match is checked first, so saying only a phrase locks
		// that skill.
		for (String ex : skillsManager.getAllActivationPhrases()) {
			if (sentence.equalsIgnoreCase(ex)) {
				return new SkillAction(SkillActionEnum.LOCK_SKILL, sentence, sentence, null,
						getSkillIdByActivationPhrase(ex));
			}
		}

		// Lock is tested before direct because prefixes like "use", "start" and "talk to" appear
		// in both; a bare "use X" therefore locks.
		Matcher lockMatcher = lockRegex.matcher(sentence);
		if (lockMatcher.matches()) {

			String activationPhrase = lockMatcher.group(2);
			return new SkillAction(SkillActionEnum.LOCK_SKILL, activationPhrase, sentence, null,
					getSkillIdByActivationPhrase(activationPhrase));
		}

		// Split the expression into its groups
		Matcher directMatcher = directRegex.matcher(sentence);
		if (directMatcher.matches()) {
			String activationPhrase = directMatcher.group(2);
			return new SkillAction(SkillActionEnum.DIRECT_TO_SKILL, activationPhrase, sentence,
					directMatcher.group(4).trim(), getSkillIdByActivationPhrase(activationPhrase));
		}

		for (String s : unlockWords) {
			// Unlock is tested last, so a sentence matching direct is never treated as unlock.
			if (s.equalsIgnoreCase(sentence)) {
				return new SkillAction(SkillActionEnum.UNLOCK_SKILL, null, sentence, null, null);
			}
		}

		// Nothing matched, so the whole sentence becomes the command with no skill id.
		return new SkillAction(SkillActionEnum.DEFAULT, null, sentence, sentence, null);
	}

	private String getSkillIdByActivationPhrase(String activationPhrase) {
		Skill skill = skillsManager.getSkillByActivationPhrase(activationPhrase);
		// Null when no skill owns the phrase.
		return skill != null ? skill.getId() : null;
	}
}
