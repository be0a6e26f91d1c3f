// Stand-in for the host server: its search service, with collections of JSON documents kept in memory
// for the host's lifetime and a plain term match over the query fields.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Documents by id per collection. A select scores each document by the query terms found in its
 * query fields (qf, "field^boost ..."): the best field's score plus tie times the others', and keeps
 * the documents that meet every filter (fq, "field:value" or "field:(a b)").
 */
final class SearchStore {

    private final Map<String, Map<String, ObjectNode>> collections = new ConcurrentHashMap<>();

    /** False when the collection exists already. */
    boolean create(String name) {
        return collections.putIfAbsent(name, new LinkedHashMap<>()) == null;
    }

    boolean exists(String name) {
        return collections.containsKey(name);
    }

    /** Adds or replaces the documents by id; -1 when there is no such collection. */
    int put(String name, JsonNode documents) {
        Map<String, ObjectNode> docs = collections.get(name);
        if (docs == null) {
            return -1;
        }
        synchronized (docs) {
            documents.forEach(d -> docs.put(d.path("id").asText(), (ObjectNode) d));
        }
        return documents.size();
    }

    /** The matching documents with their score, best first; null when there is no such collection. */
    ArrayNode select(String name, String query, String qf, List<String> fq, int rows, double tie) {
        Map<String, ObjectNode> docs = collections.get(name);
        if (docs == null) {
            return null;
        }
        List<String> terms = words(unescape(query == null ? "*" : query));
        List<ObjectNode> hits = new ArrayList<>();
        synchronized (docs) {
            for (ObjectNode doc : docs.values()) {
                double best = 0;
                double all = 0;
                for (String field : qf == null || qf.isEmpty() ? new String[0] : qf.trim().split("\\s+")) {
                    String[] fieldBoost = field.split("\\^");
                    List<String> text = words(String.join(" ", values(doc, fieldBoost[0])));
                    double score = terms.stream().filter(text::contains).count()
                            * (fieldBoost.length > 1 ? Double.parseDouble(fieldBoost[1]) : 1);
                    best = Math.max(best, score);
                    all += score;
                }
                double score = "*".equals(query) ? 1 : best + tie * (all - best);
                if (score > 0 && fq.stream().allMatch(f -> matches(doc, f))) {
                    hits.add(doc.deepCopy().put("score", (float) score));
                }
            }
        }
        hits.sort((a, b) -> Double.compare(b.get("score").asDouble(), a.get("score").asDouble()));
        ArrayNode results = DataFolder.JSON.createArrayNode();
        hits.stream().limit(rows).forEach(results::add);
        return results;
    }

    /** Whether one of the document's values of the filter's field equals one of its terms. */
    private static boolean matches(ObjectNode doc, String filter) {
        int colon = filter.indexOf(':');
        while (colon > 0 && filter.charAt(colon - 1) == '\\') {
            colon = filter.indexOf(':', colon + 1);
        }
        if (colon < 0) {
            return true;
        }
        String value = filter.substring(colon + 1).trim();
        if (value.startsWith("(") && value.endsWith(")")) {
            value = value.substring(1, value.length() - 1);
        }
        List<String> wanted = new ArrayList<>();
        for (String term : value.split("(?<!\\\\)\\s+")) {
            wanted.add(unescape(term.replaceAll("^\\(|\\)$", "")).toLowerCase());
        }
        return values(doc, unescape(filter.substring(0, colon))).stream().anyMatch(v -> wanted.contains(v.toLowerCase()));
    }

    /** The text values at a field path ("a.b"), through arrays and objects. */
    private static List<String> values(JsonNode node, String path) {
        List<String> values = new ArrayList<>();
        Collection<JsonNode> level = Arrays.asList(node);
        for (String step : path.split("\\.")) {
            List<JsonNode> next = new ArrayList<>();
            level.forEach(n -> (n.isArray() ? n : Arrays.asList(n)).forEach(m -> {
                if (m.has(step)) {
                    next.add(m.get(step));
                }
            }));
            level = next;
        }
        level.forEach(n -> collect(n, values));
        return values;
    }

    private static void collect(JsonNode node, List<String> values) {
        if (node.isContainerNode()) {
            node.forEach(n -> collect(n, values));
        } else if (!node.isNull()) {
            values.add(node.asText());
        }
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }
}
