/*
 * Base for response sections: holds an id and serialises it as the only key of toJSON, which
 * subclasses can extend.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONObject;

public abstract class Section {
    protected String id;

    /**
     * Shared string names for the kinds of section.
     */
    public static final String TEXT = "text";
    public static final String CHARTS = "charts";
    public static final String SOURCE_LIST = "source_list";
    public static final String PROPERTY_LIST = "property_list";
    public static final String COLUMN_LIST = "column_list";

    public Section(String id) {
        this.id = id;
    }

    public JSONObject toJSON() {
        JSONObject section = new JSONObject();
        section.put("id", this.id);
        return section;
    }

    public String getId() {
        return id;
    }
}
