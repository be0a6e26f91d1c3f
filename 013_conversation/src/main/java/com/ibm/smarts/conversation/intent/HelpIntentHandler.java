/*
 * Assembles help text from resource files located relative to the Conversation class. The base
 * help is always included. The dashboard section is added only for users allowed to author
 * dashboards. The skills section is added only when the NLU engine's skills manager reports more
 * than one skill.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.Conversation;
import com.ibm.smarts.conversation.nlu.NLUTagger;
import com.ibm.smarts.conversation.nlu.skills.Skill;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GeneralErrorAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.ConversationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.apache.commons.io.IOUtils;

public class HelpIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		// All three streams are opened up front and closed by try-with-resources, even when a
		// section is not appended.
		try (InputStream help = Conversation.class.getResourceAsStream("help.txt");
				InputStream help_dashboard = Conversation.class.getResourceAsStream("help_dashboard.txt");
				InputStream help_skills = Conversation.class.getResourceAsStream("skills_help.txt")) {
			// Each stream is read as UTF-8 text and concatenated in a fixed order: base help, then
			// dashboard help, then skills help.
			String helpText = IOUtils.toString(help, StandardCharsets.UTF_8);

			if (ConversationUtils.canAuthorDashboard(request.getChatContext(), getProvider())) {
				helpText += IOUtils.toString(help_dashboard, StandardCharsets.UTF_8);
			}
			Collection<Skill> allSkills = NLUTagger.getNLUEngine().getSkillsManager().getAllSkills();
			// append the skills help only when more than one skill is available
			if (null != allSkills && allSkills.size() > 1) {
				helpText += IOUtils.toString(help_skills, StandardCharsets.UTF_8);
			}

			return new ShowTextAction(helpText);
		} catch (IOException ex) {
			// An IOException while reading any section discards the partial text and returns a
			// general error action.
			return new GeneralErrorAction();
		}
	}

}
