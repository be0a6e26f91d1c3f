/*
 * Carries the result of a ColumnFinder lookup: a status, the sentence it applies to, resolved
 * columns, candidate sources and each module's unknown entities. Which fields are set depends on
 * the status: NO_FINAL_ENTITIES leaves all three lists null, and only the found-in-current-source
 * and invalid-constraint outcomes carry columns.
 */
package com.ibm.smarts.conversation.finder.entity;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.intent.Column;

import java.util.List;
import java.util.Map;

public class ColumnFinderResponse {
    private ColumnFinderStatus status;
    private String sentence;
    private List<Source> sources;
    /**
     * The resolved columns. They are null unless every column resolved in the current source.
     */
    private List<Column> items;
    /**
     * Keyed by module id. It is null on the found-in-current-source and invalid-constraint paths.
     */
    private Map<String, List<Entity>> unknownEntitiesInAllModules;
    /**
     * Taken from the unjoinable flag of the primary resolution.
     */
    boolean isUnjoinable;

    public ColumnFinderResponse(String sentence, List<Column> items, List<Source> sources,
            Map<String, List<Entity>> unknownEntitiesInAllModules, ColumnFinderStatus status, boolean isUnjoinable) {
        this.sentence = sentence;
        this.items = items;
        this.sources = sources;
        this.status = status;
        this.unknownEntitiesInAllModules = unknownEntitiesInAllModules;
        this.isUnjoinable = isUnjoinable;
    }

    public ColumnFinderStatus getStatus() {
        return this.status;
    }

    public String getSentence() {
        return this.sentence;
    }

    public List<Source> getSources() {
        return this.sources;
    }

    public List<Column> getItems() {
        return this.items;
    }

    public Map<String, List<Entity>> getUnknownEntitiesInAllModules() {
        return this.unknownEntitiesInAllModules;
    }

    public boolean isUnjoinable() {
        return this.isUnjoinable;
    }

    public void setUnjoinable(boolean unjoinable) {
        this.isUnjoinable = unjoinable;
    }
}
