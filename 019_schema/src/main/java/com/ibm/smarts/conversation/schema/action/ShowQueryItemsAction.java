/*
 * Builds the reply that lists a module's columns. getSections shows an intro chosen from four
 * messages by isInteresting and isPartial, then a clickable column list that issues show requests,
 * and finally any generated questions as text sections. The shorter constructor supplies an empty
 * question list. No sources or global search sections are added.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.conversation.schema.utils.QuestionGeneratorUtility;
import com.ibm.smarts.model.qg.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowQueryItemsAction extends Action {

    private List<ConversationColumnInfo> columns;
    private List<Question> questions;

    private boolean isInteresting;
    private boolean isPartial;
    private String moduleLabel;

    public ShowQueryItemsAction(List<ConversationColumnInfo> columns, String moduleId,
            String moduleLabel, String moduleType, boolean isInteresting,
            boolean isPartial) {
        this(columns, Collections.<Question>emptyList(), moduleId, moduleLabel, moduleType, isInteresting, isPartial);
    }

    public ShowQueryItemsAction(List<ConversationColumnInfo> columns, List<Question> questions, String moduleId,
            String moduleLabel, String moduleType, boolean isInteresting,
            boolean isPartial) {
        super("show_query_items");

        this.columns = columns;
        this.questions = questions;
        this.isInteresting = isInteresting;
        this.isPartial = isPartial;
        this.moduleLabel = moduleLabel;

        addModuleInfo(moduleId, moduleLabel, moduleType);
    }

    @Override
    public List<Section> getSections() {
        List<Section> sections = new ArrayList<>();

        String msgId;
        // Example: interesting and partial gives ShowQueryItemsAction.InterestingFields.Partial;
        // neither gives ShowQueryItemsAction.AllFields.
        if (isInteresting) {
            msgId = isPartial ? "ShowQueryItemsAction.InterestingFields.Partial" :
                "ShowQueryItemsAction.InterestingFields";
        } else {
            msgId = isPartial ? "ShowQueryItemsAction.AllFields.Partial" :
                "ShowQueryItemsAction.AllFields";
        }

        sections.add(new TextSection(
                String.format(Messages.getString(msgId),
                              EscapeUtils.markdown(moduleLabel))));

        sections.add(new ColumnListSection(columns, getRelatedQueryItemTemplate(),
                getClickParams(), getClickTemplateParams()));

        // Questions may be null as well as empty; either case adds nothing.
        if (questions != null && !questions.isEmpty()) {
            sections.addAll(QuestionGeneratorUtility.convertQuestionsToTextSections(questions,
            getModuleClickParams()));
        }

        return sections;
    }
    
    private String getRelatedQueryItemTemplate() {
        // The only argument is the literal {{label}}, kept as a placeholder in the formatted
        // template.
        return String.format(Messages.getString("ShowQueryItemsAction.Template"), "{{label}}");
    }

    /**
     * These carry no column reference; the id and datasetId names are passed to the column list
     * separately as template params.
     */
    private JSONArray getClickParams() {
        JSONArray jsonArray = new JSONArray();

        jsonArray.add("pre.system");
        jsonArray.add("show");
        jsonArray.addAll(getModuleClickParams());

        return jsonArray;
    }

    /**
     * Shared with ShowQueryItemInfoAction, so both column lists use the same key names.
     */
    private JSONArray getClickTemplateParams() {
        return QueryItemInfo.getClickParams();
    }

}
