package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.nlu.NLUTagger;
import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.nlu.skills.SkillsManager;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Intent Handler for Skill Discoverability intent
 * The intent handler will shows the list of available skills for the current conversation app 
 */
public class SkillDiscoverabilityIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		// get the Skill Manager and send the list of available skills
		SkillsManager skillsManager = NLUTagger.getNLUEngine().getSkillsManager();
		// The skill list includes the system skill, so a single skill means only the system one
		// and nothing is listed.
		Collection<Skill> skills = skillsManager.getAllSkills();
		// if there is at most one skill, there is nothing to show to the user
		if (skills == null || skills.size() <= 1) {
			return new ShowTextAction(Messages.getString("Skills.NoSkillsFound"));
		}
		// otherwise, loop through all the skills and send them to the response
		StringBuilder stringBuilder = new StringBuilder();
		// The header is passed through String.format with no arguments, so a literal percent sign
		// in the message must be written as a doubled percent sign.
		stringBuilder.append(String.format(Messages.getString("Skills.FoundSkills")));
		String systemSkillId = skillsManager.getSystemSkillId();
		for (Skill skill : skills) {
			// Skip the system skill
			if (skill.getId().equals(systemSkillId)) {
				continue;
			}
			stringBuilder.append(String.format(Messages.getString("Skills.Name"), EscapeUtils.markdown(skill.getName())));
			// The description line is added only when it has visible text; the activation phrase
			// line is always added.
			if (StringUtils.isNotBlank(skill.getDescription())) {
				stringBuilder.append(String.format(Messages.getString("Skills.Description"), EscapeUtils.markdown(skill.getDescription())));
			}
			// Every user value is markdown-escaped before it is formatted into the reply.
			stringBuilder.append(String.format(Messages.getString("Skills.ActivationPhrase"), EscapeUtils.markdown(skill.getName()), EscapeUtils.markdown(skill.getActivationPhrase())));
		}
		return new ShowTextAction(stringBuilder.toString());
	}

	/**
	 * Marked standalone, so this handler answers on its own.
	 */
	@Override
	public boolean isStandalone() {
		return true;
	}
}
