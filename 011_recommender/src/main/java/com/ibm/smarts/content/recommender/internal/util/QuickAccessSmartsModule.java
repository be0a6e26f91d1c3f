/*
 * Builds in-memory indexes over a SmartsModule's datasets so that lookups of columns, their
 * semantic categories, pairwise statistics, logical groups and hierarchies need not rescan the
 * module. The constructor runs createIndices once. It walks every dataset and creates empty
 * per-category lists, then for each flattened column records identifiers and classifies the column
 * by its ontology concepts. Afterwards it stores the dataset's bivariate statistics and its
 * logical groups and hierarchies. Bivariates must come after the columns, because pairs are
 * resolved through datasetMap. Hierarchies must come after groups, because levels refer to group
 * ids. Every lookup reads the maps filled here, and only the single-argument getColumnIdentifier
 * re-checks the indexed flag.
 */
package com.ibm.smarts.content.recommender.internal.util;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class QuickAccessSmartsModule {

        /**
         * Global lookup from a column's expression id to its identifier. Only columns with a
         * non-empty expression id are entered, and a later dataset's column replaces an earlier
         * one with the same key.
         */
        private Map<String, ColumnIdentifier> idForExpressionMap;
        /**
         * Per dataset id, maps a column's plain id, not its expression id, to its identifier;
         * storeBivariate resolves both pair columns through it.
         */
        private Map<String, Map<String, ColumnIdentifier>> datasetMap;

        private Map<String, DatasetInfo> columnIdToDatasetInfoMap = new HashMap<>();

        /**
         * Per-dataset classification lists filled by addToQuickList. A column enters at most one
         * of the temporal, location, monetary and coordinate lists.
         */
        private Map<String, List<ColumnInfo>> datasetTemporalColumns = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetLocationColumns = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetMonetaryColumns = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetPlainCategoricals = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetNonSpecializedMeasures = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetPureMeasures = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetRowIdentifiers = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetCoordinates = new HashMap<>();

        /**
         * Keyed by expression id across all datasets, so the same expression id in two datasets
         * keeps only the last column seen.
         */
        private Map<String, ColumnInfo> allColumnInfos = new HashMap<>();

        /**
         * Unlike the plain categorical and non-specialized measure lists, these two also take
         * columns that landed in a specialized list.
         */
        private Map<String, List<ColumnInfo>> datasetAllCategoricals = new HashMap<>();
        private Map<String, List<ColumnInfo>> datasetAllMeasures = new HashMap<>();

        private Map<String, Map<String, LogicalGroup>> datasetLogicalGroups = new HashMap<>();

        /**
         * Filled only for logical groups that hold both a planned and an actual member; the
         * reverse map holds the same pairs inverted.
         */
        private Map<String, Map<String, String>> datasetPlannedToActual = new HashMap<>(); //idForExpression -> idForExpression
        private Map<String, Map<String, String>> datasetActualToPlanned = new HashMap<>();

        // datasetId -> columnIdForExpr -> Set<hierarchyNumber>
        private Map<String, Map<String, Set<Integer>>> datasetColumnHierarchies = new HashMap<>();

        /**
         * Concept IRIs that collectConcepts tests by substring. A concept whose IRI contains one
         * of these strings gets that tag, and the categorical IRI is folded into the ENTITY tag.
         */
        final String DATE = "http://www.ibm.com/ontologies/waca/domain/common#Temporal";
        final String LOCATION = "http://www.ibm.com/ontologies/waca/domain/common#Geography";
        final String MONETARY = "http://www.ibm.com/ontologies/waca/domain/common#Monetary";
        final String ENTITY = "http://www.ibm.com/ontologies/waca/domain/common#Entity";
        final String CATEGORY = "http://www.ibm.com/ontologies/waca/application#Categorical";
        final String MEASURE = "http://www.ibm.com/ontologies/waca/domain/common#Measure";
        final String ROW_ID = "http://www.ibm.com/ontologies/waca/domain/common#RowIdentifier";
        final String LATITUDE = "http://www.ibm.com/ontologies/waca/domain/common#Latitude";
        final String LONGITUDE = "http://www.ibm.com/ontologies/waca/domain/common#Longitude";

        /**
         * Maps dataset id to column to partner column to statistics. Each pair is stored under
         * both of its columns, so a lookup works from either side.
         */
        private Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> bivariates = new HashMap<>();
        private final SmartsModule smartsModule;
        /**
         * Set inside a finally block, so it turns true even when indexing throws partway, and
         * maybeCreateIndices will then not retry.
         */
        private boolean indexed;

        public QuickAccessSmartsModule(SmartsModule smartsModule) {
                this.smartsModule = smartsModule;
                maybeCreateIndices();
        }

        public void maybeCreateIndices() {
                if (!indexed) {
                        createIndices();
                }
        }


        private void createIndices() {
                // Only these two maps are rebuilt from scratch. The other maps are filled by put,
                // so on a rebuild the entries for revisited datasets are replaced, while bivariate
                // pairs are written into the existing per-dataset maps.
                this.idForExpressionMap = new HashMap<>();
                this.datasetMap = new HashMap<>();
                // creating map for flattened columns
                try {
                        smartsModule.getDatasets().forEach(d -> {
                                // Every category list exists before any column is classified,
                                // because addToQuickList appends through get and needs the key
                                // present.
                                datasetTemporalColumns.put(d.getId(), new ArrayList<>());
                                datasetLocationColumns.put(d.getId(), new ArrayList<>());
                                datasetMonetaryColumns.put(d.getId(), new ArrayList<>());
                                datasetPlainCategoricals.put(d.getId(), new ArrayList<>());
                                datasetNonSpecializedMeasures.put(d.getId(), new ArrayList<>());
                                datasetPureMeasures.put(d.getId(), new ArrayList<>());
                                datasetAllCategoricals.put(d.getId(), new ArrayList<>());
                                datasetAllMeasures.put(d.getId(), new ArrayList<>());
                                datasetRowIdentifiers.put(d.getId(), new ArrayList<>());
                                datasetCoordinates.put(d.getId(), new ArrayList<>());
                                SmartsModuleUtil.getFlattenedColumns(d).forEach(c -> {
                                        ColumnIdentifier columnIdentifier = new ColumnIdentifier(d, c);

                                        allColumnInfos.put(c.getIdForExpression(), c);
                                        columnIdToDatasetInfoMap.put(columnIdentifier.columnIdForExpression, d);

                                        // A null or empty expression id still goes into
                                        // allColumnInfos, but it is kept out of this lookup.
                                        if (c.getIdForExpression() != null && !c.getIdForExpression().isEmpty()) {
                                                this.idForExpressionMap.put(c.getIdForExpression(), columnIdentifier);
                                        }

                                        addToSpecialized(d, c);
                                        datasetMap.putIfAbsent(d.getId(), new HashMap<>());
                                        datasetMap.get(d.getId()).put(c.getId(), columnIdentifier);
                                });

                                // Runs only after all of this dataset's columns are in datasetMap,
                                // which storeBivariate needs to resolve both column ids.
                                d.getBivariateStatistics().forEach(bi -> storeBivariate(bi, d));

                                recordLogicalGroupsHierarchies(d.getId(), d.getLogicalGroups(), d.getHierarchies());
                        });
                } finally {
                        indexed = true;
                }

        }
        /**
         * Rebuilds unconditionally from the module's current datasets; see createIndices for which
         * maps are replaced and which are refilled.
         */
        public void resetIndices() {
                this.indexed = false;
                createIndices();
        }

        private void addToSpecialized(DatasetInfo d, ColumnInfo c) {
                // Columns without semantic info, or whose distinct count is exactly one, stay out
                // of every category list, though they are still indexed by id.
                if( ( c.getSemanticInfo() == null ) || isMonotone(c)) {
                        return ;
                }
                // Resolves the column's concept ids to registry concepts, whose parent chains
                // collectConcepts then walks.
                List<Concept> concepts = ConceptsRegistry.instance().getConcepts(c.getSemanticInfo().getConcepts().stream().map( ConceptInfo::getConceptID).collect(Collectors.toList()));
                Set<String> taggedConcepts = new HashSet<>();

                collectConcepts(d, c, concepts, taggedConcepts);
                addToQuickList(d, c, taggedConcepts);
        }

        /**
         * A column whose distinct-count statistic is missing is not treated as monotone.
         */
        private boolean isMonotone(ColumnInfo c) {
                Value distinctCount = StatisticsUtil.getStatisticValue(c, StatisticType.DISTINCT_COUNT);
                return ( distinctCount != null && distinctCount.intValue() == 1);
        }

        public ColumnInfo getColumnInfo(String idForExpression) {
                return allColumnInfos.get(idForExpression);
        }

        private boolean isAllUnique(ColumnInfo c) {
                Value distinctCount = StatisticsUtil.getStatisticValue(c, StatisticType.DISTINCT_COUNT);
                Value count = StatisticsUtil.getStatisticValue(c, StatisticType.COUNT);
                return( distinctCount != null && count != null && distinctCount.intValue() == count.intValue() );
        }

        /**
         * Specialized lists are exclusive, with precedence monetary, then temporal, then
         * coordinates, then location. For example, a column tagged MONETARY and MEASURE lands in
         * the monetary list, all measures and pure measures, but not in non-specialized measures.
         */
        private void addToQuickList(DatasetInfo d, ColumnInfo c, Set<String> taggedConcepts) {
                boolean addedToSpecialized = false;
                if( taggedConcepts.contains(MONETARY)) {
                        datasetMonetaryColumns.get(d.getId()).add(c);
                        addedToSpecialized = true;
                } else if ( taggedConcepts.contains(DATE)) {
                        datasetTemporalColumns.get(d.getId()).add(c);
                        addedToSpecialized = true;
                } else if (taggedConcepts.contains(LATITUDE) || taggedConcepts.contains(LONGITUDE)) {
                        datasetCoordinates.get(d.getId()).add(c);
                        addedToSpecialized = true;
                } else if ( taggedConcepts.contains(LOCATION)) { // location has lowest precedence
                        datasetLocationColumns.get(d.getId()).add(c);
                        addedToSpecialized = true;
                }
                // A row-identifier tag blocks the entity and measure branches below, so such a
                // column reaches neither all categoricals nor all measures. It can still reach
                // pure measures.
                if (taggedConcepts.contains(ROW_ID)) {
                        if (!addedToSpecialized) {
                                datasetRowIdentifiers.get(d.getId()).add(c);
                        }
                } else if(taggedConcepts.contains(ENTITY)) {
                        if (!addedToSpecialized) {
                                datasetPlainCategoricals.get(d.getId()).add(c);
                        }
                        if (!taggedConcepts.contains(MEASURE)) {
                                datasetAllCategoricals.get(d.getId()).add(c);
                        } else {
                                datasetAllMeasures.get(d.getId()).add(c);
                        }
                } else if( taggedConcepts.contains(MEASURE)) {
                        if (!addedToSpecialized) {
                                datasetNonSpecializedMeasures.get(d.getId()).add(c);
                        }
                        datasetAllMeasures.get(d.getId()).add(c);
                }
                // Independent of the row-id and specialized checks above.
                if (taggedConcepts.contains(MEASURE) && !taggedConcepts.contains(ENTITY)) {
                        datasetPureMeasures.get(d.getId()).add(c);
                }
        }

        /**
         * Each concept adds at most one tag, the first match in this order, so an IRI containing
         * both the temporal and the measure strings yields only DATE. Parents are then visited
         * recursively, so ancestors add their own tags. For example, a concept with no matching
         * IRI whose parent is the Geography concept yields LOCATION.
         */
        private void collectConcepts(DatasetInfo d, ColumnInfo c, List<Concept> concepts, Set<String> taggedConcepts) {
                for (Concept conceptInfo : concepts) {
                        if (conceptInfo.getIRI().contains(DATE)) {
                                taggedConcepts.add(DATE);
                        } else if (conceptInfo.getIRI().contains(LATITUDE)) {
                                taggedConcepts.add(LATITUDE);
                        } else if (conceptInfo.getIRI().contains(LONGITUDE)) {
                                taggedConcepts.add(LONGITUDE);
                        } else if (conceptInfo.getIRI().contains(LOCATION)) {
                                taggedConcepts.add(LOCATION);
                        } else if (conceptInfo.getIRI().contains(MONETARY)) {
                                taggedConcepts.add(MONETARY);
                        } else if (conceptInfo.getIRI().contains(ROW_ID)) {
                                taggedConcepts.add(ROW_ID);
                        } else if (conceptInfo.getIRI().contains(ENTITY) || conceptInfo.getIRI().contains(CATEGORY)) {
                                taggedConcepts.add(ENTITY);
                        } else if (conceptInfo.getIRI().contains(MEASURE)) {
                                taggedConcepts.add(MEASURE);
                        }
                        if (conceptInfo.getParents() != null && !conceptInfo.getParents().isEmpty()) {
                                collectConcepts(d, c, conceptInfo.getParents(), taggedConcepts);
                        }

                }

        }

        /**
         * Re-runs indexing only when the flag is false. Returns null for an unknown, null or empty
         * expression id.
         */
        public ColumnIdentifier getColumnIdentifier(String idForExpression) {
                maybeCreateIndices();
                return this.idForExpressionMap.get(idForExpression);
        }

        /**
         * Does not check the indexed flag. Returns null when the dataset id or the column id is
         * unknown.
         */
        public ColumnIdentifier getColumnIdentifier(String datasetId, String columnId) {
                Map<String, ColumnIdentifier> columns = this.datasetMap.get(datasetId);
                return columns != null ? columns.get(columnId) : null;
        }


        /**
         * Returns the live map, so changes made by a caller affect later lookups.
         */
        public Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> getAllBivariates() {
                return this.bivariates;
        }

        /**
         * Creates and keeps an empty map for an unknown dataset id, so even read-only queries such
         * as hasBivariates add keys to bivariates.
         */
        public Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>getAllBivariatesByDatasetId(String datasetId) {
                if(this.bivariates.containsKey(datasetId)) {
                        return this.bivariates.get(datasetId);
                } else {
                        this.bivariates.put(datasetId, new HashMap<>());
                        return this.bivariates.get(datasetId);
                }
        }

        /**
         * Returns null when the column takes part in no stored pair.
         */
        public Map<ColumnIdentifier, BivariateStatistics> getBivariates(ColumnIdentifier columnIdentifier) {
                return this.getAllBivariatesByDatasetId(columnIdentifier.datasetId).get(columnIdentifier);
        }

        public boolean hasBivariates(ColumnIdentifier columnIdentifier) {
                return this.getAllBivariatesByDatasetId(columnIdentifier.datasetId).containsKey(columnIdentifier);
        }


        /**
         * For example, a pair with column1 A and column2 B yields bivariates[ds][A][B] and
         * bivariates[ds][B][A], both holding the same object. A later pair for A and B replaces it
         * in both places.
         */
        private void storeBivariate(BivariateStatistics bi, DatasetInfo ds) {
                final Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> bivariatesByDataset = getAllBivariatesByDatasetId(ds.getId());

                ColumnIdentifier columnIdentifier1 = getColumnIdentifier(ds.getId(), bi.getColumn1());
                if (!bivariatesByDataset.containsKey(columnIdentifier1)) {
                        bivariatesByDataset.put(columnIdentifier1, new HashMap<>());
                }
                ColumnIdentifier columnIdentifier2 = getColumnIdentifier(ds.getId(), bi.getColumn2());

                Map<ColumnIdentifier, BivariateStatistics> storedMap = bivariatesByDataset.get(columnIdentifier1);
                storedMap.put(columnIdentifier2, bi);

                if (!bivariatesByDataset.containsKey(columnIdentifier2)) {
                        bivariatesByDataset.put(columnIdentifier2, new HashMap<>());
                }
                Map<ColumnIdentifier, BivariateStatistics> storedMap2 = bivariatesByDataset.get(columnIdentifier2);
                storedMap2.put(columnIdentifier1, bi);

        }

        /**
         * Starts each dataset with fresh maps, then stores every group before reading hierarchies,
         * because levels look their groups up by id.
         */
        private void recordLogicalGroupsHierarchies(String dsId, List<LogicalGroup> logicalGroups, List<Hierarchy> hierarchies){
                this.datasetLogicalGroups.put(dsId, new HashMap<>());
                this.datasetColumnHierarchies.put(dsId, new HashMap<>());
                this.datasetPlannedToActual.put(dsId, new HashMap<>());
                this.datasetActualToPlanned.put(dsId, new HashMap<>());
                for (LogicalGroup logicalGroup : logicalGroups) {
                        storeLogicalGroup(dsId, logicalGroup);
                }

                // The hierarchy number is the position in the dataset's list. For example, with H0
                // using group g1 and H1 using groups g1 and g2, a member of g1 maps to {0, 1} and
                // a member of only g2 maps to {1}.
                for (int ii = 0; ii < hierarchies.size(); ii++) {
                        Hierarchy hierarchy = hierarchies.get(ii);
                        for (Hierarchy.Level level : hierarchy.getLevel()) {
                                LogicalGroup logicalGroup = getLogicalGroup(dsId, level.getGroupId());
                                for (LogicalGroup.Member member : logicalGroup.getMember()) {
                                        storeColumnToHierarchy(dsId, member.getIdForExpression(), ii);
                                }
                        }
                }
        }

        private void storeColumnToHierarchy(String dsId, String columnIdForExpr, int hierarchyNum){
                Set<Integer> hierarchyForColumn = this.datasetColumnHierarchies.get(dsId).get(columnIdForExpr);
                if(hierarchyForColumn == null){
                        hierarchyForColumn = new HashSet<>();
                        this.datasetColumnHierarchies.get(dsId).put(columnIdForExpr, hierarchyForColumn);
                }
                hierarchyForColumn.add(hierarchyNum);
        }

        /**
         * If several members carry the planned (or actual) concept with a non-null expression id,
         * the last one wins. A pair is recorded only when both kinds were found.
         */
        private void storeLogicalGroup(String dsId, LogicalGroup logicalGroup){
                this.datasetLogicalGroups.get(dsId).put(logicalGroup.getId(), logicalGroup);
                String planned = "";
                String actual = "";
                for (LogicalGroup.Member m : logicalGroup.getMember()){
                        String memberConcept = m.getAttribute().getConceptID();
                        if(memberConcept.equals(StdChartConcepts.PLANNED.getId()) && m.getIdForExpression() != null){
                                planned = m.getIdForExpression();
                        }
                        else if(memberConcept.equals(StdChartConcepts.ACTUAL.getId()) && m.getIdForExpression() != null){
                                actual = m.getIdForExpression();
                        }
                }
                if(!planned.isEmpty() && !actual.isEmpty()){
                        this.datasetPlannedToActual.get(dsId).put(planned, actual);
                        this.datasetActualToPlanned.get(dsId).put(actual, planned);
                }
        }

        private LogicalGroup getLogicalGroup(String dsId, String logicalGroupId){
                return this.datasetLogicalGroups.get(dsId).get(logicalGroupId);
        }

        public Map<String, LogicalGroup> getLogicalGroups(String dsId){
                return this.datasetLogicalGroups.get(dsId);
        }

        public Map<String, String> getPlannedToActual(String dsId){
                return this.datasetPlannedToActual.get(dsId);
        }

        public Map<String, String> getActualToPlanned(String dsId){
                return this.datasetActualToPlanned.get(dsId);
        }

        /**
         * Columns in no hierarchy give an empty set; the dataset id must be one seen during
         * indexing.
         */
        public Set<Integer> getHierarchy(String datasetId, String columnIdForExpr){
                return this.datasetColumnHierarchies.get(datasetId).getOrDefault(columnIdForExpr, Collections.emptySet());
        }

        public DatasetInfo getDatasetInfo(String columnIdForExpr) {
                return columnIdToDatasetInfoMap.get(columnIdForExpr);
        }

        /**
         * Returns the live list, or null for an unknown dataset id. The location, monetary,
         * categorical and all-categorical and all-measure getters do the same, while getMeasures,
         * getPureMeasures and getRowIdentifiers return an empty list instead.
         */
        public List<ColumnInfo> getTemporalColumns(String datasetId) {
                return datasetTemporalColumns.get(datasetId);
        }

        public List<ColumnInfo> getLocationColumns(String datasetId) {
                return datasetLocationColumns.get(datasetId);
        }


        public List<ColumnInfo> getMonetaryColumns(String datasetId) {
                return datasetMonetaryColumns.get(datasetId);
        }

        /**
         * Plain categoricals are entity-tagged columns that are in no specialized list and are not
         * row identifiers.
         */
        public List<ColumnInfo> getCategoricals(String datasetId) {
                return datasetPlainCategoricals.get(datasetId);
        }

        /**
         * Measures not claimed by any specialized list; row identifiers and entity-tagged columns
         * are excluded.
         */
        public List<ColumnInfo> getMeasures(String datasetId) {
                return datasetNonSpecializedMeasures.getOrDefault(datasetId, Collections.emptyList());
        }

        public List<ColumnInfo> getPureMeasures(String datasetId){
                return datasetPureMeasures.getOrDefault(datasetId, Collections.emptyList());
        }

        public List<ColumnInfo> getRowIdentifiers(String datasetId){
                return datasetRowIdentifiers.getOrDefault(datasetId, Collections.emptyList());
        }

        public List<ColumnInfo> getAllCategoricals(String datasetId) {
                return datasetAllCategoricals.get(datasetId);
        }

        public List<ColumnInfo> getAllMeasures(String datasetId) {
                return datasetAllMeasures.get(datasetId);
        }

        public SmartsModule getSmartsModule () {
                return smartsModule;
        }


}
