// Stand-in for the host server: its query engine's report queries, whose data items are named
// expressions (attr:name, attr:aggregate, expression) over the module's columns and over each other,
// run over the module's rows. The purpose-driven analyses send them and read the answer as a result
// set: one edge whose item class heads each projected data item and whose items are the report rows.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * A data item whose expression is a column that is not a fact groups the rows; the report has one
 * row per group. Facts are aggregated over a group's rows by the item's attr:aggregate ("automatic"
 * takes the column's regularAggregate). The expression language: numbers, + - * / and parentheses,
 * [name] of another data item, a column's idForExpression, total(e), sqrt(e), power(e, n), and
 * average(e for report ...) and standard-deviation(e for report ...) of e over the report's rows.
 */
final class ReportQuery {

    /** A value of a group's rows; the second argument is an aggregate that overrides the facts' own. */
    private interface Node extends BiFunction<List<Object[]>, String, Object> {
    }

    private final DataFolder.Table table;
    private final Map<String, JsonNode> items = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final List<Integer> keys = new ArrayList<>();
    private final List<List<Object[]>> groups = new ArrayList<>();
    private String text;
    private int at;

    private ReportQuery(DataFolder.Table table, JsonNode spec) {
        this.table = table;
        spec.path("dataItems").forEach(i -> items.put(i.path("attr:name").asText(), i));
        for (Map.Entry<String, JsonNode> item : items.entrySet()) {
            int c = table.column(item.getValue().path("expression").asText().trim());
            if (c >= 0 && !"fact".equals(table.items.get(c).path("usage").asText(table.numeric[c] ? "fact" : ""))) {
                keys.add(c);
            }
            text = item.getValue().path("expression").asText();
            at = 0;
            Node node = sum();
            if (at < text.length()) {
                throw new IllegalArgumentException("cannot read the expression " + text + " at " + at);
            }
            String aggregate = item.getValue().path("attr:aggregate").asText("automatic");
            nodes.put(item.getKey(), "automatic".equals(aggregate) ? node : (rows, a) -> node.apply(rows, aggregate));
        }
        Map<List<Object>, List<Object[]>> byKey = new LinkedHashMap<>();
        for (Object[] row : table.rows) {
            byKey.computeIfAbsent(keys.stream().map(c -> row[c]).collect(Collectors.toList()), k -> new ArrayList<>()).add(row);
        }
        groups.addAll(byKey.values());
    }

    /** Whether a query spec is a report query: its data items carry expressions. */
    static boolean accepts(JsonNode spec) {
        for (JsonNode item : spec.path("dataItems")) {
            if (item.has("expression")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the spec over the table; IllegalArgumentException names what the spec gets wrong. */
    static ObjectNode run(DataFolder.Table table, JsonNode spec) {
        ReportQuery query = new ReportQuery(table, spec);
        List<String> projected = new ArrayList<>();
        spec.path("projections").forEach(p -> projected.add(p.path("attr:refDataItem").asText()));
        ObjectNode answer = DataFolder.JSON.createObjectNode().put("version", "1");
        ObjectNode edge = answer.putArray("edges").addObject().put("ord", 0);
        ArrayNode headers = edge.putArray("itemClasses").addObject().put("icId", 0).putArray("h");
        for (String name : projected) {
            if (!query.nodes.containsKey(name)) {
                throw new IllegalArgumentException("a projection names no data item: " + name);
            }
            headers.addObject().put("ihId", headers.size()).put("di", name);
        }
        ArrayNode rows = edge.putArray("items");
        for (List<Object[]> group : query.groups) {
            ArrayNode cells = rows.addObject().put("icId", 0).putArray("t");
            for (String name : projected) {
                Object v = query.nodes.get(name).apply(group, null);
                if (v == null || v instanceof Double && !Double.isFinite((Double) v)) {
                    cells.addObject().putObject("deco").put("state", "NULL");
                } else {
                    cells.addObject().set("v", DataFolder.JSON.valueToTree(DataQuery.number(v)));
                }
            }
        }
        return answer;
    }

    private static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }

    private boolean next(String token) {
        while (at < text.length() && text.charAt(at) == ' ') {
            at++;
        }
        if (text.startsWith(token, at)) {
            at += token.length();
            return true;
        }
        return false;
    }

    private Node sum() {
        Node left = product();
        for (boolean plus; (plus = next("+")) || next("-");) {
            Node l = left, r = product();
            boolean p = plus;
            left = (rows, a) -> number(l.apply(rows, a)) + (p ? 1 : -1) * number(r.apply(rows, a));
        }
        return left;
    }

    private Node product() {
        Node left = operand();
        for (boolean times; (times = next("*")) || next("/");) {
            Node l = left, r = operand();
            boolean t = times;
            left = (rows, a) -> t ? number(l.apply(rows, a)) * number(r.apply(rows, a))
                    : number(l.apply(rows, a)) / number(r.apply(rows, a));
        }
        return left;
    }

    private Node operand() {
        if (next("(")) {
            Node inner = sum();
            expect(")");
            return inner;
        }
        if (next("-")) {
            Node inner = operand();
            return (rows, a) -> -number(inner.apply(rows, a));
        }
        if (next("[")) {
            String name = text.substring(at, text.indexOf(']', at));
            at += name.length() + 1;
            return (rows, a) -> {
                if (!nodes.containsKey(name)) {
                    throw new IllegalArgumentException("no data item " + name);
                }
                return nodes.get(name).apply(rows, a);
            };
        }
        int start = at;
        while (at < text.length() && " +*/(),[]".indexOf(text.charAt(at)) < 0
                && (text.charAt(at) != '-' || text.substring(start, at).matches("[a-z]+"))) {
            at++;
        }
        String word = text.substring(start, at);
        if (word.matches("\\d+(\\.\\d+)?")) {
            double value = Double.parseDouble(word);
            return (rows, a) -> value;
        }
        if (next("(")) {
            return function(word);
        }
        int c = table.column(word);
        if (c < 0) {
            throw new IllegalArgumentException("no query item " + word + " in " + text);
        }
        String own = table.items.get(c).path("regularAggregate").asText("total");
        return (rows, a) -> keys.contains(c) ? rows.get(0)[c]
                : DataQuery.aggregate(a != null ? a : own, rows.stream().map(r -> r[c]).filter(v -> v != null)
                        .collect(Collectors.toList()), rows.get(0)[c]);
    }

    private Node function(String name) {
        Node arg = sum();
        Node second = next(",") ? sum() : null;
        boolean report = next("for");
        if (report) {
            // the scope of the summary: the whole report, however the words after "for" name it
            at = text.indexOf(')', at);
        }
        expect(")");
        switch (name) {
        case "total":
            return (rows, a) -> arg.apply(rows, "total");
        case "sqrt":
            return (rows, a) -> Math.sqrt(number(arg.apply(rows, a)));
        case "power":
            return (rows, a) -> Math.pow(number(arg.apply(rows, a)), number(second.apply(rows, a)));
        case "average":
        case "standard-deviation":
            return (rows, a) -> {
                double[] values = groups.stream().mapToDouble(g -> number(arg.apply(g, null))).filter(Double::isFinite).toArray();
                double mean = values.length == 0 ? Double.NaN : Arrays.stream(values).sum() / values.length;
                if (name.equals("average")) {
                    return mean;
                }
                double squares = Arrays.stream(values).map(v -> (v - mean) * (v - mean)).sum();
                return Math.sqrt(squares / (values.length - 1));
            };
        default:
            throw new IllegalArgumentException("unknown function " + name + " in " + text);
        }
    }

    private void expect(String token) {
        if (!next(token)) {
            throw new IllegalArgumentException("expected " + token + " at " + at + " in " + text);
        }
    }
}
