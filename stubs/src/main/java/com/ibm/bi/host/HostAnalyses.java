// Stand-in for the host server: the analyses it runs itself (key drivers, predict explore, related
// fields, annotations), answered with plain measures computed from a module's rows: the share of
// variance explained (r squared between two measures, eta squared of a measure across categories,
// adjusted for the number of categories) and Cramer's V between two categories.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Each analysis reads one module's table and answers in the shape its caller parses. */
final class HostAnalyses {

    private final DataFolder.Table table;

    HostAnalyses(DataFolder.Table table) {
        this.table = table;
    }

    /** How strongly two columns go together over the rows, from 0 to 1. */
    double strength(int a, int b, List<Object[]> rows) {
        List<Object[]> both = rows.stream().filter(r -> r[a] != null && r[b] != null).collect(Collectors.toList());
        int n = both.size();
        if (n < 3 || a == b) {
            return 0;
        }
        if (table.numeric[a] && table.numeric[b]) {
            double ma = mean(both, a);
            double mb = mean(both, b);
            double sab = 0;
            double saa = 0;
            double sbb = 0;
            for (Object[] r : both) {
                double da = num(r[a]) - ma;
                double db = num(r[b]) - mb;
                sab += da * db;
                saa += da * da;
                sbb += db * db;
            }
            return saa == 0 || sbb == 0 ? 0 : sab * sab / (saa * sbb);
        }
        if (table.numeric[a] || table.numeric[b]) {
            int measure = table.numeric[a] ? a : b;
            int category = measure == a ? b : a;
            Map<Object, List<Object[]>> groups = both.stream().collect(Collectors.groupingBy(r -> r[category]));
            double m = mean(both, measure);
            double total = both.stream().mapToDouble(r -> Math.pow(num(r[measure]) - m, 2)).sum();
            double between = groups.values().stream().mapToDouble(g -> g.size() * Math.pow(mean(g, measure) - m, 2)).sum();
            int k = groups.size();
            return total == 0 || k >= n ? 0 : Math.max(0, 1 - (1 - between / total) * (n - 1) / (n - k));
        }
        List<Object> as = table.categories(a, both);
        List<Object> bs = table.categories(b, both);
        if (as.size() < 2 || bs.size() < 2 || as.size() > n / 2 || bs.size() > n / 2) {
            return 0;
        }
        double[][] counts = new double[as.size()][bs.size()];
        both.forEach(r -> counts[as.indexOf(r[a])][bs.indexOf(r[b])]++);
        double chi2 = 0;
        for (int i = 0; i < as.size(); i++) {
            for (int j = 0; j < bs.size(); j++) {
                int ii = i;
                int jj = j;
                double rowSum = both.stream().filter(r -> r[a].equals(as.get(ii))).count();
                double colSum = both.stream().filter(r -> r[b].equals(bs.get(jj))).count();
                double expected = rowSum * colSum / n;
                chi2 += Math.pow(counts[i][j] - expected, 2) / expected;
            }
        }
        return Math.sqrt(chi2 / (n * (Math.min(as.size(), bs.size()) - 1)));
    }

    private static double num(Object v) {
        return ((Number) v).doubleValue();
    }

    private static double mean(List<Object[]> rows, int c) {
        return rows.stream().mapToDouble(r -> num(r[c])).average().orElse(0);
    }

    private int column(String itemId) {
        int c = itemId == null ? -1 : table.column(itemId);
        if (c < 0) {
            throw new IllegalArgumentException("no query item " + itemId);
        }
        return c;
    }

    /** The other columns of the target's table, identifiers left out, strongest first. */
    List<Integer> related(int target, List<Integer> candidates) {
        List<Integer> related = new ArrayList<>();
        for (int c : candidates) {
            if (c != target && !table.isIdentifier(c) && strength(target, c, table.rows) > 0) {
                related.add(c);
            }
        }
        related.sort(Comparator.comparingDouble((Integer c) -> strength(target, c, table.rows)).reversed());
        return related;
    }

    List<Integer> sameTable(int target) {
        List<Integer> columns = new ArrayList<>();
        for (int c = 0; c < table.columns.size(); c++) {
            if (table.tables.get(c).equals(table.tables.get(target))) {
                columns.add(c);
            }
        }
        return columns;
    }

    /** POST /bi/v1/predict/recommendations: the fields related to the target field. */
    ObjectNode recommendations(JsonNode request) {
        int target = column(request.path("targetFieldIDForExpression").asText(null));
        ObjectNode answer = status("SUCCESS");
        ArrayNode fields = answer.putObject("results").putObject("recommendedFields").putArray("fields");
        for (int c : related(target, sameTable(target))) {
            fields.addObject().put("fieldID", table.identifier(c)).put("fieldIDForExpression", table.columns.get(c))
                    .put("tableID", table.tables.get(c)).put("strength", strength(target, c, table.rows));
        }
        return answer;
    }

    static ObjectNode status(String state) {
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        ObjectNode status = answer.putObject("predictStatus").put("state", state);
        status.putArray("errors");
        status.putArray("warnings");
        return answer;
    }

    /** POST .../predictexplore: the strength of each pair of candidates, strongest first. */
    ObjectNode explore(JsonNode spec) {
        List<String> candidates = new ArrayList<>();
        spec.path("candidates").forEach(c -> candidates.add(c.asText()));
        double min = spec.path("minRelationshipStrength").asDouble(0);
        List<ObjectNode> pairs = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            for (int j = i + 1; j < candidates.size(); j++) {
                double s = strength(column(candidates.get(i)), column(candidates.get(j)), table.rows);
                if (s > 0 && s >= min) {
                    pairs.add(DataFolder.JSON.createObjectNode().put("fromId", candidates.get(i))
                            .put("toId", candidates.get(j)).put("strength", s));
                }
            }
        }
        pairs.sort(Comparator.comparingDouble((ObjectNode p) -> p.get("strength").asDouble()).reversed());
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        ObjectNode nodes = answer.putObject("nodesDataset");
        nodes.put("datasetId", table.tables.get(column(spec.path("targetId").asText(null))));
        for (String key : new String[] { "targetId", "version", "groupings" }) {
            nodes.set(key, spec.get(key));
        }
        ObjectNode strength = status("SUCCESS");
        ArrayNode results = ((ObjectNode) strength.get("predictStatus")).putArray("results");
        pairs.stream().limit(spec.path("maxRelationships").asInt(Integer.MAX_VALUE)).forEach(results::add);
        answer.set("relationshipStrength", strength);
        return answer;
    }

    /**
     * POST .../fastpatternkeydrivers: a decision tree two levels deep, each node split by the input
     * that explains most of the target within the node's rows. A child node names the field of the
     * split that leads to it (splitField) and its side of that split (splitCondition).
     */
    ObjectNode keyDrivers(JsonNode spec) {
        int target = column(spec.path("targetId").asText(null));
        List<Integer> inputs = new ArrayList<>();
        spec.path("inputs").forEach(i -> inputs.add(column(i.asText())));
        ObjectNode result = DataFolder.JSON.createObjectNode();
        ObjectNode fields = result.putObject("fields");
        fields.set("target", field(target, Double.NaN));
        ArrayNode fieldInputs = fields.putArray("inputs");
        inputs.forEach(c -> fieldInputs.add(field(c, strength(target, c, table.rows))));
        result.putObject("details").set("structure", node(target, inputs, table.rows, 0));
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        answer.putArray("results").add(result);
        return answer;
    }

    private ObjectNode field(int c, double importance) {
        ObjectNode field = DataFolder.JSON.createObjectNode().put("id", table.columns.get(c)).put("label", table.label(c));
        if (!Double.isNaN(importance)) {
            field.put("importance", importance);
        }
        if (!table.numeric[c]) {
            field.set("categories", DataFolder.strings(table.categories(c, table.rows)));
        }
        return field;
    }

    private ObjectNode node(int target, List<Integer> inputs, List<Object[]> rows, int depth) {
        List<Object[]> known = rows.stream().filter(r -> r[target] != null).collect(Collectors.toList());
        double value;
        double stdDev = 0;
        if (table.numeric[target]) {
            value = mean(known, target);
            stdDev = Math.sqrt(known.stream().mapToDouble(r -> Math.pow(num(r[target]) - value, 2)).average().orElse(0));
        } else {
            Object first = known.isEmpty() ? null : table.categories(target, table.rows).get(0);
            value = known.isEmpty() ? 0 : (double) known.stream().filter(r -> r[target].equals(first)).count() / known.size();
        }
        ObjectNode node = DataFolder.JSON.createObjectNode().put("depth", depth).put("count", rows.size())
                .put("value", value).put("stdDev", Math.round(stdDev));
        Integer best = inputs.stream().filter(c -> !table.isIdentifier(c) && strength(target, c, rows) > 0)
                .max(Comparator.comparingDouble(c -> strength(target, c, rows))).orElse(null);
        if (depth >= 2 || best == null || rows.size() < 4) {
            return node;
        }
        int split = best;
        ArrayNode children = node.putArray("children");
        List<Integer> rest = new ArrayList<>(inputs);
        rest.remove(Integer.valueOf(split));
        if (table.numeric[split]) {
            List<Double> values = rows.stream().filter(r -> r[split] != null).map(r -> num(r[split])).sorted()
                    .collect(Collectors.toList());
            double median = values.get(values.size() / 2);
            List<Object[]> below = rows.stream().filter(r -> r[split] != null && num(r[split]) < median).collect(Collectors.toList());
            List<Object[]> above = rows.stream().filter(r -> r[split] != null && num(r[split]) >= median).collect(Collectors.toList());
            if (!below.isEmpty()) {
                children.add(node(target, rest, below, depth + 1).put("splitField", table.columns.get(split))
                        .set("splitCondition", DataFolder.JSON.createObjectNode().put("maxExclusive", median)));
            }
            children.add(node(target, rest, above, depth + 1).put("splitField", table.columns.get(split))
                    .set("splitCondition", DataFolder.JSON.createObjectNode().put("minInclusive", median)));
        } else {
            List<Object> categories = table.categories(split, table.rows);
            Map<Object, List<Object[]>> groups = new HashMap<>();
            rows.stream().filter(r -> r[split] != null).forEach(r -> groups.computeIfAbsent(r[split], k -> new ArrayList<>()).add(r));
            for (Object category : categories) {
                if (groups.containsKey(category)) {
                    ObjectNode condition = DataFolder.JSON.createObjectNode();
                    condition.putArray("categories").add(categories.indexOf(category));
                    children.add(node(target, rest, groups.get(category), depth + 1).put("splitField", table.columns.get(split))
                            .set("splitCondition", condition));
                }
            }
        }
        return node;
    }

    /**
     * POST /bi/v1/predict/annotations/executions: for each category item of each dataset shown, the
     * member with the most and the fewest rows in the module (a member shown as "column->value" counts
     * the rows of its value).
     */
    ObjectNode annotations(JsonNode request) {
        ObjectNode answer = DataFolder.JSON.createObjectNode();
        ArrayNode annotations = answer.putArray("annotations");
        for (JsonNode dataset : request.path("dataset")) {
            for (JsonNode dataItem : dataset.path("dataItems")) {
                int c = table.column(dataItem.path("itemClass").path("h").path(0).path("u").asText());
                if (c < 0 || table.numeric[c]) {
                    continue;
                }
                Map<String, Long> counts = new HashMap<>();
                dataItem.path("items").forEach(i -> {
                    String u = i.path("t").path(0).path("u").asText();
                    String member = u.substring(u.indexOf("->") < 0 ? 0 : u.indexOf("->") + 2);
                    counts.put(u, table.rows.stream().filter(r -> member.equals(String.valueOf(r[c]))).count());
                });
                if (counts.size() > 1) {
                    Map.Entry<String, Long> most = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get();
                    Map.Entry<String, Long> fewest = counts.entrySet().stream().min(Map.Entry.comparingByValue()).get();
                    ObjectNode a = annotations.addObject().put("datasetId", dataset.path("datasetId").asText())
                            .put("itemId", table.columns.get(c));
                    a.putObject("most").put("u", most.getKey()).put("rows", most.getValue());
                    a.putObject("fewest").put("u", fewest.getKey()).put("rows", fewest.getValue());
                }
            }
        }
        return answer;
    }
}
