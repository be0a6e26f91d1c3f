// Stand-in for the dashboard generator, a service beside the host that this project does not hold:
// POST /bi/v1/smarts/dashboard-generator/generate answers a dashboard of charts of a module's columns,
// each chart the best one that the visualization recommender makes of one set of columns, asked
// through the host's own route /bi/v1/smarts/visualization-recommender/recommend.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the request as the conversation writes it (sourceModuleId, sourceType, includePredictiveCharts,
 * secondaryTopicColumns, secondaryTopicFilters, includedArtifacts and excludedArtifacts of type CHART,
 * maxCharts) and answers {smartsStatus, containers: [{groups: [{label, contents: [{type: CHART, visId,
 * columns, filters}]}], predictive}]}. The column sets are the topic columns, alone and with each other
 * column of their table, else each measure with each attribute of its table (identifiers left out);
 * predictive charts show each measure with the field the host finds most related to it.
 */
final class DashboardGenerator {

    private final DataFolder folder;
    private final Router router;

    DashboardGenerator(DataFolder folder, Router router) {
        this.folder = folder;
        this.router = router;
    }

    ObjectNode generate(JsonNode request, HttpServletRequest req) throws IOException {
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        DataFolder.Table table = folder.table(request.path("sourceModuleId").asText());
        List<Integer> measures = new ArrayList<>();
        for (int c = 0; table != null && c < table.columns.size(); c++) {
            if (isMeasure(table, c)) {
                measures.add(c);
            }
        }
        if (table == null || measures.isEmpty()) {
            return answer.put("smartsStatus", table == null ? "SMARTS_MODULE_NOT_FOUND" : "NO_MEASURE_NO_RESULTS");
        }
        // group label, then the column sets of its charts
        Map<String, List<ArrayNode>> groups = new LinkedHashMap<>();
        JsonNode topic = request.path("secondaryTopicColumns");
        if (topic.size() > 0) {
            List<String> labels = new ArrayList<>();
            List<Integer> topicColumns = new ArrayList<>();
            topic.forEach(t -> topicColumns.add(table.column(t.path("id").path(0).asText())));
            topicColumns.forEach(c -> labels.add(c < 0 ? "" : table.label(c)));
            List<ArrayNode> sets = groups.computeIfAbsent(String.join(", ", labels), l -> new ArrayList<>());
            sets.add(topic.deepCopy());
            String of = topicColumns.get(0) < 0 ? null : table.tables.get(topicColumns.get(0));
            for (int c = 0; c < table.columns.size(); c++) {
                if (!topicColumns.contains(c) && !table.isIdentifier(c) && table.tables.get(c).equals(of)) {
                    sets.add(((ArrayNode) topic.deepCopy()).add(column(table, c)));
                }
            }
            measures.retainAll(topicColumns);
        } else {
            for (int m : measures) {
                List<ArrayNode> sets = groups.computeIfAbsent(table.label(m), l -> new ArrayList<>());
                for (int a = 0; a < table.columns.size(); a++) {
                    if (!isMeasure(table, a) && !table.isIdentifier(a) && table.tables.get(a).equals(table.tables.get(m))) {
                        sets.add(DataFolder.JSON.createArrayNode().add(column(table, a)).add(column(table, m)));
                    }
                }
            }
        }
        List<ArrayNode> predictiveSets = new ArrayList<>();
        if (request.path("includePredictiveCharts").asBoolean()) {
            HostAnalyses analyses = new HostAnalyses(table);
            for (int m : measures) {
                List<Integer> related = analyses.related(m, analyses.sameTable(m));
                if (!related.isEmpty()) {
                    predictiveSets.add(DataFolder.JSON.createArrayNode().add(column(table, related.get(0))).add(column(table, m)));
                }
            }
        }

        int max = request.path("maxCharts").asInt(0) > 0 ? request.path("maxCharts").asInt() : Integer.MAX_VALUE;
        int charts = 0;
        ArrayNode plainGroups = DataFolder.JSON.createArrayNode();
        for (Map.Entry<String, List<ArrayNode>> group : groups.entrySet()) {
            ArrayNode contents = contents(request, group.getValue(), max - charts, req);
            charts += contents.size();
            if (contents.size() > 0) {
                plainGroups.addObject().put("label", group.getKey()).set("contents", contents);
            }
        }
        ArrayNode predictiveContents = contents(request, predictiveSets, max - charts, req);
        charts += predictiveContents.size();
        ArrayNode containers = answer.put("smartsStatus", "OK").putArray("containers");
        if (plainGroups.size() > 0) {
            containers.addObject().put("predictive", false).set("groups", plainGroups);
        }
        if (predictiveContents.size() > 0) {
            containers.addObject().put("predictive", true).putArray("groups").addObject().putNull("label").set("contents", predictiveContents);
        }
        return charts == 0 ? answer.put("smartsStatus", "GENERAL_NO_RESULTS") : answer;
    }

    /** A chart content for each set that the recommender can chart, at most room of them, with the topic filters. */
    private ArrayNode contents(JsonNode request, List<ArrayNode> sets, int room, HttpServletRequest req) throws IOException {
        ArrayNode contents = DataFolder.JSON.createArrayNode();
        for (int i = 0; i < sets.size() && contents.size() < room; i++) {
            JsonNode best = recommend(request, sets.get(i), req);
            if (best != null) {
                ObjectNode content = contents.addObject().put("type", "CHART").put("visId", best.path("chartType").asText());
                content.set("columns", best.path("columns"));
                request.path("secondaryTopicFilters").forEach(content.putArray("filters")::add);
            }
        }
        return contents;
    }

    private static boolean isMeasure(DataFolder.Table table, int c) {
        return "fact".equals(table.items.get(c).path("usage").asText());
    }

    private static ObjectNode column(DataFolder.Table table, int c) {
        ObjectNode column = DataFolder.JSON.createObjectNode();
        column.putArray("id").add(table.columns.get(c));
        return column;
    }

    /** The visualization recommender's best chart of the columns that the request's charts allow, or null. */
    private JsonNode recommend(JsonNode request, ArrayNode columns, HttpServletRequest req) throws IOException {
        ObjectNode recommend = DataFolder.JSON.createObjectNode().put("sourceModuleId", request.path("sourceModuleId").asText())
                .put("sourceType", request.path("sourceType").asText(null)).put("numResults", 1);
        recommend.set("columns", columns);
        recommend.set("includedCharts", charts(request.path("includedArtifacts")));
        recommend.set("excludedCharts", charts(request.path("excludedArtifacts")));
        String url = req.getRequestURL().toString().replace("/dashboard-generator/generate", "/visualization-recommender/recommend");
        return router.post(url, req, recommend).path("recommendations").get(0);
    }

    /** The chart ids of the artifacts of type CHART, or null when there are none. */
    private static ArrayNode charts(JsonNode artifacts) {
        ArrayNode charts = DataFolder.JSON.createArrayNode();
        for (JsonNode artifact : artifacts) {
            if ("CHART".equals(artifact.path("type").asText(artifact.path("ContentType").asText()))) {
                artifact.path("instances").forEach(charts::add);
            }
        }
        return charts.size() == 0 ? null : charts;
    }
}
