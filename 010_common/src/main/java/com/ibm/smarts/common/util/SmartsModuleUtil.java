package com.ibm.smarts.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.generated.metadata.UseSpecType;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.common.rest.ModuleRestClient;
import com.ibm.smarts.common.rest.SmartsClientManager;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.model.common.util.SmartsModuleBuilder;
import com.ibm.smarts.model.common.util.UniqueNameGenerator;
import com.ibm.smarts.model.common.util.UniqueNameParser;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.SmartsUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for working with modules and smarts modules.
 *
 */
public class SmartsModuleUtil {

    private final static Logger LOGGER = LoggerFactory.getLogger(SmartsModuleUtil.class);
    public static final String MODULE_KEY = "module";
    public static final String JOIN_GRAPH = "join_graph";

    private SmartsModuleUtil() {
    }

    public static DatasetInfo getDatasetInfo(SmartsModule smartsModule, String datasetId) {
        return smartsModule.getDatasets().stream().filter(d -> d.getId().equals(datasetId)).findFirst().orElse(null);
    }

    public static void clearSamples(SmartsModule smartsModule) {
        smartsModule.getDatasets().forEach(d -> com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(d)
                .forEach(c -> c.getSamples().clear()));
    }

    /**
     * The result always contains the target id, even when no module can be found.
     */
    public static Set<String> getJoinedDatasets(RequestContext requestContext, String targetDatasetId,
            SmartsModule smartsModule) {
        Set<String> result = new HashSet<>();
        result.add(targetDatasetId);

        // Use module if it's set in RequestContext as MODULE_KEY
        Module module = getModule(requestContext);
        if (module == null) {
            LOGGER.error("could not find joined datasets, missing data module");
            return result;
        }
        result.addAll(getJoinedDatasets(targetDatasetId, module));
        return result;
    }

    public static Module getModule(RequestContext requestContext) {
        // A module already placed in the context is used as is, and the REST lookup below happens
        // only when none is present.
        Object moduleObj = requestContext.getAttribute(MODULE_KEY);
        // Module has been set in context by the caller?
        if (null != moduleObj) {
            // A value of the wrong type is logged and the method falls through to fetching the
            // module by URI instead of failing.
            try {
                Module module = (Module) moduleObj;
                return module;
            } catch (Exception ex) {
                LOGGER.error("wrong type of module set in request context");
            }
        }

        // Every missing piece below (URI, base URI, client manager factory, client manager, REST
        // client) is logged and ends in a null return, so callers must handle a null module.
        String moduleUri = (String) requestContext.getAttribute("com.ibm.smarts.common.rest.moduleUri");
        if (StringUtils.isEmpty(moduleUri)) {
            LOGGER.error(
                    "could not get Module, missing request context attribute com.ibm.smarts.common.rest.moduleUri");
            return null;
        }

        String baseUri = (String) requestContext.getAttribute("com.ibm.smarts.rest.baseUri");
        if (StringUtils.isEmpty(baseUri)) {
            LOGGER.error(
                    "could not get Module, missing request context attribute com.ibm.smarts.rest.baseUri");
            return null;
        }

        @SuppressWarnings("unchecked")
        ObjectCreator<SmartsClientManager> clientManagerCreator =
                (ObjectCreator<SmartsClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator == null) {
            LOGGER.error("could not get Module, missing request context attribute "
                    + "com.ibm.smarts.rest.clientManager");
            return null;
        }

        SmartsClientManager clientManager = clientManagerCreator.create(requestContext);
        if (clientManager == null) {
            LOGGER.error("could not get Module, missing Smarts client manager");
            return null;
        }
        ModuleRestClient moduleClient = clientManager.getModuleClient(baseUri);
        if (moduleClient == null) {
            LOGGER.error("could not get Module, missing data module REST client");
            return null;
        }

        return moduleClient.getModule(moduleUri);
    }

    public static Set<String> getJoinedDatasets(String targetDatasetId, Module module) {
        return getJoinedDatasets(targetDatasetId, module, false);
    }

    public static Set<String> getJoinedDatasets(String targetDatasetId, Module module, boolean directJoinsOnly) {
        // Package modules have no relationships to walk; every query subject in the namespace
        // named by the part before the first dot counts as joined. For "ns.Sales" that is
        // namespace "ns".
        if (ModuleUtil.isFMPackageModule(module)) {
            String[] parts = targetDatasetId.split("\\.");
            // split always returns at least one element for a non-empty string, so this branch is
            // taken unless the id is empty of content between dots, such as ".".
            if (parts.length > 0)
                return ModuleUtil.getQuerySubjectNamesFromNamespace(parts[0], module);
            else
                return Collections.emptySet();
        }

        Map<String, Set<String>> adjacents = new HashMap<>();
        // first add all datasets as they may be standalone datasets
        module.getQuerySubject().forEach(qs -> {
            adjacents.putIfAbsent(qs.getIdentifier(), new HashSet<>());
            adjacents.get(qs.getIdentifier()).add(qs.getIdentifier());
        });
        // second, establish connections
        module.getRelationship().forEach(relationship -> {
            String leftId = relationship.getLeft().getRef();
            String rightId = relationship.getRight().getRef();
            adjacents.putIfAbsent(leftId, new HashSet<>());
            adjacents.get(leftId).add(rightId);
            adjacents.putIfAbsent(rightId, new HashSet<>());
            adjacents.get(rightId).add(leftId);
        });

        // Maps each package store id to its alias prefixes with a trailing dot, kept both as
        // written and as a single unbraced name part, so a query subject id in either form can be
        // matched to its namespace.
        Map<String, Set<String>> fmPackageAlias = new HashMap<>();
        module.getUseSpec().forEach(u -> {
            if (u.getType().equals(UseSpecType.PACKAGE)) {
                fmPackageAlias.compute(u.getStoreID(), (k, v) -> {
                    if (v == null) {
                        v = new HashSet<>();
                    }
                    // store the alias as given
                    String alias = u.getIdentifier().trim();
                    v.add(alias + ".");
                    // also store it without braces, or as a single name part if it has none
                    if (UniqueNameGenerator.hasOutterBraces(alias)) {
                        alias = UniqueNameParser.parserFirstIdentifier(alias);
                    } else {
                        alias = UniqueNameGenerator.createSingleNamePart(alias);
                    }
                    v.add(alias + ".");

                    return v;
                });
            }
        });

        // Query subjects that share a source and namespace are joined to one another as a full
        // clique; with three such subjects A, B and C, each one gets all three as neighbours.
        if (!fmPackageAlias.isEmpty()) {
            Map<String, Set<String>> qsByNamespace = new HashMap<>();
            module.getQuerySubject().forEach(q -> {
                String key = ModuleUtil.getSourceAndNamespace(q, fmPackageAlias, module);
                qsByNamespace.compute(key, (k, v) -> {
                    if (v == null) {
                        v = new HashSet<>();
                    }
                    v.add(q.getIdentifier());
                    return v;
                });

            });

            qsByNamespace.values().forEach(qsSet -> qsSet.stream().forEach(leftId -> {
                adjacents.putIfAbsent(leftId, new HashSet<>());
                qsSet.forEach(rightId -> {
                    adjacents.get(leftId).add(rightId);
                });
            }));
        }

        Set<String> reachable = new HashSet<>();

        // Null when the target is neither a query subject nor an end of any relationship; the walk
        // below then returns an empty set, while directJoinsOnly returns that null to the caller.
        Set<String> adjacentToTarget = adjacents.get(targetDatasetId);

        // Direct mode returns the live neighbour set from the map, which includes the target
        // itself because every query subject was added as its own neighbour.
        if (directJoinsOnly) {
            return adjacentToTarget;
        }

        if (adjacentToTarget != null) {
            Queue<String> search = new LinkedList<>(adjacentToTarget);
            while (search.peek() != null) {
                String next = search.remove();
                boolean visited = !reachable.add(next);
                if (!visited && adjacents.containsKey(next)) {
                    for (String adjacent : adjacents.get(next)) {
                        search.add(adjacent);
                    }
                }
            }
        }
        return reachable;
    }

    @Deprecated
    public static boolean isJoinedDatasets(RequestContext requestContext,
            Set<String> targetDatasetIds, SmartsModule smartsModule) {
        if ((targetDatasetIds == null) || targetDatasetIds.isEmpty()) {
            return false;
        }

        // all dimensions are joinable
        List<DatasetInfo> datasets =
                smartsModule.getDatasets().stream().filter(ds -> targetDatasetIds.contains(ds.getIdForExpression()))
                        .collect(Collectors.toList());

        if (!datasets.isEmpty()
                && datasets.stream().allMatch(ds -> com.ibm.smarts.schema.util.SmartsModuleUtil.isDimension(ds))) {
            return true;
        }

        // otherwise we check the first dataset in our list
        String anyTargetDataset = targetDatasetIds.iterator().next();
        Set<String> joinedDatasets = getJoinedDatasets(requestContext, anyTargetDataset, smartsModule);
        return joinedDatasets.containsAll(targetDatasetIds);
    }

    public static boolean isJoinedGraph(JoinGraph joinGraph, List<String> columnIds) {
        // Null, empty or blank column ids give false before the join graph is asked at all.
        if ((columnIds == null) || columnIds.isEmpty() || (columnIds.stream().anyMatch(c -> StringUtils.isBlank(c)))) {
            return false;
        }
        try {
            return !getRelatedColumnIds(joinGraph, columnIds).isEmpty();
        } catch (IllegalArgumentException e) {
            LOGGER.error("error getting related columns for: {}", columnIds, e);
            return false;
        }
    }

    @Deprecated
    public static boolean isJoinedDatasets(Set<String> targetDatasetIds, Module module) {
        if ((targetDatasetIds == null) || targetDatasetIds.isEmpty()) {
            return false;
        }

        // all dimensions are joinable
        List<QuerySubject> querySubjects =
                module.getQuerySubject().stream().filter(qs -> targetDatasetIds.contains(qs.getIdForExpression()))
                        .collect(Collectors.toList());

        if (!querySubjects.isEmpty()
                && querySubjects.stream().allMatch(qs -> ModuleUtil.isDimension(qs))) {
            return true;
        }

        // otherwise we check the first dataset in our list
        String anyTargetDataset = targetDatasetIds.iterator().next();
        Set<String> joinedDatasets = getJoinedDatasets(anyTargetDataset, module);
        return joinedDatasets.containsAll(targetDatasetIds);
    }

    /**
     * Get keywords in the uploaded Module.
     * mainly focus on the English POS category. Some of the acronyms used:
     * 
     * <pre><code>
     *      VP          Verb Phrase     
     *      VBD         Verb, past tense  
     *      VBG         Verb, gerund/present participle   
     *      VBN         Verb, past participle
     *      VBP         Verb, sing. present, non-3d 
     *      VBZ         Verb, 3rd person sing. present   
     *      
     *      JJ 	        Adjective                 
     *      JJR 	    Adjective, comparative    
     *      JJS 	    Adjective, superlative    
     *      
     *      RB 	        Adverb                    
     *      RBR 	    Adverb, comparative       
     *      RBS 	    Adverb, superlative       
     *      WRB 	    Wh-adverb 
     *      
     *      NN 	        Noun, singular or mass    
     *      NNS 	    Noun, plural              
     *      NNP         Proper noun, singular     
     *      NNPS        Proper noun, plural       
     *      
     *      
     *      NP          Noun Phrase     
     *      WHNP        Wh-noun Phrase  
     *      CD 	        Cardinal number           

     * </code></pre>
     * 
     * @param dataSets
     *            datasets to collect keywords from
     * @return set of keywords
     */
    public static Set<String> getSmartModuleKeywords(List<DatasetInfo> dataSets) {
        Set<String> keywords = new HashSet<>();
        for (DatasetInfo datasetInfo : dataSets) {
            TextInfo datasetLabel = datasetInfo.getLabel();
            if (datasetLabel != null) {
                collectKeywordsFromLabelPhrases(keywords, datasetLabel.getPhrases());
            }
            collectKeywordsFromSemanticInfo(keywords,
                    com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(datasetInfo));
        }

        return keywords;
    }

    private static void collectKeywordsFromLabelPhrases(Set<String> keywords, List<PhraseInfo> phraseInfoList) {
        // A token becomes a keyword only when its local part-of-speech tag is one of these phrase
        // or word tags, covering nouns, verbs, adjectives, adverbs, wh-words and numbers.
        List<String> keywordPOSAcronym = Arrays
                .asList(new String[] { "NP", "WHNP", "CD", "NN", "NNS", "NNP", "NNPS", "PRP$", "WP", "WP$", "VP", "VB",
                        "VBD", "VBG", "VBN", "VBP", "VBZ", "ADJP", "WHADJP", "JJ", "JJR", "JJS", "ADVP", "WHADVP",
                        "RB", "RBR", "RBS", "WRB" });
        if (phraseInfoList != null) {
            phraseInfoList.forEach(phInfo -> {
                List<TokenInfo> tokenInfoList = phInfo.getTokens();
                Set<String> kw = tokenInfoList.stream().filter(t -> keywordPOSAcronym.contains(t.getPOSlocal()))
                        .map(TokenInfo::getText).collect(Collectors.toSet());
                keywords.addAll(kw);
            });
        }
    }

    // get the dataset identifier from the dataset.column identifier
    // For instance, DATASET.COLUMN
    public static String parseDatasetIdFromIdForExpression(String idForExpression) {
        int idx = idForExpression.lastIndexOf(".");
        if (idx <= 0) {
            return null;
        }
        return idForExpression.substring(0, idx);
    }

    /**
     * shrink wrap a module down to those query subjects related to a given query subject
     * 
     * @param module
     *            full data module
     * @param datasetId
     *            targeted dataset id
     * @return sub module shrink wrapped around target dataset
     */
    public static Module shrinkWrapModule(Module module, String datasetId) {
        // A null module, or a missing or empty dataset id, leaves the module unchanged.
        if (module == null || datasetId == null || datasetId.isEmpty()) {
            return module;
        }
        Set<String> joinedDatasets = getJoinedDatasets(datasetId, module);
        return shrinkWrapModule(module, joinedDatasets);
    }

    /**
     * shrink wrap a module down to those query subjects related to a set of given query subjects
     * 
     * @param module
     *            full data module
     * @param querySubjects
     *            targeted input query subjects
     * @param directJoinsOnly
     *            to turn on/off direct join shrinkwrap option
     * @return sub module shrink wrapped around target query subjects
     */
    public static Module shrinkWrapModuleMultiTableInput(Module module, Set<String> querySubjects,
            boolean directJoinsOnly) {
        if (module == null || querySubjects == null || querySubjects.isEmpty()) {
            return module;
        }

        Set<String> joinedDatasets = new HashSet<>();
        // The union of the join sets of all inputs; with directJoinsOnly an input that is unknown
        // to the module returns null from getJoinedDatasets.
        for (String qsId : querySubjects) {
            Set<String> joined = getJoinedDatasets(qsId, module, directJoinsOnly);
            if (joined != null) {
                joinedDatasets.addAll(joined);
            }
        }
        return shrinkWrapModule(module, joinedDatasets);
    }

    /**
     * Only the query subject list is reduced. Relationships, use specs, calculations and named
     * sets are all carried over in full by initializeShrinkWrappedModule.
     */
    public static Module shrinkWrapModule(Module module, Set<String> joinedDatasets) {
        if (module == null || joinedDatasets == null || joinedDatasets.isEmpty()) {
            return module;
        }

        Module newModule = initializeShrinkWrappedModule(module);

        for (QuerySubject qs : module.getQuerySubject()) {
            if (joinedDatasets.contains(qs.getIdentifier())) {
                newModule.getQuerySubject().add(qs);
            }
        }
        // When no query subject matches, the original module is returned rather than an empty one.
        if (newModule.getQuerySubject().isEmpty()) {
            return module;
        } else {
            return newModule;
        }
    }

    /**
     * The lists are filled from the source module's own elements, so the new module holds the same
     * element objects instead of copies.
     */
    public static Module initializeShrinkWrappedModule(Module module) {
        Module newModule = new Module();
        newModule.setIdentifier(module.getIdentifier());
        newModule.setLabel(module.getLabel());
        newModule.setContainer(module.getContainer());
        newModule.setExpressionLocale(module.getExpressionLocale());
        newModule.setDataRetrievalMode(module.getDataRetrievalMode());
        newModule.getRelationship().addAll(module.getRelationship());
        newModule.getUseSpec().addAll(module.getUseSpec());
        newModule.getCalculation().addAll(module.getCalculation());
        newModule.getNamedSet().addAll(module.getNamedSet());
        return newModule;
    }

    /**
     * A smarts module is done if the analysis state is set to DONE.
     * 
     * @param smartsModule
     *            the smarts module to check
     * @return <code>true</code> if the analysis state is DONE, <code>false</code> otherwise
     */
    public static boolean isDone(SmartsModule smartsModule) {
        if (smartsModule == null) {
            return false;
        }
        // A null state counts as not done.
        return smartsModule.getAnalysisState() != null
                && smartsModule.getAnalysisState().equals(AnalysisStateType.DONE);
    }

    private static void collectKeywordsFromSemanticInfo(Set<String> keywords, List<ColumnInfo> columnInfoList) {
        if (columnInfoList != null) {
            columnInfoList.forEach(colInfo -> {
                TextInfo colLabel = colInfo.getLabel();
                if (colLabel != null) {
                    collectKeywordsFromLabelPhrases(keywords, colLabel.getPhrases());
                }
                SemanticInfo semanticInfo = colInfo.getSemanticInfo();
                if (semanticInfo != null) {
                    List<ConceptInfo> conceptInfoList = semanticInfo.getConcepts();
                    conceptInfoList.forEach(conceptInfo -> {
                        // Only concepts from the common domain ontology are used; within it, the
                        // Entity, Identifier and Measure concepts are skipped as too generic to be
                        // keywords.
                        if (ConceptsUtil.getOntologyId(conceptInfo)
                                .equals("http://www.ibm.com/ontologies/waca/domain/common")) {
                            switch (conceptInfo.getConceptID()) {
                                case "http://www.ibm.com/ontologies/waca/domain/common#Entity":
                                case "http://www.ibm.com/ontologies/waca/domain/common#Identifier":
                                case "http://www.ibm.com/ontologies/waca/domain/common#Measure":
                                    break;
                                default:
                                    keywords.add(ConceptsUtil.getConceptName(conceptInfo));
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Apply filters coming from the data module to the given smart module.
     * 
     * @param smartsModule
     *            the smart module to be filtered.
     * @param module
     *            the data module used as a filter
     */
    public static void filter(SmartsModule smartsModule, Module module) {
        // generate a smart module with the data module as a filter
        SmartsModuleBuilder smBuilder = new SmartsModuleBuilder();
        // The data module is built into a temporary view; whatever survives in that view decides
        // what is kept in smartsModule.
        SmartsModule userView = smBuilder.buildFromModule("", module, Collections.emptySet());

        // remove the datasets
        Set<String> userViewDatasets =
                userView.getDatasets().stream().map(BaseObject::getId).collect(Collectors.toSet());
        // Datasets are removed first, so the per-dataset lookup below always finds a match in the
        // view.
        smartsModule.getDatasets().removeIf(d -> !userViewDatasets.contains(d.getId()));

        smartsModule.getDatasets().forEach(ds -> {
            // select the same dataset from the filter
            DatasetInfo userViewDataset = userView.getDatasets().stream()
                    .filter(v -> v.getId().equals(ds.getId()))
                    .findFirst().orElse(null);
            if (userViewDataset != null) {
                // select the valid identifiers from the filtered dataset
                Set<String> validIds1 = com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(userViewDataset)
                        .stream().map(BaseObject::getIdForExpression).collect(Collectors.toSet());
                filter(ds.getItem(), validIds1);
            }
        });

        if (userView.getCalculations() != null) {
            // select the valid identifiers from the filtered calculations
            Set<String> validIds =
                    com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(userView.getCalculations()).stream()
                            .map(BaseObject::getIdForExpression).collect(Collectors.toSet());
            if (smartsModule.getCalculations() != null) {
                filter(smartsModule.getCalculations().getItem(), validIds);
            }
        } else {
            smartsModule.setCalculations(null);
        }

        if (userView.getNamedSets() != null) {
            // select the valid identifiers from the filtered named sets
            Set<String> validIds = com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(userView.getNamedSets())
                    .stream().map(BaseObject::getIdForExpression).collect(Collectors.toSet());
            if (smartsModule.getNamedSets() != null) {
                filter(smartsModule.getNamedSets().getItem(), validIds);
            }
        } else {
            smartsModule.setNamedSets(null);
        }
    }

    // process a list of ItemTypes and remove columns not present in validIds
    private static void filter(List<ItemType> items, Set<String> validIds) {
        // remove columns found invalid
        items.removeIf(i -> i.getColumn() != null && !validIds.contains(i.getColumn().getIdForExpression()));
        // lookup and clean folders
        items.stream().filter(i -> i.getFolder() != null).forEach(i -> filter(i.getFolder().getItem(), validIds));
    }

    /**
     * get list of related fields from join graph
     */
    public static List<String> getRelatedFieldsFromJoinGraph(RequestContext requestContext,
            String targetFieldId, String moduleId) {

        Optional<JoinGraph> joinGraph = getJoinGraph(requestContext, moduleId);
        if (joinGraph.isPresent()) {
            return getRelatedColumnIds(joinGraph.get(), Arrays.asList(targetFieldId));
        }

        return Collections.emptyList();
    }

    public static Module shrinkWrapModuleColumnInput(RequestContext requestContext, String moduleId, Module module,
            List<String> columnIds) {
        if (module == null || columnIds == null || columnIds.isEmpty()) {
            return module;
        }

        Optional<JoinGraph> joinGraph = getJoinGraph(requestContext, moduleId);
        if (joinGraph.isPresent()) {
            Set<String> joinedDatasets = getJoinGraphDatasets(joinGraph.get(), columnIds);
            module = shrinkWrapModule(module, joinedDatasets);
        }

        return module;
    }

    public static Optional<JoinGraph> getJoinGraph(RequestContext requestContext, String moduleId) {
        // The graph is cached on the request, so later calls in the same request skip the REST
        // fetch.
        JoinGraph jGraph = (JoinGraph) requestContext.getRequestAttribute(JOIN_GRAPH);

        if (jGraph != null) {
            return Optional.of(jGraph);
        }
        Optional<JoinGraph> joinGraph = Optional.empty();

        // no module defined equals no joins
        if (StringUtils.isBlank(moduleId)) {
            return joinGraph;
        }
        String baseUri = (String) requestContext.getAttribute("com.ibm.smarts.rest.baseUri");
        if (StringUtils.isEmpty(baseUri)) {
            LOGGER.error("could not get join graph, missing request context attribute "
                    + "com.ibm.smarts.rest.baseUri");
            return joinGraph;
        }

        @SuppressWarnings("unchecked")
        ObjectCreator<SmartsClientManager> clientManagerCreator =
                (ObjectCreator<SmartsClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator == null) {
            LOGGER.error("could not get join graph, missing request context attribute "
                    + "com.ibm.smarts.rest.clientManager");
            return joinGraph;
        }
        SmartsClientManager clientManager = clientManagerCreator.create(requestContext);
        if (clientManager == null) {
            LOGGER.error("could not get join graph, missing Smarts client manager");
            return joinGraph;
        }

        ModuleRestClient client = clientManager.getModuleClient(baseUri);
        if (client == null) {
            LOGGER.error("could not get join graph, missing module REST client");
            return joinGraph;
        }

        // A failed fetch is logged and not cached, so the next call in the same request tries
        // again.
        try {
            jGraph = client.getModuleJoinGraph(moduleId);
            requestContext.setRequestAttribute(JOIN_GRAPH, jGraph);
            joinGraph = Optional.of(jGraph);
        } catch (Exception e) {
            LOGGER.error("could not parse join graph: {}", e.getMessage());
        }

        return joinGraph;
    }

    /**
     * return dataset ids of related columns found on the join graph
     * 
     * @return dataset ids of related columns
     */
    public static Set<String> getJoinGraphDatasets(JoinGraph joinGraph, List<String> columnIds) {
        // cannot join with a null graph
        if (joinGraph == null) {
            return Collections.emptySet();
        }

        List<String> relatedColumnIds = getRelatedColumnIds(joinGraph, columnIds);
        // Each related column id is reduced to its dataset id; an id without a dot maps to null
        // and can add a null entry to the set.
        Set<String> joinedDatasets = getDatasets(relatedColumnIds);
        LOGGER.info("Joined datasets: " + joinedDatasets);
        return joinedDatasets;
    }

    public static List<String> getRelatedColumnIds(JoinGraph joinGraph, List<String> columnIds) {
        // cannot look for columns with a null graph
        if (joinGraph == null) {
            return Collections.emptyList();
        }

        // Logs the timing of getRelated, since this call can be expensive on large graphs.
        Instant start = Instant.now();
        LOGGER.info("JoinGraph::getRelated called with column ids: " + columnIds);
        List<String> relatedColumnIds = joinGraph.getRelated(columnIds);
        LOGGER.info("JoinGraph::getRelated returns related column ids: " + relatedColumnIds);
        LOGGER.info(String.format("JoinGraph::getRelated takes %s ms", Duration.between(start, Instant.now()).toMillis()));
        return relatedColumnIds;
    }


    /**
     * convert a list of column ids to dataset ids
     * 
     * @param columnIds
     *            dataset.column identifiers
     * @return set of dataset ids
     */
    private static Set<String> getDatasets(List<String> columnIds) {
        return columnIds.stream().map(SmartsModuleUtil::parseDatasetIdFromIdForExpression).collect(Collectors.toSet());
    }

    /**
     * Get tables that are joinable with the given table
     * 
     * @param targetColumnId
     *            The dataset.column identifier for the targeted column
     * @return set of datasets that can be joined
     */
    public static Set<String> getJoinedDatasets(RequestContext requestContext, String moduleId,
            String targetColumnId) {
        Optional<JoinGraph> joinGraph = getJoinGraph(requestContext, moduleId);
        // Without a graph, only the target column's own dataset is returned, or an empty set when
        // the id has no dataset part.
        if (!joinGraph.isPresent()) {
            // set it to a dataset containing the targetColumnId
            return getSetWithColumnDataset(targetColumnId);
        }

        return getJoinedDatasets(joinGraph.get(), targetColumnId);
    }

    /**
     * Get tables that are joinable with the given table based on the input join graph
     * 
     * @param targetColumnId
     *            The dataset.column identifier for the targeted column
     * @return set of datasets that can be joined
     */
    public static Set<String> getJoinedDatasets(JoinGraph joinGraph, String targetColumnId) {
        // The column's own dataset is always included, even when the graph lists no related
        // columns.
        Set<String> joinedDatasets = getSetWithColumnDataset(targetColumnId);
        // no join graph
        if (joinGraph == null) {
            LOGGER.error("No join graph provided.");
            return joinedDatasets;
        }

        Set<String> joinGraphDatasets = getJoinGraphDatasets(joinGraph, Arrays.asList(targetColumnId));
        joinedDatasets.addAll(joinGraphDatasets);

        return joinedDatasets;
    }

    /**
     * The set is mutable because callers add the datasets found on the graph to it.
     */
    private static Set<String> getSetWithColumnDataset(String targetColumnId) {
        String targetDatasetId = parseDatasetIdFromIdForExpression(targetColumnId);
        return targetDatasetId != null ? new HashSet<>(Collections.singletonList(targetDatasetId)) : new HashSet<>();
    }

    /**
     * shrinks a copy of the smartsModule down to the datasets whose ids are given
     * 
     * @param smartsModule
     *            full smartsModule
     * @param tags
     *            ids of the datasets to keep
     * @return shrunk down copy of the smartsModule
     */

    public static SmartsModule shrinkSmartsModule(SmartsModule smartsModule, List<String> tags) throws CloneNotSupportedException {
        // Only the clone is reduced; the state is recalculated from the shrunk copy.
        SmartsModule result = (SmartsModule) smartsModule.clone();

        Set<String> datasetName = new HashSet<>(tags);
        result.getDatasets().removeIf(datasetInfo -> !datasetName.contains(datasetInfo.getId()));
        result.setAnalysisState(SmartsUtil.calculateState(result));
        return result;
    }

    public static Map<String, Set<String>> getJoinableColumns(RequestContext requestContext, String effectiveModuleId,
            List<String> requestedColumnIds) {
        // A blank module id skips the graph lookup and yields an empty map.
        Optional<JoinGraph> joinGraphOptional =
                StringUtils.isBlank(effectiveModuleId) ? Optional.empty() : getJoinGraph(requestContext, effectiveModuleId);

        if (joinGraphOptional.isPresent()) {
            JoinGraph joinGraph = joinGraphOptional.get();
            return getJoinableColumns(joinGraph, requestedColumnIds);

        }else{
           return Collections.emptyMap();
        }

    }

    public static Map<String, Set<String>> getJoinableColumns(JoinGraph joinGraph, List<String> requestedColumnIds) {
        Map<String, Set<String>> joinableColumnIds = new HashMap<>();
        // Each column is queried on its own, so each entry shows only what joins with that column.
        // A duplicate id in the list is queried again and overwrites its own entry.
        for (String columnId : requestedColumnIds) {
            List<String> columnIds = new ArrayList<>();
            columnIds.add(columnId);
            List<String> relatedColumnIds = getRelatedColumnIds(joinGraph, columnIds);
            joinableColumnIds.put(columnId, relatedColumnIds.stream().collect(Collectors.toSet()));
        }
        return joinableColumnIds;
    }

    /**
     * creates SmartsModuleOptions object with bivariates set to true
     * 
     * @return SmartsModuleOptions object
     */
    public static SmartsModuleOptions createSmartsModuleOptionsWithBivariates() {
        return new SmartsModuleOptions.SmartsModuleOptionsBuilder()
                .addBivariates(true).build();
    }
}
