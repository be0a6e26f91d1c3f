// Stand-in for the host server: its modules, read from the data folder (<moduleId>.json in the Module
// JSON form beside <moduleId>.csv, whose header row names the query items by idForExpression), with the
// versions saved over them kept in memory.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * The modules of the data folder. A module saved with PUT replaces the file's version for the
 * host's lifetime; its rows stay those of the CSV file.
 */
class DataFolder {

    static final ObjectMapper JSON = new ObjectMapper();

    private final File folder;
    private final Map<String, ObjectNode> saved = new ConcurrentHashMap<>();
    private final Map<String, Table> tables = new ConcurrentHashMap<>();

    DataFolder(File folder) {
        this.folder = folder;
    }

    /** The module ids: the names of the folder's JSON files. */
    List<String> ids() {
        String[] names = folder.list((dir, name) -> name.endsWith(".json"));
        List<String> ids = new ArrayList<>();
        for (String name : names == null ? new String[0] : names) {
            ids.add(name.substring(0, name.length() - ".json".length()));
        }
        ids.sort(null);
        return ids;
    }

    /** The module's current JSON, or null when the folder has no such module. */
    ObjectNode module(String id) throws IOException {
        ObjectNode module = saved.get(id);
        File file = new File(folder, id + ".json");
        if (module == null && !id.contains("/") && file.isFile()) {
            module = (ObjectNode) JSON.readTree(file);
        }
        return module;
    }

    /** Keeps a new version of an existing module; false when there is no such module. */
    boolean save(String id, ObjectNode module) throws IOException {
        if (module(id) == null) {
            return false;
        }
        saved.put(id, module);
        tables.remove(id);
        return true;
    }

    /** The module's rows with its query items, or null when the folder has no such module. */
    Table table(String id) throws IOException {
        Table table = tables.get(id);
        ObjectNode module = module(id);
        if (table == null && module != null) {
            table = new Table(module, new File(folder, id + ".csv"));
            tables.put(id, table);
        }
        return table;
    }

    /** A module's query items (by idForExpression) and the CSV rows. */
    static final class Table {
        final String label;
        final List<String> columns = new ArrayList<>();
        final List<ObjectNode> items = new ArrayList<>();
        final List<String> tables = new ArrayList<>();
        /** Every query item of the module (by idForExpression) with its query subject's identifier. */
        final Map<String, String> tableOf = new LinkedHashMap<>();
        final boolean[] numeric;
        final boolean[] integral;
        /** One array per CSV row: String, Long or Double cells, null where the cell is empty. */
        final List<Object[]> rows = new ArrayList<>();

        Table(ObjectNode module, File csv) throws IOException {
            label = module.path("label").asText(module.path("identifier").asText());
            Map<String, ObjectNode> byId = new LinkedHashMap<>();
            for (JsonNode qs : module.path("querySubject")) {
                collect(qs.path("identifier").asText(), qs.path("queryItem"), qs.path("item"), byId, tableOf);
            }
            List<CSVRecord> records = new ArrayList<>();
            if (csv.isFile()) {
                try (Reader in = Files.newBufferedReader(csv.toPath(), StandardCharsets.UTF_8)) {
                    CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(in);
                    columns.addAll(parser.getHeaderNames());
                    parser.forEach(records::add);
                }
            }
            numeric = new boolean[columns.size()];
            integral = new boolean[columns.size()];
            for (int c = 0; c < columns.size(); c++) {
                String id = columns.get(c);
                ObjectNode item = byId.getOrDefault(id, JSON.createObjectNode().put("idForExpression", id));
                items.add(item);
                tables.add(tableOf.getOrDefault(id, id.contains(".") ? id.substring(0, id.indexOf('.')) : ""));
                String type = item.path("datatype").asText("").toUpperCase();
                final int col = c;
                integral[c] = type.contains("INT");
                numeric[c] = integral[c] || type.matches(".*(DECIMAL|NUMERIC|DOUBLE|FLOAT|REAL).*")
                        || type.isEmpty() && !records.isEmpty() && records.stream().allMatch(r -> isNumber(r.get(col)));
            }
            for (CSVRecord r : records) {
                Object[] row = new Object[columns.size()];
                for (int c = 0; c < row.length && c < r.size(); c++) {
                    String cell = r.get(c).trim();
                    row[c] = cell.isEmpty() ? null : !numeric[c] ? cell : !isNumber(cell) ? null
                            : integral[c] ? (Object) (long) Double.parseDouble(cell) : (Object) Double.parseDouble(cell);
                }
                rows.add(row);
            }
        }

        private static void collect(String qs, JsonNode queryItems, JsonNode items, Map<String, ObjectNode> byId,
                Map<String, String> tableOf) {
            for (JsonNode qi : queryItems) {
                String id = qi.path("idForExpression").asText(qs + "." + qi.path("identifier").asText());
                byId.put(id, (ObjectNode) qi);
                tableOf.put(id, qs);
            }
            for (JsonNode item : items) {
                if (item.has("queryItem")) {
                    collect(qs, JSON.createArrayNode().add(item.get("queryItem")), JSON.createArrayNode(), byId, tableOf);
                }
                collect(qs, JSON.createArrayNode(), item.path("folder").path("item"), byId, tableOf);
            }
        }

        static boolean isNumber(String s) {
            try {
                Double.parseDouble(s.trim());
                return true;
            } catch (NumberFormatException e) {
                return s.trim().isEmpty();
            }
        }

        /**
         * The column of an item id: the column of that idForExpression, else the first one with the
         * same last segment (an id given without its query subject); -1 when none.
         */
        int column(String itemId) {
            int c = columns.indexOf(itemId);
            String last = itemId.substring(itemId.lastIndexOf('.') + 1);
            for (int i = 0; c < 0 && i < columns.size(); i++) {
                String id = columns.get(i);
                c = id.substring(id.lastIndexOf('.') + 1).equals(last) ? i : -1;
            }
            return c;
        }

        String label(int c) {
            return items.get(c).path("label").asText(identifier(c));
        }

        String identifier(int c) {
            String id = columns.get(c);
            return items.get(c).path("identifier").asText(id.substring(id.lastIndexOf('.') + 1));
        }

        boolean isIdentifier(int c) {
            return "identifier".equals(items.get(c).path("usage").asText());
        }

        /** The distinct non-empty values of a column, sorted. */
        List<Object> categories(int c, List<Object[]> someRows) {
            return Arrays.asList(someRows.stream().map(r -> r[c]).filter(v -> v != null).distinct()
                    .sorted(DataQuery::compare).toArray());
        }
    }

    /** An array node of strings. */
    static ArrayNode strings(List<?> values) {
        ArrayNode array = JSON.createArrayNode();
        values.forEach(v -> array.add(String.valueOf(v)));
        return array;
    }
}
