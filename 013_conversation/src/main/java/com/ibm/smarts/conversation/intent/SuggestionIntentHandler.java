package com.ibm.smarts.conversation.intent;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.EntityUtils;
import com.ibm.smarts.conversation.utils.IntentUtils;

import java.util.List;

/**
 * Intent Handler for Suggestion intent
 * The intent will redefine the user entity
 */
public class SuggestionIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		
		// get the pending intent
		JSONObject intentHandlerJSON = request.getClientContext().popIntent();
		// A null here means no intent was pending, so nothing can be redefined.
		if (intentHandlerJSON == null) {
			// Just return ShowText action if it's no redefine info
			return new ShowTextAction(Messages.getString("SuggestionIntentHandler.Rephrase"));
		}
		
		// restore the intent handler of the pending intent
		IntentHandler intentHandler = IntentUtils.getHandlerFromJSON(intentHandlerJSON, request, getProvider());
		
		// find the redefined entity
		List<Entity> entities = nluResponse.getEntities();
		// The popped intent has already been removed from the client context, so rephrasing here
		// does not bring it back.
		if (!entities.isEmpty()) {
			String redefinedEntity = getRedefineEntity(entities);
			// restore the original sentence
			String originSentence = intentHandler.getSentence();
			// The original sentence is restored before resuming, so the resumed handler sees its
			// own request text.
			request.setSentence(originSentence);
			return intentHandler.getResumeAction(redefinedEntity);
		} else {
			return new ShowTextAction(Messages.getString("SuggestionIntentHandler.Rephrase"));
		}
	}
	
	/**
	 * Precondition: entities is non-empty and ordered by position in the current sentence. Returns
	 * the text covered by the last entity and by the other entities joined to it.
	 */
	private String getRedefineEntity(List<Entity> entities) {
		// Start from the last entity and widen the span with neighbouring entities
		// that are side-by-side or overlapping.
		Entity entity = entities.get(entities.size() - 1);
		long start = entity.getStart();
		long end = entity.getEnd();
		for (int i = entities.size() - 1; i > 0; i--) {
			Entity entity1 = entities.get(i - 1);
			Entity entity2 = entities.get(i);
			// Entity pairs are tested from the end toward the start. A pair that is not joined
			// ends the scan. For example, spans 0-3, 4-7 and 9-12 with only a space at 3-4
			// give 9-12, because 4-7 and 9-12 are not joined.
			if (EntityUtils.isWhiteSpaceGap(getSentence(), entity1, entity2) || entity1.partiallyContains(entity2)) {
				// Update the span of the string to use for the created query:
				// join up by white spaces, or stitch two overlapping entities
				start = Math.min(start, Math.min(entity1.getStart(), entity2.getStart()));
				end = Math.max(end, Math.max(entity1.getEnd(), entity2.getEnd()));
			} else {
				break;
			}
		}
		
		// The offsets are cast to int for substring; they must lie inside the sentence.
		return getSentence().substring((int) start, (int) end);
	}
}
