// Stand-in for the host server: its data query service, run over a module's CSV rows. It reads the
// query spec that the services send (dataItems with itemId, aggregate and selection; projections;
// pre and post filters; limit; sampling) and answers in the dataItems/data form they parse.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * One query over one module. Items with an aggregate other than "none" are aggregated over the
 * groups that the other items form; without such items every row is a result row. Cells of items
 * that carry an aggregate come back as {v: number}, the others as indexes into the item's values.
 */
final class DataQuery {

    private final DataFolder.Table table;
    private final List<JsonNode> items = new ArrayList<>();
    private final int[] columns;

    private DataQuery(DataFolder.Table table, JsonNode spec) {
        this.table = table;
        spec.path("dataItems").forEach(items::add);
        columns = new int[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = column(items.get(i).path("itemId").asText());
        }
    }

    /** Runs the spec over the table; IllegalArgumentException names what the spec gets wrong. */
    static ObjectNode run(DataFolder.Table table, JsonNode spec) {
        return new DataQuery(table, spec).run(spec);
    }

    private int column(String itemId) {
        int c = table.column(itemId);
        if (c < 0) {
            throw new IllegalArgumentException("no query item " + itemId);
        }
        return c;
    }

    private String aggregate(int i) {
        return items.get(i).path("aggregate").asText("none").toLowerCase();
    }

    private boolean isValue(int i) {
        return items.get(i).has("aggregate");
    }

    private ObjectNode run(JsonNode spec) {
        // a row whose cells are all empty for the items asked belongs to another table of the module
        List<Object[]> rows = table.rows.stream().filter(r -> Arrays.stream(columns).anyMatch(c -> r[c] != null))
                .collect(Collectors.toList());
        List<JsonNode> post = new ArrayList<>();
        for (JsonNode filter : spec.path("filters")) {
            if ("post".equals(filter.path("type").asText()) && itemIds(filter.path("expression")).stream()
                    .allMatch(id -> itemIndex(id) >= 0)) {
                post.add(filter.path("expression"));
            } else {
                rows.removeIf(r -> !test(filter.path("expression"), id -> r[column(id)]));
            }
        }
        JsonNode sampling = spec.path("sampling");
        int sampleSize = sampling.path("rowCount").asInt(Integer.MAX_VALUE);
        if (sampling.isObject() && sampleSize < rows.size()) {
            List<Integer> picked = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                picked.add(i);
            }
            Collections.shuffle(picked, new Random(sampling.path("seed").asLong()));
            picked = picked.subList(0, sampleSize);
            picked.sort(null);
            List<Object[]> all = rows;
            rows = picked.stream().map(all::get).collect(Collectors.toList());
        }
        List<Object[]> result = group(rows);
        for (JsonNode expression : post) {
            result.removeIf(r -> !test(expression, id -> r[itemIndex(id)]));
        }
        select(result);
        int limit = spec.path("limit").asInt(Integer.MAX_VALUE);
        if (limit >= 0 && limit < result.size()) {
            result = new ArrayList<>(result.subList(0, limit));
        }
        return answer(spec, result);
    }

    /** One result row per group of the non-aggregated items' values, or per row without aggregates. */
    private List<Object[]> group(List<Object[]> rows) {
        boolean aggregated = false;
        for (int i = 0; i < items.size(); i++) {
            aggregated |= !"none".equals(aggregate(i));
        }
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] row : rows) {
            List<Object> key = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                key.add(!aggregated ? Integer.valueOf(groups.size()) : "none".equals(aggregate(i)) ? row[columns[i]] : null);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<Object[]> result = new ArrayList<>();
        groups.forEach((key, groupRows) -> {
            Object[] cells = new Object[items.size()];
            for (int i = 0; i < cells.length; i++) {
                int c = columns[i];
                List<Object> values = groupRows.stream().map(r -> r[c]).filter(Objects::nonNull).collect(Collectors.toList());
                cells[i] = aggregate(aggregate(i), values, groupRows.get(0)[c]);
            }
            result.add(cells);
        });
        return result;
    }

    static Object aggregate(String aggregate, List<Object> values, Object first) {
        List<Double> numbers = values.stream().filter(v -> v instanceof Number).map(v -> ((Number) v).doubleValue())
                .collect(Collectors.toList());
        double sum = numbers.stream().mapToDouble(Double::doubleValue).sum();
        switch (aggregate) {
        case "none":
            return first;
        case "sum":
        case "total":
            return numbers.isEmpty() ? null : values.stream().allMatch(v -> v instanceof Long) ? (Object) (long) sum : sum;
        case "avg":
        case "average":
            return numbers.isEmpty() ? null : sum / numbers.size();
        case "count":
            return (long) values.size();
        case "countdistinct":
            return values.stream().distinct().count();
        case "max":
        case "maximum":
            return values.stream().max(DataQuery::compare).orElse(null);
        case "min":
        case "minimum":
            return values.stream().min(DataQuery::compare).orElse(null);
        default:
            throw new IllegalArgumentException("unknown aggregate " + aggregate);
        }
    }

    /** The result column of an item id or data item id; -1 when no data item has it. */
    private int itemIndex(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).path("itemId").asText()) || id.equals(items.get(i).path("id").asText())) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> itemIds(JsonNode expression) {
        List<String> ids = new ArrayList<>();
        if (expression.has("itemId")) {
            ids.add(expression.get("itemId").asText());
        }
        for (String key : new String[] { "or", "and" }) {
            expression.path(key).forEach(e -> ids.addAll(itemIds(e)));
        }
        if (expression.has("not")) {
            ids.addAll(itemIds(expression.get("not")));
        }
        return ids;
    }

    /** Whether a row meets a filter expression; value gives the row's value of an item id. */
    static boolean test(JsonNode e, Function<String, Object> value) {
        if (e.isMissingNode() || e.isNull()) {
            return true;
        }
        if (e.has("or")) {
            boolean any = false;
            for (JsonNode sub : e.get("or")) {
                any |= test(sub, value);
            }
            return any;
        }
        if (e.has("and")) {
            boolean all = true;
            for (JsonNode sub : e.get("and")) {
                all &= test(sub, value);
            }
            return all;
        }
        if (e.has("not")) {
            return !test(e.get("not"), value);
        }
        Object v = value.apply(e.path("itemId").asText());
        boolean ignoreCase = e.path("ignoreCase").asBoolean(false);
        String text = v == null ? "" : ignoreCase ? v.toString().toLowerCase() : v.toString();
        List<String> values = new ArrayList<>();
        e.path("values").forEach(x -> values.add(ignoreCase ? x.asText().toLowerCase() : x.asText()));
        String op = e.path("operator").asText();
        switch (op) {
        case "in":
        case "notin":
            boolean in = v != null && values.stream().anyMatch(x -> v instanceof Number && DataFolder.Table.isNumber(x)
                    ? ((Number) v).doubleValue() == Double.parseDouble(x) : text.equals(x));
            return in == "in".equals(op);
        case "contains":
            return v != null && values.stream().anyMatch(text::contains);
        case "beginswith":
            return v != null && values.stream().anyMatch(text::startsWith);
        case "endswith":
            return v != null && values.stream().anyMatch(text::endsWith);
        case "gt":
        case "gte":
        case "lt":
        case "lte":
            if (v == null || values.isEmpty()) {
                return false;
            }
            Object bound = v instanceof Number ? (Object) Double.parseDouble(values.get(0)) : values.get(0);
            int cmp = compare(v instanceof Number ? ((Number) v).doubleValue() : text, bound);
            return op.equals("gt") ? cmp > 0 : op.equals("gte") ? cmp >= 0 : op.equals("lt") ? cmp < 0 : cmp <= 0;
        default:
            throw new IllegalArgumentException("unknown filter operator " + op);
        }
    }

    /** Numbers by value, other values by text; null after everything. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * The "keep" selections (topcount or bottomcount of an item's values, ranked by the context
     * measure), then the "order" selections by priority.
     */
    private void select(List<Object[]> rows) {
        List<Comparator<Object[]>> orders = new ArrayList<>();
        List<Integer> priorities = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            for (JsonNode selection : items.get(i).path("selection")) {
                int item = i;
                int by = rankedBy(i, selection);
                if ("keep".equals(selection.path("operation").asText()) && selection.has("topBottom")) {
                    Map<Object, Double> scores = new HashMap<>();
                    rows.forEach(r -> scores.merge(r[item], r[by] instanceof Number ? ((Number) r[by]).doubleValue()
                            : 1, Double::sum));
                    boolean top = !"bottomcount".equals(selection.path("topBottom").path("type").asText());
                    Set<Object> kept = scores.entrySet().stream()
                            .sorted((a, b) -> top ? Double.compare(b.getValue(), a.getValue()) : Double.compare(a.getValue(), b.getValue()))
                            .limit(selection.path("topBottom").path("value").asInt()).map(Map.Entry::getKey)
                            .collect(Collectors.toSet());
                    rows.removeIf(r -> !kept.contains(r[item]));
                } else if ("order".equals(selection.path("operation").asText())) {
                    int key = "value".equals(selection.path("sort").path("by").asText()) ? by : i;
                    Comparator<Object[]> order = (a, b) -> compare(a[key], b[key]);
                    orders.add("desc".equals(selection.path("sort").path("type").asText()) ? order.reversed() : order);
                    priorities.add(selection.path("sort").path("priority").asInt(Integer.MAX_VALUE));
                }
            }
        }
        List<Integer> byPriority = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            byPriority.add(i);
        }
        byPriority.sort(Comparator.comparing(priorities::get));
        rows.sort(byPriority.stream().map(orders::get).reduce((a, b) -> 0, Comparator::thenComparing));
    }

    /** The item whose value ranks item i: its selection's context measure, itself, or the first aggregate. */
    private int rankedBy(int i, JsonNode selection) {
        int context = itemIndex(selection.path("context").path(0).path("itemId").asText(""));
        if (context >= 0 || isValue(i)) {
            return context >= 0 ? context : i;
        }
        for (int j = 0; j < items.size(); j++) {
            if (isValue(j)) {
                return j;
            }
        }
        return i;
    }

    private ObjectNode answer(JsonNode spec, List<Object[]> rows) {
        List<Integer> projected = new ArrayList<>();
        spec.path("projections").forEach(p -> projected.add(itemIndex(p.asText())));
        if (projected.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                projected.add(i);
            }
        }
        ObjectNode answer = DataFolder.JSON.createObjectNode().put("version", "1");
        ArrayNode dataItems = answer.putArray("dataItems");
        List<Map<Object, Integer>> indexes = new ArrayList<>();
        for (int i : projected) {
            if (i < 0) {
                throw new IllegalArgumentException("a projection names no data item");
            }
            ObjectNode dataItem = dataItems.addObject();
            ObjectNode itemClass = dataItem.putObject("itemClass").put("id", items.get(i).path("id").asText());
            itemClass.putArray("h").addObject().put("u", items.get(i).path("itemId").asText()).put("d", table.label(columns[i]));
            dataItem.putArray("items");
            indexes.add(new LinkedHashMap<>());
        }
        ArrayNode data = answer.putArray("data");
        for (Object[] row : rows) {
            ArrayNode pt = data.addObject().putArray("pt");
            for (int p = 0; p < projected.size(); p++) {
                int i = projected.get(p);
                if (isValue(i)) {
                    pt.addObject().set("v", DataFolder.JSON.valueToTree(number(row[i])));
                } else {
                    ArrayNode values = (ArrayNode) dataItems.get(p).get("items");
                    pt.add(indexes.get(p).computeIfAbsent(row[i], v -> {
                        values.addObject().putArray("t").addObject().putPOJO("u", v).putPOJO("d", v);
                        return values.size() - 1;
                    }));
                }
            }
        }
        return answer;
    }

    /** An integral value as a Long, so that readers casting v to Long get one. */
    static Object number(Object v) {
        return v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15
                ? (Object) ((Double) v).longValue() : v;
    }
}
