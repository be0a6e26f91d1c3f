/*
 * Holds the sources found by a global search along with the text that introduces them. The
 * sentence argument becomes the template, and the message argument, or a localized default when it
 * is null, becomes the sentence. The JSON, template and sentence getters return null unless the
 * source list is non-empty, which is exactly what hasSources tests.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.conversation.schema.Messages;

import java.util.List;

public class ShowGlobalSearchSourcesHelper {

    private List<Source> sources;
    private String sourcesSentence;
    private String sourcesTemplate;
    private String clickIntent;
    public ShowGlobalSearchSourcesHelper(List<Source> sources, String sentence, String message,
            String clickIntent) {
        this.sources = sources;

        sourcesSentence = message == null ?
                Messages.getString("ShowGlobalSearchSourcesHelper.Sources") : message;
        this.sourcesTemplate = sentence;
        this.clickIntent = clickIntent;
    }

    public List<Source> getSources() {
        return sources;
    }

    public JSONArray getSourcesJson() {
        // Stays null rather than an empty array when there are no sources.
        JSONArray jsonSources = null;
        if (sources != null && !sources.isEmpty()) {
            jsonSources = new JSONArray();
            for (Source source : sources) {
                jsonSources.add(source.toJSON());
            }
        }
        return jsonSources;
    }

    public String getSourcesTemplate() {
        String template = null;
        if (sources != null && !sources.isEmpty()) {
            template = this.sourcesTemplate;
        }
        return template;
    }

    public String getSroucesSentence() {
        String sentence = null;
        if (sources != null && !sources.isEmpty()) {
            sentence = this.sourcesSentence;
        }
        return sentence;
    }

    /**
     * Returned whether or not there are sources.
     */
    public String getClickIntent() {
        return this.clickIntent;
    }
    
    public boolean hasSources() {
        return sources != null && !sources.isEmpty();
    }
}
