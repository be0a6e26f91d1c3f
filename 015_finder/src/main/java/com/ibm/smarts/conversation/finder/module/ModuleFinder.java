/*
 * Works out which of the provider's data sources a request refers to and turns the chosen content
 * objects into Source values. findModule tries name matches in the sentence first, then the
 * suggested module name, then falls back to all sources. Each path ends in getAllSources, which
 * does the conversion. The id lookups build Source values the same way from a caller-supplied
 * list, and no state is kept between calls.
 */
package com.ibm.smarts.conversation.finder.module;

import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.model.common.content.ContentObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ModuleFinder {
    private ModuleFinder() {
    }

    /**
     * Finds the data source identified in the sentence or by the user (suggestedModuleName). If sentence is empty,
     * returns ALL data sources available. If there is no direct reference, use the suggested module name.
     */
    public static List<Source> findModule(String sentence, String suggestedModuleName,
            IConversationProvider provider) {
        List<Source> sources;
        List<ContentObject> contentObjects = provider.getDataSources();
        // No data sources gives null rather than an empty list, so callers must handle both.
        if (contentObjects.isEmpty()) {
            return null;
        }
        if (StringUtils.isEmpty(sentence)) {
            sources = getAllSources(contentObjects);
        } else {
            // Names found in the sentence take priority, and the suggested name is only consulted
            // when none match.
            List<ContentObject> newCO = findSourcesBySentence(sentence, contentObjects);
            if (newCO.isEmpty()) {
                if (StringUtils.isEmpty(suggestedModuleName)) {
                    sources = getAllSources(contentObjects);
                } else {
                    // A suggestion that matches no name leaves newCO empty, so the result is an
                    // empty list, not every source.
                    newCO = findSourcesByFilter(suggestedModuleName, contentObjects);
                    sources = getAllSources(newCO);
                }
            } else {
                sources = getAllSources(newCO);
            }
        }
        return sources;
    }

    /**
     * Iterate over list of data sources to see if any one of the names is used in the sentence.
     */
    private static List<ContentObject> findSourcesBySentence(String sentence, List<ContentObject> contentObjects) {
        List<ContentObject> sources = new ArrayList<>();
        // Starting at -1 lets the first match of any length pass the check.
        int maxLen = -1;
        for (ContentObject co : contentObjects) {
            int len = co.defaultName.length();
            // Keeps only the longest matching names; e.g. "Sales" (5) then "Sales Region" (12) in
            // "show sales region": the longer clears the list. Equal lengths are both kept, and a
            // shorter name seen later is skipped.
            if (len >= maxLen && StringUtils.containsIgnoreCase(sentence, co.defaultName)) {
                if (len > maxLen) {
                    sources.clear();
                }
                sources.add(co);
                maxLen = len;
            }
        }
        return sources;
    }

    private static List<ContentObject> findSourcesByFilter(String suggestedModuleName,
            List<ContentObject> contentObjects) {
        List<ContentObject> sources = new ArrayList<>();
        for (ContentObject co : contentObjects) {
            // An exact match discards earlier partial matches and stops; e.g. suggestion "sales"
            // over "Sales 2" then "Sales" yields only "Sales".
            if (StringUtils.equalsIgnoreCase(suggestedModuleName, co.defaultName)) {
                sources.clear();
                sources.add(co);
                break;
            } else if (StringUtils.containsIgnoreCase(co.defaultName, suggestedModuleName)) {
                sources.add(co);
            }
        }
        return sources;
    }

    private static List<Source> getAllSources(List<ContentObject> contentObjects) {
        return contentObjects.stream()
                .map(co -> new Source(co.defaultName, co.id, co.type, co.getFields().get("location")))
                .collect(Collectors.toList());
    }

    public static Source getSourceById(String id, List<ContentObject> objects) {
        if (objects != null && !objects.isEmpty()) {
            for (ContentObject co : objects) {
                // Returns the first object with this id; a null or empty list gives null.
                if (co.id.equals(id)) {
                    return new Source(co.defaultName, co.id, co.type,
                            co.getFields().get("location"));
                }
            }
        }
        return null;
    }

    public static List<Source> getSourceListByIds(List<String> ids, List<ContentObject> objects) {
        List<Source> sources = new ArrayList<>();
        // Null or empty ids give an empty list, not null.
        if (ids == null || ids.isEmpty()) {
            return sources;
        }
        // Collectors.toMap throws IllegalStateException if two objects share an id.
        Map<String, ContentObject> coMap = objects.stream().collect(Collectors.toMap(o -> o.id, o -> o));
        // Output follows the order of ids; unknown ids are skipped and a repeated id gives a
        // repeated Source.
        for (String id : ids) {
            ContentObject co = coMap.get(id);
            if (co != null) {
                sources.add(
                        new Source(co.defaultName, co.id, co.type, co.getFields().get("location")));
            }
        }
        return sources;
    }
}
