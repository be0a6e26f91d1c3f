/*
 * Builds the reply about one column. Under the show intent it gives an intro, the column's
 * property list from QueryItemInfo and, if there are related columns, a prompt to pick one; under
 * any other intent it gives a prompt listing all fields instead. Related columns then follow as a
 * clickable list, fact columns under show get a what-influences prompt, any insights follow a Did
 * you know? heading, and global search sections come last.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.List;

public class ShowQueryItemInfoAction extends Action {

    private Column item;
    private List<ConversationColumnInfo> relatedColumns;
    /**
     * Only the exact value show selects the show layout; any other value, including null, takes
     * the other path.
     */
    private String  currentIntent;
    private String moduleName;
    private List<String> insights;

    public ShowQueryItemInfoAction(Column item,
            List<ConversationColumnInfo> relatedColumns, String intent, String moduleName,
            String moduleId, String moduleType, List<Source> sources, List<String> insights, String sentence) {
        super("show_column_info");

        this.currentIntent = intent;
        this.relatedColumns = relatedColumns;
        this.item = item;
        this.moduleName = moduleName;
        this.insights = insights;

        addModuleInfo(moduleId, moduleName, moduleType);
        // Sources are registered under the show or showinfluencer intent, matching the layout
        // getSections will pick.
        addSources(sources, sentence, isShowIntent() ? "show" : "showinfluencer");
    }

    @Override
    public List<Section> getSections() {
        String itemName = item.getName();

        List<Section> sections = new ArrayList<>();

        if (isShowIntent()) {
            sections.add(new TextSection(String.format(
                    Messages.getString("ShowQueryItemInfoAction.InfoSentence"),
                    EscapeUtils.markdown(moduleName),
                    EscapeUtils.markdown(itemName))));

            sections.add(new PropertyListSection(
                    new QueryItemInfo(item.getColumnInfo(), item.getDatasetId()).getProperties()));

            // relatedColumns must not be null, since isEmpty is called on it here and again below.
            if (!relatedColumns.isEmpty()) {
                String msg = String.format(Messages.getString("ShowQueryItemInfoAction.InterestingFields"),
                        EscapeUtils.markdown(itemName), EscapeUtils.markdown(moduleName)) +
                        Messages.getString("ShowQueryItemInfoAction.SelectOne");

                sections.add(new TextSection(msg));
            }
        } else {
            String msg = String.format(Messages.getString("ShowQueryItemInfoAction.AllFields"),
                    EscapeUtils.markdown(itemName), EscapeUtils.markdown(moduleName)) +
                    Messages.getString("ShowQueryItemInfoAction.SelectOne");

            sections.add(new TextSection(msg));
        }

        if (!relatedColumns.isEmpty()) {
            sections.add(new ColumnListSection(relatedColumns,
                    getClickTemplate(), getClickParams(), getClickTemplateParams()));
        }

        // Only fact columns get the influencer prompt, and their name is entity-encoded before
        // markdown escaping.
        if (isShowIntent() && item.getColumnInfo().getUsage() == UsageType.FACT) {
            sections.add(new TextSection(String.format(
                    Messages.getString("ShowQueryItemInfoAction.WhatInfluence"),
                    EscapeUtils.markdown(encodeColumnName())),
                    getInfluencerClickParams()));
        }
        // Each insight becomes its own text section under a fixed English heading.
        if (insights != null && !insights.isEmpty()) {
            sections.add(new TextSection("Did you know?"));
            for (String insight : insights) {
                sections.add(new TextSection(insight));
            }
        }
        addGlobalSearchSections(sections);

        return sections;
    }

    private String getClickTemplate() {
        // The literal {{label}} stays in the template after formatting, next to the current item's
        // name.
        return String.format(Messages.getString("ShowQueryItemInfoAction.Template"), item.getName(), "{{label}}");
    }

    private JSONArray getClickParams() {
        return getIntentSpecificParams("show");
    }

    /**
     * Supplies the id and datasetId key names from QueryItemInfo.
     */
    private JSONArray getClickTemplateParams() {
        return QueryItemInfo.getClickParams();
    }

    private JSONArray getInfluencerClickParams() {
        return getIntentSpecificParams("showinfluencer");
    }

    /**
     * Produces pre.system, the intent, the module's click params, then the column's id and
     * datasetId serialised as one JSON string rather than an object.
     */
    private JSONArray getIntentSpecificParams(String intent) {
        JSONArray jsonArray = new JSONArray();

        jsonArray.add("pre.system");
        jsonArray.add(intent);
        jsonArray.addAll(getModuleClickParams());

        JSONObject columnIdObj = new JSONObject();
        columnIdObj.put("id", item.getId());
        columnIdObj.put("datasetId", item.getDatasetId());

        jsonArray.add(columnIdObj.toString());

        return jsonArray;
    }

    private boolean isShowIntent() {
        return "show".equals(currentIntent);
    }

    /**
     * Replaces braces and pipes with numeric HTML entities; for example a{b}|c becomes
     * a&#123;b&#125;&#124;c.
     */
    public String encodeColumnName() {
        return item.getName().replace("{", "&#123;").
                    replace("|", "&#124;").
                    replace("}", "&#125;");
    }

}
