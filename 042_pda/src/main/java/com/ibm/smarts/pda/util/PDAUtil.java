/*
 * Static helpers over dataset metadata, relationship metadata and query rows. They find the date
 * columns of a dataset, falling back to the datasets reached through many-to-one joins, and pick
 * the date column with the largest count. They also find the one side of a relationship for a
 * column, test a recommended field's semantic concepts, index bivariate statistics by column pair,
 * turn rows into a nested name/children tree, and load properties from the classpath. The date
 * lookups chain: getDateInfluencer calls the ID-based getDateColumns, which resolves the dataset
 * and hands it to the join-aware overload, which uses the concept filter and getDims.
 */
package com.ibm.smarts.pda.util;

import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityEnum;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.Relationship;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnInfoUtil;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class PDAUtil {

    /**
     * Concept ID that marks a column as a date; getDateColumns matches it exactly, while isDate
     * keeps its own copy of the same string.
     */
    private  static String dateConcept="http://www.ibm.com/ontologies/waca/domain/common#Date";

    /**
     * The join graph returns the columns reachable n-to-1 from the given ones, and only the
     * distinct prefixes before the last dot are kept, so a.x and a.y both yield a; these prefixes
     * are later matched as dataset IDs. Each ID must contain a dot, since lastIndexOf returns -1
     * otherwise and substring throws.
     */
    public static Set<String> getDims(List<String> columnIdForExpressions, JoinGraph joinGraph) {
        List<String> dims = joinGraph.getRelatedNto1(columnIdForExpressions);
        return dims.stream().collect(Collectors.groupingBy(idForExpression -> idForExpression.substring(0, idForExpression.lastIndexOf(".")))).keySet();
    }

    /**
     * Date columns whose count is null are dropped and the rest are ranked by count, highest
     * first, so counts 10 and 40 pick the column with 40; null is returned when no column remains.
     * On equal counts the earlier column wins, because sorting an ordered stream is stable.
     */
    public static ColumnInfo getDateInfluencer(String datasetID, SmartsModule smartsModule, JoinGraph joinGraph) {
        List<ColumnInfo> dates = getDateColumns(datasetID, smartsModule, joinGraph);

        Optional<ImmutablePair<ColumnInfo, Long>> closetDateColumn = dates.stream().map(d ->
                new ImmutablePair<>(
                        d,
                        ColumnInfoUtil.getCount(d)
                )
        ).filter(p -> p.getRight() != null)
                .sorted(Comparator.comparingLong((ImmutablePair<ColumnInfo, Long> p) -> p.getRight()).reversed())
                .findFirst();
        if (closetDateColumn.isPresent()) {
            return closetDateColumn.get().getLeft();
        }
        return null;
    }

    /**
     * The dataset is resolved by exact ID; an unknown ID gives an empty list without consulting
     * the join graph.
     */
    public static List<ColumnInfo> getDateColumns(String datasetID, SmartsModule smartsModule, JoinGraph joinGraph) {
        Optional<DatasetInfo> datasetInfo = smartsModule.getDatasets().stream()
                .filter(ds -> ds.getId().equals(datasetID)).findFirst();

        if (!datasetInfo.isPresent()) return Collections.emptyList();
        return getDateColumns(datasetInfo, smartsModule, joinGraph);
    }



    /**
     * The dataset's own date columns take precedence, and dimension datasets are searched only
     * when it has none. Every flattened column's expression ID goes to getDims, and each returned
     * prefix is looked up among the module's datasets; a prefix with no matching dataset adds
     * nothing, because the single-argument overload returns an empty list for an absent Optional.
     */
    public static List<ColumnInfo> getDateColumns(Optional<DatasetInfo> datasetInfo, SmartsModule smartsModule, JoinGraph joinGraph) {

        List<ColumnInfo> dates = getDateColumns(datasetInfo);
        if (!dates.isEmpty()) return dates;
        if (datasetInfo.isPresent()) {
            Set<String> dims = getDims(SmartsModuleUtil.getFlattenedColumns(datasetInfo.get())
                    .stream()
                    .map(ColumnInfo::getIdForExpression)
                    .collect(Collectors.toList()), joinGraph);
            return dims.stream()
                    .flatMap(dim -> getDateColumns(smartsModule.getDatasets().stream()
                            .filter(ds -> ds.getId().equals(dim)).findFirst()).stream())
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Keeps the flattened columns whose semantic concepts include the date concept; an absent
     * dataset yields an empty list.
     */
    public static List<ColumnInfo> getDateColumns(Optional<DatasetInfo> datasetInfo) {
        if (!datasetInfo.isPresent())
            return Collections.emptyList();
        return SmartsModuleUtil.getFlattenedColumns(datasetInfo.get())
                .stream().filter(c ->
                        c.getSemanticInfo().getConcepts()
                                .stream().map(ConceptInfo::getConceptID)
                                .anyMatch(cid -> cid.equals(dateConcept))).collect(Collectors.toList());
    }

    /**
     * The first column whose count equals its distinct count, meaning its values are unique, is
     * taken as the key. Columns without a count are skipped.
     */
    public static Optional<ColumnInfo> getDimKey(DatasetInfo ds) {
       // A null distinct count never matches, since equals on the non-null count returns false for
       // null.
       return SmartsModuleUtil.getFlattenedColumns(ds).stream()
                .filter(c -> ColumnInfoUtil.getCount(c) != null && ColumnInfoUtil.getCount(c).equals(ColumnInfoUtil.getDistinctCount(c)))
                .findFirst();
    }

    public static Optional<Pair<String, String>> getPrimaryKey(String tableId, String columnId, Module module) {
        // Each relationship is tried in module order and the first non-null result wins. The
        // nonNull filter is required because findFirst throws when the element it selects is null.
        return module.getRelationship().stream()
                .map(r -> getPrimaryKey(r, tableId, columnId))
                .filter(Objects::nonNull)
                .findFirst();
    }

    public static Pair<String, String> getPrimaryKey(Relationship relationship, String tableId, String columnId) {
        CardinalityType manySide;
        Set<String> manyRefs;
        CardinalityType oneSide;
        Set<String> oneRefs;
        // The left side is checked first, so when both sides have a maximum cardinality of many
        // the left is treated as the many side; when neither does, the relationship is skipped by
        // returning null.
        if (relationship.getLeft().getMaxcard().equals(CardinalityEnum.MANY)) {
            manySide = relationship.getLeft();
            manyRefs = relationship.getLink().stream().map(l -> l.getLeftRef()).collect(Collectors.toSet());
            oneSide = relationship.getRight();
            oneRefs = relationship.getLink().stream().map(l -> l.getRightRef()).collect(Collectors.toSet());
        } else if (relationship.getRight().getMaxcard().equals(CardinalityEnum.MANY)) {
            manySide = relationship.getRight();
            manyRefs = relationship.getLink().stream().map(l -> l.getRightRef()).collect(Collectors.toSet());
            oneSide = relationship.getLeft();
            oneRefs = relationship.getLink().stream().map(l -> l.getLeftRef()).collect(Collectors.toSet());
        } else return null;


        // Matches only when the given table is the many side and the column is one of its link
        // refs. The result pairs the one-side table with the lowest of the one-side refs in string
        // order, so refs {b_id, a_id} give a_id, whichever link holds columnId.
        if (manySide.getRef().equals(tableId)
                && manyRefs.contains(columnId)) {
            return new ImmutablePair<>(oneSide.getRef(), oneRefs.stream().sorted().findFirst().get());
        }
        return null;
    }

    /**
     * True when any column, in any dataset, with the record's expression ID has the identifier or
     * caption concept; a match in one dataset is enough, and no column with that ID gives false.
     */
    public static boolean isIDCaption(FieldRecommendationRecord rec, SmartsModule smartsModule) {
        String id = "http://www.ibm.com/ontologies/waca/domain/common#Identifier";
        String name = "http://www.ibm.com/ontologies/waca/domain/common#Caption";
        return smartsModule.getDatasets().stream()

                .flatMap(ds -> SmartsModuleUtil.getFlattenedColumns(ds).stream())
                .filter(c -> c.getIdForExpression().equals(rec.getFieldIDForExpression()))
                .anyMatch(c -> c.getSemanticInfo().getConcepts().stream()
                        .map(ConceptInfo::getConceptID)
                        .anyMatch(cpt-> cpt.equals(id) || cpt.equals(name)));
    }

    /**
     * Same scan as isIDCaption, testing only the date concept.
     */
    public static boolean isDate(FieldRecommendationRecord rec, SmartsModule smartsModule) {
        String id = "http://www.ibm.com/ontologies/waca/domain/common#Date";
        return smartsModule.getDatasets().stream()

                .flatMap(ds -> SmartsModuleUtil.getFlattenedColumns(ds).stream())
                .filter(c -> c.getIdForExpression().equals(rec.getFieldIDForExpression()))
                .anyMatch(c -> c.getSemanticInfo().getConcepts().stream()
                        .map(ConceptInfo::getConceptID)
                        .anyMatch(cpt-> cpt.equals(id)));
    }

    /**
     * Same scan, true when a matching column has the latitude or the longitude concept.
     */
    public static boolean isLatitudeLongitude(FieldRecommendationRecord rec, SmartsModule smartsModule) {
        String latitude = "http://www.ibm.com/ontologies/waca/domain/common#Latitude";
        String longitude = "http://www.ibm.com/ontologies/waca/domain/common#Longitude";
        return smartsModule.getDatasets().stream()

                .flatMap(ds -> SmartsModuleUtil.getFlattenedColumns(ds).stream())
                .filter(c -> c.getIdForExpression().equals(rec.getFieldIDForExpression()))
                .anyMatch(c -> c.getSemanticInfo().getConcepts().stream()
                        .map(ConceptInfo::getConceptID)
                        .anyMatch(cpt -> cpt.equals(latitude)
                                        || cpt.equals(longitude)
                                )
                );
    }

    /**
     * Keys each statistic by a pair built from column1 then column2, in a map pre-sized to the
     * list length.
     */
    public static Map<com.ibm.smarts.ontology.util.Pair<String, String>, BivariateStatistics> toMap(List<BivariateStatistics> bv) {
        Map<com.ibm.smarts.ontology.util.Pair<String, String>, BivariateStatistics> retVal = new HashMap<com.ibm.smarts.ontology.util.Pair<String, String>, BivariateStatistics>(bv.size());
        bv.forEach(bvValue -> {
            retVal.put(new com.ibm.smarts.ontology.util.Pair<>(bvValue.getColumn1(), bvValue.getColumn2()), bvValue);
        });
        return retVal;
    }

    /**
     * Each entry of cols is one tree level, and a node opens whenever a row's value at a level
     * differs from the previous row's. Leaves carry the row's Diff parsed as a double. Rows must
     * be grouped by cols for equal values to merge. For cols [region, city], rows (E,A), (E,B),
     * (W,A) give root → E → {A, B} and root → W → A.
     */
    public static JSONObject stratify(JSONArray data, String[] cols, boolean sorted) {

        if (!sorted) {
            // Rows are compared column by column, in the order of cols. Sorting changes the
            // caller's array in place.
            data.sort((a, b) -> Stream.of(cols)
                    .mapToInt(c -> ((JSONObject) a).get(c).toString().compareTo(((JSONObject) b).get(c).toString()))
                    .filter(x -> x != 0).findFirst().orElse(0));
        }

        // Value last seen at each level on the current branch; a null entry forces a new node
        // there.
        String[] currentColValues = new String[cols.length];
        JSONObject root = new JSONObject();
        JSONArray children = new JSONArray();
        root.put("name", "root");
        root.put("children", children);
        for (int i = 0; i < data.size(); i++) {
            JSONObject parent = root;
            JSONObject r = (JSONObject) data.get(i);
            for (int level = 0; level < cols.length; level++) {
                String col = cols[level];
                // Values are cast to String, and a null value fails on equals.
                String name = (String) r.get(col);
                if (!name.equals(currentColValues[level])) {
                    currentColValues[level] = name;
                    JSONObject currentLevel = new JSONObject();

                    currentLevel.put("name", name);
                    // The deepest level becomes a leaf with a value and no children list.
                    if (level == cols.length - 1) {
                        Double diff = Double.parseDouble(r.get("Diff").toString());
                        currentLevel.put("value", diff);
                    } else {
                        currentLevel.put("children", new JSONArray());
                        // Opening a node clears every deeper level, so a repeated value under a
                        // new parent still gets its own node, such as city A under W after A under
                        // E.
                        for (int j = level + 1; j < cols.length; j++) {
                            currentColValues[j] = null;
                        }
                    }
                    ((JSONArray) parent.get("children")).add(currentLevel);
                    parent = currentLevel;
                } else {
                    // Same value as the previous row, so descend into the last child added at this
                    // level. A row equal to the previous one in every column creates nothing, and
                    // its Diff is not recorded.
                    JSONArray currentChildren = (JSONArray) parent.get("children");
                    parent = (JSONObject) currentChildren.get(currentChildren.size() - 1);
                }
            }
        }
        return root;
    }

    /**
     * Throws IOException when neither lookup finds the resource; the stream is closed quietly on
     * every path, including a failed load.
     */
    public static Properties loadProperties(String path) throws IOException {
        InputStream in = null;
        try {
            in = loadFromClasspath(path);
            if (in == null) {
                throw new IOException(String.format("%s is missing.", path));
            }
            Properties props = new Properties();
            props.load(in);
            return props;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The class-relative lookup resolves a path without a leading slash against this package; the
     * system class loader is tried next, and null is returned when both miss.
     */
    public static InputStream loadFromClasspath(String path) {
        InputStream in = PDAUtil.class.getResourceAsStream(path);
        if (in == null) {
            in = ClassLoader.getSystemResourceAsStream(path);
        }
        return in;
    }
}
