/*
 * Recommends chart types for sets of data columns, binds columns to chart slots, and records user
 * feedback that later affects ranking. The constructor loads a label map, a gzip-compressed
 * classifier model, chart descriptors from standard, extension and external sources, and
 * compatibility and ranking tables, then builds a fixed chain of post-processing stages. A
 * recommend call turns column ids into data groups of combinations and extracts feature sets for
 * each combination. Internal charts are scored through the classifier and that chain, external
 * charts through their own descriptors, and both are reranked by the preference recommender and
 * merged per combination. Bind resolves column ids to column objects, may switch to a chart
 * compatible with the original one, and collects binding results from internal and external
 * descriptors sorted by binding score. The descriptor maps, rankings and threshold map filled at
 * construction are read by every later call.
 */
package com.ibm.smarts.visualization.recommender.internal;

import static java.util.Comparator.comparing;
import static java.util.Comparator.comparingDouble;
import static java.util.stream.Collectors.groupingBy;

import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.combinations.generator.api.CombinationGeneratorFactory;
import com.ibm.smarts.combinations.generator.api.FilterFactory;
import com.ibm.smarts.combinations.generator.api.ICombinationGenerator;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.api.IDataGroup;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.combinations.generator.internal.DataColumn;
import com.ibm.smarts.combinations.generator.util.GeneratorUtils;
import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.Classifiers;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;
import com.ibm.smarts.model.common.util.ModuleDataTypeUtil;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.recommenders.core.utils.ChartDescriptorLoader;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBaseChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IChartElementTypesProvider;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.ChartDescriptorLoaderException;
import com.ibm.smarts.visualization.recommender.exceptions.ImpossibleBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidChartDescriptor;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.exceptions.LearningException;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.exceptions.UnknownChartException;
import com.ibm.smarts.visualization.recommender.exceptions.VisRecommenderWrapperException;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementType;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementTypes;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.AutoGroupingAllMeasure;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.ConvertCategoryAdapter;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.DualColumnsAdaptor;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.FilterApplicator;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.TopBottomFilterApplicator;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.TopBottomFilterCategoryHighDomain;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.TwinCategoryAdapter;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.TwoCategoryAdapter;
import com.ibm.smarts.visualization.recommender.internal.learning.BindingFeaturesMatch;
import com.ibm.smarts.visualization.recommender.internal.learning.ChartPreferenceContext;
import com.ibm.smarts.visualization.recommender.internal.learning.LearningUtils;
import com.ibm.smarts.visualization.recommender.internal.learning.PreferenceRecommender;
import com.ibm.smarts.visualization.recommender.internal.learning.SpecAnalyserAdapter;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureBinding;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelFeaturesBinder;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartBinder;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartConceptScoreAdjuster;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartDecomposer;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartHeatmapScoreAdjuster;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartRanker;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartScoreFilter;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ChartValidator;
import com.ibm.smarts.visualization.recommender.internal.pipeline.NoneAggregationFilter;
import com.ibm.smarts.visualization.recommender.internal.pipeline.PredictChartFilter;
import com.ibm.smarts.visualization.recommender.internal.pipeline.ScatterBubbleChartFilter;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.EXTRA_BEHAVIOR;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VisualizationRecommender implements IVisualizationRecommender {

	/**
	 * Directory suffixes appended to the configured extension and external chart paths;
	 * CHART_SPEC_DIR is also the location of the standard chart descriptors.
	 */
	public static final String CHART_SPEC_DIR = "/specs";
	public static final String CHART_TYPES_DIR = "/types";
	public static final String CHART_LIB_DIR = "/lib";
	/**
	 * Classpath resources read once by the constructor: the compatibility, binding-compatibility
	 * and ranking tables, the gzip classifier model and the label map.
	 */
	public static final String CHART_COMPATIBILITY_FILE = "/configurations/ChartCompatibility.json";
	public static final String CHART_COLUMNS_COMPATIBILITY_FILE = "/configurations/CompatibleChartsForBindingSets.json";
	public static final String CHART_RANKING_FILE = "/configurations/ChartRanking.json";
	public static final String EXTERNAL_CHART_RANKING_FILE = "/configurations/ExternalChartRanking.json";
	public static final String CONFIG_ROOT = "/configurations/";
	public static final String ML_MODEL_FILE = "/configurations/ml_model";
	public static final String LABEL_MAP_FILE = "/configurations/labelMappings.json";
	public static final String STD_EXTERNAL_CHARTS_PATH = "/external_charts";

	/**
	 * Used when the caller's max charts per column combination is zero or negative; that value
	 * caps the classifier's label list per binding and also limits the merged list per
	 * combination.
	 */
	public static final int DEFAULT_NUMBER_OF_RECOMMENDATIONS = 20;
	/**
	 * SLF4J message pattern; the logged cause fills the placeholder.
	 */
	private static final String UNEXPECTED_EXCEPTION = "Unexpected exception {}";
	/**
	 * Behavior list used for bind-time feature extraction; the constructor adds NONE, which falls
	 * to the default branch of the adapter switch in extractFeatures and so adds no adapter.
	 */
	private static final ArrayList<EXTRA_BEHAVIOR> noBehaviors = new ArrayList<EXTRA_BEHAVIOR>();

	/**
	 * Synthetic slot column ids; when bindings to an incompatible original chart are discarded,
	 * these are dropped instead of being moved to the unbound list.
	 */
	private static final List<String> MULTI_MEASURE_IDS = Arrays.asList("_multiMeasuresValue", "_multiMeasuresSeries");
	public static final int DEFAULT_TOP_BOTTOM_DOMAIN_SIZE = 10;
	private static final String KPI = "KPI";

	/**
	 * Feature quantity and concept confidence thresholds read from the configuration; the same map
	 * is passed to feature extraction, descriptor binding and the preference recommender.
	 */
	private Map<BindingParams, Double> bindingParams = new EnumMap<>(BindingParams.class);
	/**
	 * The constructor first sets this from the configured classifier type; readClassifierModel
	 * then replaces it with the deserialized model.
	 */
	private IClassifier classifier;
	private final Properties config;
	private Classifiers classifiersFactory;

	/**
	 * Chain of stages over a stream of recommendations paired with the request parameters;
	 * buildPipeline builds it once and makeChartCombinationMap applies it to each feature binding.
	 */
	private Function<Pair<Stream<RecommendedVisualization>, VisualizationParameters>, Pair<Stream<RecommendedVisualization>, VisualizationParameters>> pipeline;
	/**
	 * Chart name to model descriptors; several descriptors may share one name, and a later load
	 * replaces an earlier list for the same name.
	 */
	private Map<String, List<ModelChartDescriptor>> modelChartDescMap = new HashMap<>();
	/**
	 * High-level descriptors derived from modelChartDescMap and keyed by name; used for binding,
	 * learning, exclusions and the supported chart names.
	 */
	private Map<String, List<IChartDescriptor>> chartDescMap = new HashMap<>();
	/**
	 * External descriptors grouped by name; unlike the internal maps, a later descriptor with the
	 * same name is appended to the list rather than replacing it.
	 */
	private Map<String, List<IExternalChartDescriptor>> externalChartDescMap = new HashMap<>();

	private static final Logger LOGGER = LoggerFactory.getLogger(VisualizationRecommender.class);

	/**
	 * Registry holding every loaded external descriptor; recommendation and learning iterate it
	 * directly, while bind looks charts up through externalChartDescMap.
	 */
	private ChartDescriptorRegistery<IExternalChartDescriptor> externalchartDescriptors = new ChartDescriptorRegistery<>();

	/**
	 * Label mapping parsed from LABEL_MAP_FILE and passed to the ChartDecomposer stage.
	 */
	private LabelChartsMapper mapper;

	/**
	 * Combination generator built from the configured spec file; it produces data groups and
	 * resolves column ids to column objects and to valid hierarchies.
	 */
	private ICombinationGenerator gen;
	/**
	 * Maps a chart name to the names of other charts that bind also tries.
	 */
	private ChartCompatabilityMapper chartCompatibility;
	/**
	 * Tells bind whether a chart may replace the original chart while keeping its bindings.
	 */
	private CompatibleChartsForBindingSets compatibleChartsForBinding;
	/**
	 * Ranks applied to internal charts by the last pipeline stage; the external table is applied
	 * in makeExternalRecommendations.
	 */
	private ChartRankings chartRankings;
	private ChartRankings externalChartRankings;

	/**
	 * Chart names handed to the matrix helper when matrix charts and matrix bindings are added.
	 */
	private final List<String> matrixExcludedCharts;
	PreferenceRecommender prefRecommender;

	/**
	 * Stays null when the single-argument constructor is used.
	 */
	private InterestingFieldsRecommender fieldRecommender = null;
	
	/**
	 * Same as the two-argument constructor, with no interesting fields recommender.
	 */
	public VisualizationRecommender(Properties props) throws InitializationException {
		this(props, null);
	}

	/**
	 * The order of steps matters. The label map and model are read first. Descriptors and rankings
	 * are loaded before buildPipeline, because the ChartValidator and ChartRanker stages receive
	 * modelChartDescMap and chartRankings. fieldRec is stored before the pipeline captures it. A
	 * missing required property makes getProperty return null, so split, parseInt or
	 * Double.valueOf throw a runtime exception that the catch below does not wrap.
	 */
	public VisualizationRecommender(Properties props, InterestingFieldsRecommender fieldRec)
			throws InitializationException {
		try {
			noBehaviors.add(EXTRA_BEHAVIOR.NONE);

			this.config = props;

			// Split on commas without trimming, so a space after a comma becomes part of the next
			// chart name.
			this.matrixExcludedCharts = Arrays.asList(props
					.getProperty("smarts.visualization.recommender.matrixExcludedCharts").split(","));
			this.classifiersFactory = new Classifiers(
					props.getProperty("smarts.visualization.recommender.genericRecommenderImpl"));
			this.classifier = classifiersFactory.getClassifier(
					props.getProperty("smarts.visualization.recommender.mlClassifierType"));

			// The combination spec path comes from configuration and is looked up through this
			// class's getResourceAsStream.
			InputStream combStream = this.getClass().getResourceAsStream(
					props.getProperty("smarts.visualization.recommender.columnCombinationSpecFile"));
			gen = CombinationGeneratorFactory.createCombinationGenerator(combStream,
					Integer.parseInt(props.getProperty("smarts.visualization.recommender.combinatorThreadPoolSize")));
			readDefaultModel();
			
			// Load charts descriptors and configurations
			readChartDescriptors();

			// Stored before buildPipeline because the PredictChartFilter stage receives this value
			// when it is built; a later setFieldRecommender call does not reach that stage.
			this.fieldRecommender = fieldRec;
			buildPipeline();
			this.prefRecommender = new PreferenceRecommender();
			
			// The three thresholds are required properties, parsed with Double.valueOf, so each
			// must be a decimal string such as 0.5.
			double few_quantity_threshold = Double.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityFewThreshold"));
			double moderate_quantity_threshold = Double.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityModerateThreshold"));
			double concept_confidence_threshold = Double.valueOf(config.getProperty("smarts.visualization.recommender.conceptConfidenceThreshold"));
			bindingParams.put(BindingParams.QUANTITY_FEW_THRESHOLD, few_quantity_threshold);
			bindingParams.put(BindingParams.QUANTITY_MODERATE_THRESHOLD, moderate_quantity_threshold);
			bindingParams.put(BindingParams.CONCEPT_CONFIDENCE_THRESHOLD, concept_confidence_threshold);
		} catch (InvalidChartDescriptor | ChartDescriptorLoaderException | InternalException | IOException
				| ClassNotFoundException exc) {
			// Loader, parser and model-reading failures all surface as InitializationException,
			// with the original exception as the cause.
			throw new InitializationException(exc);
		}

	}

	/**
	 * Fills in defaults before delegating. A null parameter object is replaced with one built for
	 * the locale, and a missing request context gets the locale for both of its locale arguments.
	 * The module always overwrites any module already set on the parameters.
	 */
	@Override
	public List<IRecommendedVisualization> recommend(RecommendationModel model, SmartsModule module, Locale locale,
			List<String> columnIDs, VisualizationParameters advancedRecommendationParams)
			throws RecommendationException {
		if (advancedRecommendationParams == null)
			advancedRecommendationParams = new VisualizationParameters(locale);
		if (advancedRecommendationParams.getRequestContext() == null)
			advancedRecommendationParams.setRequestContext(new RequestContext(locale, locale));
		advancedRecommendationParams.setSmartsModule(module);
		return recommend(model, columnIDs, advancedRecommendationParams);
	}

	/**
	 * Results from all data groups are merged and sorted by score, highest first, then by rank
	 * ascending; for example, score 0.9 rank 3, score 0.9 rank 1 and score 0.7 rank 0 come out as
	 * rank 1, then rank 3, then the 0.7 one.
	 */
	@Override
	public List<IRecommendedVisualization> recommend(RecommendationModel model, List<String> columnIDs,
			VisualizationParameters advancedRecommendationParams) throws RecommendationException {
		try {

			// The filter map is read from the parameters, extended and stored back, so later
			// getColumnFilterMap calls see the added entries.
			Map<String, IFilter> columnFilterMap = advancedRecommendationParams.getColumnFilterMap();
			// Each column that has an inclusion/exclusion entry gets a new filter from
			// FilterFactory, which replaces any filter already in the map for that column.
			for (Entry<String, InclusionExclusionFilter> filter : advancedRecommendationParams
					.getColumnInclusionExclusionMap().entrySet())
				columnFilterMap.put(filter.getKey(), FilterFactory.createFilter());
			advancedRecommendationParams.setColumnFilterMap(columnFilterMap);

			// Hidden item ids are removed before combinations are generated, so the generator
			// never sees them; updateDataGroups adds them back to every combination afterwards.
			List<String> hiddenIds = VisRecommenderUtils
					.getHiddenIdsFromItems(advancedRecommendationParams.getHiddenItems());

			columnIDs = columnIDs.stream().filter(h -> !hiddenIds.contains(h)).collect(Collectors.toList());
			List<IDataGroup<IDataColumn>> resultGroups = gen.getDataGroupsUsingAllColumns(
					advancedRecommendationParams.getSmartsModule(), columnIDs,
					advancedRecommendationParams.getColumnFilterMap(), advancedRecommendationParams.getPrimaryColumn());

			List<LogicalGroup> groups = VisRecommenderUtils
					.getAggregatedLogicalGroups(advancedRecommendationParams.getSmartsModule());
			if (!advancedRecommendationParams.getHiddenItems().isEmpty())
				updateDataGroups(resultGroups, advancedRecommendationParams.getHiddenItems());
			// Without a model, the list of preference contexts passed on is empty.
			SpecAnalyserAdapter spec = null;
			if (model != null)
				spec = new SpecAnalyserAdapter(model);

			return recommend(spec != null ? spec.getContexts() : Collections.emptyList(), resultGroups,
					advancedRecommendationParams, groups).stream()
							.sorted(comparing(IRecommendedVisualization::getScore).reversed()
									.thenComparing(comparing(IRecommendedVisualization::getRank)))
							.collect(Collectors.toList());
		} catch (ColumnNotFoundException ex) {
			throw new RecommendationException(ex);
		}

	}

	/**
	 * Appends a column built from each hidden item's query item to every combination of every
	 * group. The id-for-expression check stops a combination from holding the same column twice.
	 * Items without a query item produce null and are skipped. The combination lists are changed
	 * in place, so they must be mutable.
	 */
	private void updateDataGroups(List<IDataGroup<IDataColumn>> resultGroups, List<ItemType> hiddenItems) {
		for (ItemType item : hiddenItems) {
			IDataColumn fabricatedDataColumn = manufactureIDataCol(item);
			if (fabricatedDataColumn != null) {
				resultGroups.forEach(g -> g.getCombintions().forEach(i -> {
					List<String> idsPresent = i.stream().map(col -> col.getIdForExpression())
																.collect(Collectors.toList());
					if (!idsPresent.contains(fabricatedDataColumn.getIdForExpression())
							)
						i.add(fabricatedDataColumn);
				}));
			}
		}
	}

	/**
	 * Simpler path: a fresh parameter object, no hidden items, no inclusion/exclusion filters and
	 * no primary column; results are sorted the same way as in the other overload.
	 */
	@Override
	public List<IRecommendedVisualization> recommend(RecommendationModel model, SmartsModule module, Locale locale,
			List<String> columnIDs) throws RecommendationException {
		try {

			VisualizationParameters advancedRecommendationParams = new VisualizationParameters(locale);
			advancedRecommendationParams.setSmartsModule(module);

			List<IDataGroup<IDataColumn>> resultGroups = gen.getDataGroupsUsingAllColumns(module, columnIDs,
					advancedRecommendationParams.getColumnFilterMap(), null);
			List<LogicalGroup> groups = VisRecommenderUtils.getAggregatedLogicalGroups(module);

			SpecAnalyserAdapter spec = null;
			if (model != null)
				spec = new SpecAnalyserAdapter(model);

			return recommend(spec != null ? spec.getContexts() : Collections.emptyList(), resultGroups,
					advancedRecommendationParams, groups).stream()
							.sorted(comparing(IRecommendedVisualization::getScore).reversed()
									.thenComparing(comparing(IRecommendedVisualization::getRank)))
							.collect(Collectors.toList());
		} catch (ColumnNotFoundException ex) {
			throw new RecommendationException(ex);
		}

	}

	/**
	 * Applies the same defaults as the locale-taking recommend overload, then resolves each
	 * dataset and column id pair to its id for expression.
	 */
	@Override
	public List<IRecommendedVisualization> recommendWithPair(RecommendationModel model, SmartsModule module,
			Locale locale, List<Pair<String, String>> datasetAndColumnIDPair,
			VisualizationParameters advancedRecommendationParams) throws RecommendationException {
		if (advancedRecommendationParams == null)
			advancedRecommendationParams = new VisualizationParameters(locale);
		if (advancedRecommendationParams.getRequestContext() == null)
			advancedRecommendationParams.setRequestContext(new RequestContext(locale, locale));
		advancedRecommendationParams.setSmartsModule(module);
		return recommendWithPair(model, datasetAndColumnIDPair, advancedRecommendationParams);
	}

	/**
	 * The module must already be set on the parameters, because it is read to resolve the pairs.
	 */
	@Override
	public List<IRecommendedVisualization> recommendWithPair(RecommendationModel model,
			List<Pair<String, String>> datasetAndColumnIDPair,
			VisualizationParameters advancedRecommendationParams) throws RecommendationException {
		List<String> columnIDs = getIDForExpression(advancedRecommendationParams.getSmartsModule(),
				datasetAndColumnIDPair);
		return recommend(model, columnIDs, advancedRecommendationParams);
	}
	
	/**
	 * Resolves the pairs against the given module and takes the simpler recommend path.
	 */
	@Override
	public List<IRecommendedVisualization> recommendWithPair(RecommendationModel model, SmartsModule module,
			Locale locale, List<Pair<String, String>> datasetAndColumnIDPair) throws RecommendationException {
		List<String> columnIDs = getIDForExpression(module, datasetAndColumnIDPair);
		return recommend(model, module, locale, columnIDs);
	}

	/**
	 * The result keeps the order of the pairs. For each pair, the method looks at datasets whose
	 * id matches the left value, flattens their columns and takes the first column whose id
	 * matches the right value. The exception is wrapped so it can leave the forEach lambda and is
	 * unwrapped below, so one unknown pair aborts the call with a RecommendationException caused
	 * by ColumnNotFoundException.
	 */
	private List<String> getIDForExpression(SmartsModule module, List<Pair<String, String>> datasetAndColumnIDPair)
			throws RecommendationException {
		List<String> result = new ArrayList<>();
		try {
			datasetAndColumnIDPair.forEach(pair -> {
				String datasetID = pair.getLeft();
				String columnID = pair.getRight();
				Optional<ColumnInfo> qualifiedColumn = module.getDatasets().stream()
						.filter(ds -> ds.getId().equals(datasetID))
						.flatMap(ds -> SmartsModuleUtil.getFlattenedColumns(ds).stream())
						.filter(col -> col.getId().equals(columnID)).findFirst();
				if (qualifiedColumn.isPresent()) {
					result.add(qualifiedColumn.get().getIdForExpression());
					return;
				} else {
					throw new VisRecommenderWrapperException(
							new ColumnNotFoundException("This column " + columnID + " from dataset " + datasetID + " was not found"));
				}
			});
			return result;
		} catch (VisRecommenderWrapperException exception) {
			throw new RecommendationException(exception.getCause());
		}
	}
	
	/**
	 * A binding is rejected when it has no columns or when its first column id is null or empty.
	 * Only the first column is checked, so a binding with columns "a" and "" passes. All illegal
	 * bindings are reported together in one exception.
	 */
	private void validateBoundColumns(List<Binding> boundColumns) throws BindingException {
		if (!boundColumns.isEmpty()) {
			List<Binding> illegalBindings = boundColumns.stream().filter(b -> b.getColumns().isEmpty()
					|| b.getColumns().get(0) == null || b.getColumns().get(0).isEmpty())
					.collect(Collectors.toList());
			if (!illegalBindings.isEmpty())
				throw new BindingException("Invalid bindings " + illegalBindings);
		}
	}

	/**
	 * The internal charts considered are the descriptors named chartName plus those of every chart
	 * listed as compatible with it. Results come from up to three sources: the preference
	 * recommender when a model is given, a substitute result for a compatible replacement of
	 * originalChart, and descriptor binding of internal and external charts. A chart name with
	 * neither internal nor external descriptors raises BindingException wrapping
	 * UnknownChartException.
	 */
	@Override
	public List<IBindingResult> bind(RecommendationModel model, SmartsModule module, Locale locale, String chartName,
			String originalChart, List<Binding> boundColumns, List<String> unboundColumns,
			Map<String, IFilter> columnFilterMap, boolean forceBinding, List<ItemType> hiddenItems)
			throws BindingException {
		List<IBindingResult> results = new ArrayList<>();
		// True for real column ids, false for the multi-measure slot ids.
		Predicate<String> multiMeasureFilter = (col) -> !MULTI_MEASURE_IDS.contains(col);

		// A compatible chart name that has no descriptor adds nothing.
		Function<String, Stream<IChartDescriptor>> getCompatibles = (ch) -> chartCompatibility
				.getChartCompatability(ch).stream()
				.flatMap(comp -> chartDescMap.getOrDefault(comp, Collections.emptyList()).stream());
		List<IChartDescriptor> charts = Stream
				.concat(chartDescMap.getOrDefault(chartName, Collections.emptyList()).stream(),
						getCompatibles.apply(chartName))
				.collect(Collectors.toList());
		// Only descriptors registered exactly under chartName; they feed the natural-language
		// properties and the fallback slot check.
		List<IExternalChartDescriptor> externalChartDescriptors = this.externalChartDescMap.getOrDefault(chartName,
				Collections.emptyList());

		// Learned bindings are added first, but the final list is sorted again by binding score,
		// so this order does not decide their rank.
		if (model != null) {
			try {
				// get the actual columnIds bound
				List<String> boundStrings = boundColumns.stream()
						.flatMap(binding -> binding.getColumns().stream())
						.collect(Collectors.toList());
				
				// Bound and unbound ids are merged without duplicates before being resolved to
				// columns keyed by id for expression.
				List<String> allColumnsStringsUnique = Stream.concat(boundStrings.stream(), unboundColumns.stream())
						.distinct()
						.collect(Collectors.toList());
				
				Map<String, IDataColumn> idToIDataColumn = getColumnsInfo(module, allColumnsStringsUnique, columnFilterMap, hiddenItems).stream()
						.collect(Collectors.toMap(c->c.getIdForExpression(), c->c));
				
				NLGProperties nlgProps = new NLGProperties(locale, charts, externalChartDescriptors);
				results.addAll(this.prefRecommender.getBindRecommendation(this.bindingParams, model, idToIDataColumn,
						boundColumns, unboundColumns, chartName, nlgProps));
			} catch (ColumnNotFoundException exc) {
				// An unresolvable column only drops the learned results; binding continues.
				LOGGER.warn("invalid column name during extraction for learning binding " + exc);
			}
		}
		// With an original chart, the method either returns a single substitute result here or
		// turns all current bindings back into unbound columns.
		if (originalChart != null) {
			 // Predict other possible chart with the new binding            	  
			if (this.compatibleChartsForBinding.isCompatible(originalChart, chartName) && unboundColumns.isEmpty()) {
				try {
					// chartName is a substitute to originalChart  
					BindingResult newResult = new BindingResult(locale,chartName, boundColumns, unboundColumns, 0, PreferenceLevel.HIGH);
					
					// Find compatible charts
					
					Map<String, IDataColumn> boundColumnInfo = getBindingsColumnInfo(module, boundColumns,
							columnFilterMap, hiddenItems);
					
					// Maps each column id to the slot of its binding; a column bound in two slots
					// makes toMap throw IllegalStateException.
					Map<String, String> colToSlotMappping = boundColumns.stream()
											.flatMap(b->b.getColumns().stream()
																.map(c->new Binding(Arrays.asList(c), b.getSlot(),b.getConcept(), 
																			Collections.emptySet())))
											.collect(Collectors.toMap(b->b.getColumns().get(0), b->b.getSlot()));
					
					Map<String, String> columnsMap = VisRecommenderUtils.getColumnIdNameMap(new HashSet<>(boundColumnInfo.values()));
					
					List<String> slotsUsedInBinding = boundColumns.stream().map(Binding::getSlot).collect(Collectors.toList());
					
					// Keeps charts whose slots include every slot used, orders them by element
					// count with the smallest first, and leaves out the original chart; for
					// example, used slots {x, y} matching a 3-element and a 5-element chart put
					// the 3-element chart first.
					List<IChartDescriptor> chartDescList = charts.stream()
																.filter((c)->c.getChartElements().stream()
																							.map(e -> e.getType().getSlot()).collect(Collectors.toList())
																							.containsAll(slotsUsedInBinding))
																.sorted(Comparator.comparingInt((IChartDescriptor c)->c.getChartElements().size()))
																.filter(ch-> !ch.getName().equals(originalChart))
																.collect(Collectors.toList());
					
					IChartDescriptor selectedChart = null;
					List<ExtractedFeatureSet> selectedFeature = Collections.emptyList();
					if (!chartDescList.isEmpty())  {
						selectedChart = chartDescList.get(0);
						// For each bound column, picks the extracted feature set whose feature
						// type is among the basic types of the element for the column's slot and
						// whose concept matches, or any concept when the element's concept is
						// NONE. Without such a match it falls back to the first feature set, and
						// columns with no features are dropped.
						selectedFeature = boundColumnInfo.entrySet().stream().map(e->{
							List<ExtractedFeatureSet> features = FeatureExtracter.extractFeatureSetFromColumn(e.getValue(), bindingParams,true ,0,false);
							if (!features.isEmpty()) {
								String slot =	colToSlotMappping.get(e.getKey());
								if (slot != null) {
									Optional<ChartElement> element = chartDescList.get(0).getChartElements().stream().filter(ce->ce.getType().getSlot().equals(slot)).findFirst();
									if (element.isPresent()) {
										ChartElement elem = element.get();
										Optional<ExtractedFeatureSet> match = features.stream().filter(f->
														elem.getBasicTypes().contains(f.getFeatureType()) && 
														(elem.getConcept().equals("NONE")
														|| elem.getConcept().equals(f.getConcept())))
												.findFirst();
										if (match.isPresent())
											return match.get();
										
									}
								}
								return features.get(0);
							}
							return null;
						}).
						filter(Objects::nonNull).collect(Collectors.toList());
					} 
					
					// When any descriptor of chartName yields scored features, those replace the
					// chart and feature sets chosen above.
					List<Pair<IChartDescriptor, List<ExtractedFeatureSet>>> features = getFeaturesFromBindings(module,chartName, boundColumns,hiddenItems);
					if (!features.isEmpty()) {
						selectedChart = features.get(0).getLeft();
						selectedFeature = features.get(0).getRight();
					}
					
					// An empty feature list means no text can be generated, so the code falls
					// through to normal binding.
					if (!selectedFeature.isEmpty()) {
						newResult.generateNaturalLanguage(locale, selectedChart, selectedFeature,
								boundColumns, columnsMap);
						results.add(newResult);
						return results;
					}

				} catch (ColumnNotFoundException e) {
					// A column lookup failure also falls through to the unbinding below.
					LOGGER.warn("Failed to bind compatible charts");
				}

			}
			// Remove bindings if no compatible charts can be found
			for (Binding boundValue : boundColumns)
				unboundColumns.addAll(boundValue.getColumns().stream().filter(multiMeasureFilter)
						.collect(Collectors.toList()));
			// The bound columns, except the multi-measure ids, were appended to the caller's
			// unboundColumns list, which must be mutable; the bindings are then cleared so every
			// slot is assigned again.
			boundColumns = Collections.emptyList();
		}
		try {
			// Kept for the fallback result returned when nothing binds.
			List<Binding> requestedBindings = boundColumns;
			if (boundColumns == null)
				boundColumns = Collections.emptyList();
			else
				validateBoundColumns(boundColumns);
			List<IDataColumn> unbound = getColumnsInfo(module, unboundColumns, columnFilterMap, hiddenItems);

			// Matrix row and column bindings are set aside and left out of slot binding; they are
			// appended unchanged to every result after sorting.
			List<Binding> boundMatrixColumns = boundColumns.stream()
					.filter((s) -> (StdChartElements.MATRIX_COLUMN.name().equals(s.getSlot())
							|| StdChartElements.MATRIX_ROW.name().equals(s.getSlot())))
					.collect(Collectors.toList());
			boundColumns = boundColumns.stream()
					.filter((s) -> !StdChartElements.MATRIX_COLUMN.name().equals(s.getSlot())
							&& !StdChartElements.MATRIX_ROW.name().equals(s.getSlot()))
					.collect(Collectors.toList());

			// Must run before getBindingsColumnInfo, because it can replace hierarchy bindings in
			// boundColumns with extended ones and move their columns out of the unbound list.
			List<IDataColumn> unboundColumnsHierarchy = mergeHierarchicalColumns(module, boundColumns, unbound,
					columnFilterMap, hiddenItems);

			Map<String, IDataColumn> boundColumnInfo = getBindingsColumnInfo(module, boundColumns, columnFilterMap,
					hiddenItems);
			// Slots are first checked against all internal chart slots. If any slot is unknown
			// there, the external slot set is checked, and a slot unknown to both makes the second
			// call throw.
			if (!charts.isEmpty()) {
				try {
					checkInvalidSlots(boundColumns,
							charts.stream()
									.flatMap(c -> c.getChartElements().stream().map(ce -> ce.getType().getSlot()))
									.collect(Collectors.toSet()));
				} catch (BindingException ex) {
					checkInvalidSlots(boundColumns, externalChartDescriptors.stream()
							.flatMap(c -> c.getElements().stream().map(ce -> ce.getType().getSlot()))
							.collect(Collectors.toSet()));
				}
				List<LogicalGroup> groups = VisRecommenderUtils.getAggregatedLogicalGroups(module);
				results.addAll(bindInternalCharts(locale, charts, boundColumns, boundColumnInfo, unbound,
						unboundColumnsHierarchy, groups, forceBinding));
			}
			Function<String, Stream<IExternalChartDescriptor>> getExternalCompatibles = (ch) -> chartCompatibility
					.getChartCompatability(ch).stream()
					.flatMap(comp -> externalChartDescMap.getOrDefault(comp, Collections.emptyList()).stream());
			// The name lookup trims chartName, while the compatibility lookup uses it as given.
			List<IExternalChartDescriptor> externalCharts = Stream
					.concat(externalChartDescMap.getOrDefault(chartName.trim(), Collections.emptyList()).stream(),
							getExternalCompatibles.apply(chartName))
					.collect(Collectors.toList());
			// Only a chart unknown to both registries is an error; an empty binding result is not.
			if (externalCharts.isEmpty() && charts.isEmpty())
				throw new UnknownChartException(chartName);
			results.addAll(bindExternalCharts(locale, externalCharts, boundColumns, boundColumnInfo, unbound,
					forceBinding));

			// Highest binding score first.
			ToDoubleFunction<IBindingResult> bindingScoreLearning = r -> r.getBindingScore();
			results.sort(comparingDouble(bindingScoreLearning).reversed());
			results.forEach(bindingRes -> bindingRes.getBinding().addAll(boundMatrixColumns));
			// When nothing binds, one result is returned with score 0, echoing the requested
			// bindings and the unbound ids, and the matrix step is skipped.
			if (results.isEmpty()) {
				results.add(new BindingResult(locale, chartName, requestedBindings, unboundColumns, 0, PreferenceLevel.HIGH));
				return results;
			}
			// The matrix helper adds matrix bindings using the generator, the column filters and
			// the configuration.
			return VisualizationMatrixer.addMaxtrixBinding(module, this.matrixExcludedCharts, chartName, results, gen,
					columnFilterMap, config).stream().collect(Collectors.toList());
		} catch (ColumnNotFoundException | UnknownChartException exc) {
			throw new BindingException(exc);
		}
	}

	/**
	 * Throws for any binding whose slot is not in the given set and lists every such slot; an
	 * empty binding list always passes.
	 */
	private void checkInvalidSlots(List<Binding> boundColumns, Set<String> slots) throws BindingException {
		List<String> unfoundSlots = boundColumns.stream().map(Binding::getSlot).filter(s -> !slots.contains(s))
				.collect(Collectors.toList());
		if (!unfoundSlots.isEmpty())
			throw new BindingException("slot does not exist: " + unfoundSlots);
	}

	/**
	 * like, dislike and use differ only in the sentiment they pass to learn.
	 */
	@Override
	public void like(RecommendationModel model, SmartsModule module, List<String> columnIDs, String chartName,
			List<Binding> binding) throws LearningException {

		learn(new SpecAnalyserAdapter(model), module, columnIDs, chartName, Sentiment.LIKE, binding);
	}

	@Override
	public void dislike(RecommendationModel model, SmartsModule module, List<String> columnIDs, String chartName,
			List<Binding> binding) throws LearningException {
		learn(new SpecAnalyserAdapter(model), module, columnIDs, chartName, Sentiment.DISLIKE, binding);
	}

	@Override
	public void use(RecommendationModel model, SmartsModule module, List<String> columnIDs, String chartName,
			List<Binding> binding) throws LearningException {
		learn(new SpecAnalyserAdapter(model), module, columnIDs, chartName, Sentiment.USE, binding);
	}

	/**
	 * Only valid descriptors are converted; a conversion failure is logged and that descriptor is
	 * dropped. putAll replaces any existing list for a name, so extension descriptors loaded later
	 * override standard ones with the same name. chartDescMap is then refreshed from the whole
	 * model map, which keeps the two maps aligned by name.
	 */
	private void processCharts(ChartDescriptorRegistery<IChartDescriptor> inDescriptors)
			throws InvalidChartDescriptor {
		
		modelChartDescMap.putAll(inDescriptors.stream().filter(IChartDescriptor::isValid)
				.map((d)->{
					try {
						return ModelChartDescriptor.getModelChartDescriptor(d);
					} catch (InvalidChartDescriptor e) {
						LOGGER.error("Invalid chart descriptor {}", d.getName());
						return null;
					}})
				.filter(Objects::nonNull)
				.collect(groupingBy(ModelChartDescriptor::getName)));
			
		this.chartDescMap.putAll(modelChartDescMap.entrySet().stream().flatMap(e -> e.getValue().stream())
					.map(ModelChartDescriptor::getHighLevelDescriptor)
					.collect(groupingBy(IBaseChartDescriptor::getName)));					
	}
	
	
	/**
	 * Appends each descriptor to the list for its name, creating the list the first time the name
	 * appears.
	 */
	private void processExternalCharts(ChartDescriptorRegistery<IExternalChartDescriptor> inDescriptors) {
		inDescriptors.forEach(chart ->{
			List<IExternalChartDescriptor> list = this.externalChartDescMap.getOrDefault(chart.getName(),new ArrayList<IExternalChartDescriptor>());
			list.add(chart);
			this.externalChartDescMap.put(chart.getName(), list);
		});
	}

	/**
	 * Union of internal and external chart names, built as a new set on each call.
	 */
	@Override
	public Set<String> getSupportedCharts() {
		Set<String> supportedCharts = new HashSet<>();
		supportedCharts.addAll(this.externalChartDescMap.keySet());
		supportedCharts.addAll(this.chartDescMap.keySet());
		return supportedCharts;

	}


	/**
	 * Reads the label map, then the classifier model; try-with-resources closes both streams, the
	 * inner one first.
	 */
	private void readDefaultModel() throws ClassNotFoundException, IOException {
		try (InputStream inputStream = this.getClass().getResourceAsStream(LABEL_MAP_FILE)) {
			mapper = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(inputStream),
					LabelChartsMapper.class);
			// The model resource is gzip-compressed, and the buffering wraps the decompressing
			// stream.
			try (InputStream model = new BufferedInputStream(
					new GZIPInputStream(this.getClass().getResourceAsStream(VisualizationRecommender.ML_MODEL_FILE)))) {
				readClassifierModel(model);

			}
		}

	}
	
	/**
	 * Standard descriptors from CHART_SPEC_DIR; they are loaded first so that extension
	 * descriptors with the same name can replace them.
	 */
	private void readStdChartDescriptors() throws ChartDescriptorLoaderException, InvalidChartDescriptor {
		ChartDescriptorRegistery<IChartDescriptor> internalRegistery = new ChartDescriptorRegistery<>();
		ChartDescriptorLoader.loadStdChartDescriptors(internalRegistery, CHART_SPEC_DIR);
		processCharts(internalRegistery);
	}
	
	/**
	 * Loads extension descriptors once with no paths, and again from the specs and types
	 * subdirectories of the configured extension path when that property is set; both loads go
	 * into one registry that is processed in one step.
	 */
	private void readExtensionChartDescriptors() throws ChartDescriptorLoaderException, InvalidChartDescriptor {
		ChartDescriptorRegistery<IChartDescriptor> extensionsRegistery = new ChartDescriptorRegistery<>();
		ChartDescriptorLoader.loadExtensionChartDescriptors(extensionsRegistery,Optional.empty(),Optional.empty());
		ChartDescriptorLoader.loadExtensionChartDescriptors(extensionsRegistery,
				(config.getProperty("smarts.visualization.recommender.extensionChartsPath") == null) ? Optional.empty() : 
					Optional.of(config.getProperty("smarts.visualization.recommender.extensionChartsPath")+CHART_SPEC_DIR),
				(config.getProperty("smarts.visualization.recommender.extensionChartsPath") == null) ? Optional.empty() : 
					Optional.of(config.getProperty("smarts.visualization.recommender.extensionChartsPath")+CHART_TYPES_DIR));
		processCharts(extensionsRegistery);
	}
	
	/**
	 * Standard external charts are always loaded; configured external charts are added to the same
	 * registry only when the property is set and non-empty. The full registry is then grouped by
	 * name.
	 */
	private void readExternalChartDescriptors() throws ChartDescriptorLoaderException {
		// Load standard external charts
		ChartDescriptorLoader.loadExternalChartDescriptors(externalchartDescriptors, Optional.of(STD_EXTERNAL_CHARTS_PATH), Optional.empty());
		// Load external extensions
		if (config.getProperty("smarts.visualization.recommender.externalChartsPath") != null && !config.getProperty("smarts.visualization.recommender.externalChartsPath").isEmpty()) {
			ChartDescriptorLoader.loadExternalChartDescriptors(externalchartDescriptors,
					Optional.of(config.getProperty("smarts.visualization.recommender.externalChartsPath")+CHART_SPEC_DIR),
					Optional.of(config.getProperty("smarts.visualization.recommender.externalChartsPath")+CHART_TYPES_DIR));
		}
		
		processExternalCharts(externalchartDescriptors);
	}



	/**
	 * Reads the whole stream into memory in chunks of up to 32767 bytes. read returns -1 at the
	 * end of the stream, which stops the loop, and the collected bytes are deserialized into the
	 * classifier.
	 */
	private void readClassifierModel(InputStream model) throws IOException, ClassNotFoundException {
		try (ByteArrayOutputStream array = new ByteArrayOutputStream()) {
			int size = 0;
			byte[] buff = new byte[Short.MAX_VALUE];
			do {
				size = model.read(buff);
				if (size > 0) {
					array.write(buff, 0, size);
				}
			} while (size > 0);
			this.classifier = classifiersFactory.deserliazeClassifier(array.toByteArray());

		}
	}

	/**
	 * Registers custom element types from service providers into the shared static type map,
	 * overwriting any type with the same name.
	 */
	private static void readChartElementTypesFromProviders() throws ChartDescriptorLoaderException {
		List<IChartElementTypesProvider> spiTypes = ChartDescriptorLoader.loadServiceProviderTypes();
		spiTypes.forEach(
				i -> i.getCustomChartElementTypes().forEach(
						t -> ChartElementTypes.getTypes().put(t.getName(), t)
						));

	}

	private void readChartCompatabilityMap() throws ChartDescriptorLoaderException {
			this.chartCompatibility = ChartDescriptorLoader.loadChartCompatibility(CHART_COMPATIBILITY_FILE);	
	}
	
	private void readChartColumnsCompatabilityMap() throws ChartDescriptorLoaderException {
		this.compatibleChartsForBinding = ChartDescriptorLoader.loadChartBindingsCompatibility(CHART_COLUMNS_COMPATIBILITY_FILE);	
	}

	private void readChartRankings() throws ChartDescriptorLoaderException {
		this.chartRankings = ChartDescriptorLoader.loadChartRankings(CHART_RANKING_FILE);
	}
	
	private void readExternalChartRankings() throws ChartDescriptorLoaderException {
		this.externalChartRankings = ChartDescriptorLoader.loadChartRankings(EXTERNAL_CHART_RANKING_FILE);
	}

	/**
	 * Provider element types are registered after the standard descriptors and before the
	 * extension and external ones; the compatibility and ranking tables are loaded last.
	 */
	private void readChartDescriptors() throws ChartDescriptorLoaderException, InvalidChartDescriptor {
		readStdChartDescriptors();
		readChartElementTypesFromProviders();
		readExtensionChartDescriptors();
		readExternalChartDescriptors();
		readChartCompatabilityMap();
		readChartColumnsCompatabilityMap();
		readChartRankings();
		readExternalChartRankings();
	}
	
	/**
	 * Builds the processing pipeline applied to the classifier recommendations,
	 * starting with the chart decomposer.
	 */
	private void buildPipeline() {
		// Stages run in the listed order, each taking the previous stage's pair of stream and
		// parameters. The score threshold comes from minRequiredScore, and ranks come from
		// chartRankings, which must already be loaded.
		pipeline = (new ChartDecomposer(mapper))
				.andThen(new ChartValidator(modelChartDescMap)).andThen(new PredictChartFilter(fieldRecommender))
				.andThen(new NoneAggregationFilter())
				.andThen(new ScatterBubbleChartFilter())
				.andThen(new ChartScoreFilter(Double.valueOf(this.config.getProperty("smarts.visualization.recommender.minRequiredScore"))))
				.andThen(new ChartConceptScoreAdjuster())
				.andThen(new ChartHeatmapScoreAdjuster())
				.andThen(new ChartBinder()).andThen(new ChartRanker(this.chartRankings));
	}

	public InterestingFieldsRecommender getFieldRecommender() {
		return fieldRecommender;
	}

	/**
	 * Only replaces the stored reference; the pipeline's PredictChartFilter keeps the recommender
	 * passed at construction.
	 */
	public void setFieldRecommender(InterestingFieldsRecommender fieldRecommender) {
		this.fieldRecommender = fieldRecommender;
	}

	/**
	 * Keeps descriptors with at least as many elements as there are columns, so three columns skip
	 * a two-element chart. Descriptor failures are rethrown wrapped, null results are dropped, and
	 * the rest are sorted by score, highest first.
	 */
	private List<ExternalRecommendedVisualization> recommendExternalCharts(
			Stream<IExternalChartDescriptor> charts, String combinationId, List<IDataColumn> columns,
			List<Binding> constraints, VisualizationParameters params) {
		
	    Function<IExternalChartDescriptor, ExternalRecommendedVisualization> recommend = (c)->{
	    	try {
				return c.recommend(combinationId, columns, constraints, params);
			} catch (RecommendationException e) {
				throw new VisRecommenderWrapperException(e);
			}
	    };
		
		return charts.filter((e) -> e.getNumberOfChartsElements() >= columns.size())
				.map(recommend)
				.filter(Objects::nonNull)
				.sorted(Comparator.comparingDouble(ExternalRecommendedVisualization::getScore).reversed())
				.collect(Collectors.toList());
	}

	/**
	 * Each call works on a fresh stream over the given list and returns what the last stage
	 * leaves.
	 */
	private List<RecommendedVisualization> runPipeline(VisualizationParameters visParams,
			List<RecommendedVisualization> recommendations) {
		return pipeline.apply(new Pair<>(recommendations.stream(), visParams)).getLeft().collect(Collectors.toList());
	}

	/**
	 * @param names stream of column names
	 * @return combination name including sorted column names
	 */
	public static String getColNamesCombinationId(Stream<String> names) {
		// Sorting makes the id independent of input order: names b and a give [a,b], and an empty
		// stream gives [].
		return names.sorted().collect(Collectors.joining(",", "[", "]"));
	}
	
	/**
	 * Built from column names, not ids.
	 */
	private String getIDataColumnCombinationId(List<IDataColumn> columns) {
		return getColNamesCombinationId(columns.stream().map(IDataColumn::getName));
	}

	/**
	 * Builds one extractor per combination using the request's behaviors, filters and aggregation
	 * map, and distinct removes extractors that are equal. An InvalidColumnInfoException is
	 * rethrown as is; any other wrapped cause is logged and an empty list is returned.
	 */
	private List<FeatureExtracter> getCombinationsFeaturesExtractors(List<List<IDataColumn>> combinations,
			VisualizationParameters params,List<LogicalGroup> aggregatedGroups) throws InvalidColumnInfoException {
		try {
			return combinations.stream()
			.map(t -> {
				try {
					return extractFeatures(t, params.getBehaviors(),params.getColumnTopBottomFilterMap(), params.getBaseFilterList(), true, aggregatedGroups,params.getAggregationMap());
				} catch (InvalidColumnInfoException e) {
					throw new VisRecommenderWrapperException(e);
				}
			}).distinct().collect(Collectors.toList());
			
		} catch(VisRecommenderWrapperException e) {
			Throwable cause = e.getCause();
			if (cause instanceof InvalidColumnInfoException)
				throw (InvalidColumnInfoException)cause;
			else LOGGER.warn(UNEXPECTED_EXCEPTION,cause);
		}
		return Collections.emptyList();
	}

	/**
	 * Combinations with more columns than the model accepts are skipped.
	 */
	private List<FeatureBinding> getFeaturesBindings(List<FeatureExtracter> extractors) {
		return extractors.stream()
				.filter(e -> e.getCombination().size() <= ModelFeaturesBinder.getMaxModelColNum())
				.flatMap(e -> bindFeatures(e).stream()).collect(Collectors.toList());
	}

	/**
	 * Keyed by the sorted column-name id; when two combinations have the same names, their feature
	 * lists are concatenated.
	 */
	private Map<String, List<List<ExtractedFeatureSet>>> getCombinationFeaturesMap(List<FeatureExtracter> extractors) {

        BinaryOperator<List<List<ExtractedFeatureSet>>> merge = (e1,e2) ->  {
			List<List<ExtractedFeatureSet>> merged = new ArrayList<>();
			merged.addAll(e1);
			merged.addAll(e2);
			return merged;
		};
		return extractors.stream()
				.collect(Collectors.toMap(e->getIDataColumnCombinationId(e.getCombination()), FeatureExtracter::getFeatures,
						merge::apply));
	}

	/**
	 * Adapters run in this order: TwinCategoryAdapter always; then the top-bottom applicator, the
	 * filter applicator and category conversion when their inputs are non-empty; then one adapter
	 * per behavior, in list order. Behaviors without a case, such as NONE, add nothing, and a
	 * repeated behavior adds its adapter twice.
	 */
	protected FeatureExtracter extractFeatures(List<IDataColumn> combination, List<EXTRA_BEHAVIOR> behaviors, Map<String, TopBottomFilter> topBottomFiltersMap,  List<BaseFilter> filters,
			boolean exploreWithoutConcepts, List<LogicalGroup> aggregatedGroups, Map<String, AggregationType> aggregationMap) throws InvalidColumnInfoException {
		FeatureExtracter extracter = new FeatureExtracter(combination);
		Function<List<List<ExtractedFeatureSet>>, List<List<ExtractedFeatureSet>>> featureAdapterPipeline = new TwinCategoryAdapter();


		BiFunction<Function<List<List<ExtractedFeatureSet>>, List<List<ExtractedFeatureSet>>>,
		EXTRA_BEHAVIOR, Function<List<List<ExtractedFeatureSet>>, List<List<ExtractedFeatureSet>>>> addToPipeline =
			(pipeline, behavior) -> {
				switch (behavior) {
				case ALLOW_DUAL_COLUMNS_ADAPTATION: return pipeline.andThen(new DualColumnsAdaptor());
				case ALLOW_EXTRA_CATEGORY:  return pipeline.andThen(new TwoCategoryAdapter());
				case ALLOW_AUTO_GROUPING: return pipeline.andThen(new AutoGroupingAllMeasure());
				// The top-bottom domain size is the literal 10, both here and in the applicator
				// below.
				case ALLOW_TOP_BOTTOM_FILTER: return pipeline.andThen(new TopBottomFilterCategoryHighDomain(10));
				default: return pipeline;
				}
			};
		  if (!topBottomFiltersMap.isEmpty()) {
			  featureAdapterPipeline = featureAdapterPipeline.andThen(new TopBottomFilterApplicator(topBottomFiltersMap, this.bindingParams,10));
		  }
		  
		  if (!filters.isEmpty()) {
			  featureAdapterPipeline = featureAdapterPipeline.andThen(new FilterApplicator(filters));
		  }
		  if (!aggregationMap.isEmpty())
			  featureAdapterPipeline = featureAdapterPipeline.andThen(new ConvertCategoryAdapter(aggregationMap));

		for (EXTRA_BEHAVIOR behaviour : behaviors) {
			featureAdapterPipeline = addToPipeline.apply(featureAdapterPipeline, behaviour);
		}

		extracter.extractFeatures(bindingParams,featureAdapterPipeline, exploreWithoutConcepts, aggregatedGroups,false);
		return extracter;
	}

	/**
	 * When the combination has locations, a copy with the locations turned into categories is
	 * bound as well, so both readings produce feature bindings.
	 */
	protected static List<FeatureBinding> bindFeatures(FeatureExtracter extracter) {
		ModelFeaturesBinder binder = new ModelFeaturesBinder();
		binder.bind(extracter);
		if (extracter.hasLocations()) {
			FeatureExtracter catExtracter = new FeatureExtracter(extracter);
			catExtracter.convertLocationsToCategories();
			binder.bind(catExtracter);
		}
		return binder.getBindings();
	}

	/**
	 * Binds each feature set of a copy of the extractor in which locations are categories. A
	 * failing feature set returns null, which flatMap treats as an empty stream.
	 */
	private List<IBindingResult> bindWithLocationsAsGenericCategory(Locale locale, IChartDescriptor desc, List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo, FeatureExtracter extractor, boolean forceBind) {
		FeatureExtracter catExtracter = new FeatureExtracter(extractor);
		catExtracter.convertLocationsToCategories();
		return catExtracter.getFeatures().stream().flatMap(f -> {
			try {
				return desc.bindChartElements(locale, bound, boundColumnInfo,bindingParams, f, forceBind).stream();
			} catch (ImpossibleBindingException | InvalidColumnBindingException | InvalidColumnInfoException exc) {
				return null;
			}
		}).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * For each feature binding, the classifier returns up to the maximum number of labels. Each
	 * probability is truncated to two decimals (0.876 becomes 0.87), and the list then runs
	 * through the pipeline. A binding whose vector cannot be built or classified contributes
	 * nothing. Excluded labels are then dropped, text is generated only when a request locale
	 * exists, and results are grouped by combination id.
	 */
	private Map<String, List<RecommendedVisualization>> makeChartCombinationMap(List<FeatureBinding> bindings,
			List<String> excludedCharts,VisualizationParameters parameters) {
		
		return bindings.stream().flatMap(b -> {
			try {
				// Only inclusion/exclusion filters are attached to each recommendation.
				List<BaseFilter> incFilters = parameters.getBaseFilterList().stream().filter(f->f.getType().equals(FilterType.INCLUSION_EXCLUSION)).collect(Collectors.toList());
				List<RecommendedVisualization> recommendations = classifier
						.getProbabilityDistribution(b.buildFeatureVector(), parameters.getMaxChartsPerColumnCombination())
						.stream()
						.map(c -> new RecommendedVisualization(c.getLabel(),
								(int) (c.getProbability() * 100) / 100., b.getFeatureSets(),
								getColNamesCombinationId(b.getCombinationIDs().stream()),incFilters, parameters.getAggregationMap()))
						.collect(Collectors.toList());

				recommendations = runPipeline(parameters, recommendations);
				return recommendations.stream();
			} catch (GenericTransformerException | ClassifierException e) {
				return Collections.<RecommendedVisualization>emptyList().stream();
			}
		})
		.filter((r) -> !excludedCharts.contains(r.getLabel()))
		.map((r) -> {
			Map<String, String> mapColumnIdForExpresionToColumnName = VisRecommenderUtils.getColumnIdNameMap(
					r.getFeatures().stream().map(ExtractedFeatureSet::getColumn).collect(Collectors.toSet()));
			if(getLocale(parameters)!=null) {
				r.generateNaturalLanguage(parameters.getRequestContext().locale, mapColumnIdForExpresionToColumnName);
			}
			return r;
		})
		.collect(Collectors.groupingBy(RecommendedVisualization::getCombintaionId));
	}

	/**
	 * A max chart count of zero or less is replaced with the default on the caller's parameter
	 * object. A wrapped failure from any data group aborts the whole call as
	 * RecommendationException.
	 */
	private List<IRecommendedVisualization> recommend(List<ChartPreferenceContext> contexts,List<IDataGroup<IDataColumn>> dataGroups,
			VisualizationParameters parameters,List<LogicalGroup> aggregatedGroups) throws RecommendationException {
		if (parameters.getMaxChartsPerColumnCombination() <= 0)
			parameters.setMaxChartsPerColumnCombination(DEFAULT_NUMBER_OF_RECOMMENDATIONS);

		try {
			return dataGroups.stream().flatMap(g -> makeRecommendations(g, contexts, parameters,aggregatedGroups).stream())
					.collect(Collectors.toList());
		} catch (VisRecommenderWrapperException e) {
			throw new RecommendationException(e.getCause());
		}

	}

	/**
	 * For one data group, the method extracts and binds features, works out exclusions, scores
	 * internal and external charts, reranks both by preference, keeps each label once, and merges
	 * the results per combination.
	 */
	private List<IRecommendedVisualization> makeRecommendations(IDataGroup<IDataColumn> dataGroup,
			List<ChartPreferenceContext> contexts,VisualizationParameters parameters, List<LogicalGroup> aggregatedGroups){
		
		List<FeatureExtracter> extractors;
		try {
			extractors = getCombinationsFeaturesExtractors(dataGroup.getCombintions(), parameters,aggregatedGroups);
		} catch (InvalidColumnInfoException e) {
			LOGGER.warn(e.toString());
			throw new VisRecommenderWrapperException(e);
		}
		List<FeatureBinding> bindings = getFeaturesBindings(extractors);

		Map<String, List<List<ExtractedFeatureSet>>> featuresPerCombination = getCombinationFeaturesMap(extractors);

		List<String> exclusions = new ArrayList<>();
		// Predictive-only mode excludes internal chart names that have no predictive descriptor,
		// and every external chart name.
		if(parameters.isPredictiveOnly()) {
			exclusions.addAll(chartDescMap.entrySet().stream()
		.filter( e-> e.getValue().stream().noneMatch(c->c.isPredictive()))
		.map(desc->desc.getKey())
		.collect(Collectors.toList()));
			exclusions.addAll(this.externalChartDescMap.entrySet().stream().map(Entry::getKey).collect(Collectors.toList()));			
		}
		// A non-empty included list excludes all other known names and takes precedence; the
		// excluded list is used only when no included list is given.
		if(parameters.getIncludedCharts() != null && !parameters.getIncludedCharts().isEmpty()) {
			exclusions.addAll(chartDescMap.keySet().stream().filter(k->!parameters.getIncludedCharts().contains(k)).collect(Collectors.toList()));
			exclusions.addAll(externalChartDescMap.keySet().stream().filter(k->!parameters.getIncludedCharts().contains(k)).collect(Collectors.toList()));
		} else if (parameters.getExcludedCharts() != null ) {
			exclusions.addAll(parameters.getExcludedCharts());
		}

		//recommendations
		List<RecommendedVisualization> internalChartsList = makeInternalRecommendations(dataGroup,bindings,exclusions, parameters);

		List<ExternalRecommendedVisualization> externalChartsList = makeExternalRecommendations(featuresPerCombination,
				exclusions, parameters);
	   
		// apply additional internal rankings
		rankChartsWithPreferenceRecommender(dataGroup, contexts, getLocale(parameters),internalChartsList,externalChartsList);

		//split internal recommendations into combinations
		Map<String, List<RecommendedVisualization>> internalChartsMap =  prepInternalRecommendationsForAggregation(internalChartsList);

		//split external recommendations into combinations
		Map<String, List<ExternalRecommendedVisualization>> externalChartsMap = prepExternalRecommendationsForAggregation(externalChartsList);

		//Aggregate all recommendations per combination
		return featuresPerCombination.entrySet().stream()
				.flatMap(entry -> aggregateRecommendations(entry, internalChartsMap, externalChartsMap,
						parameters.getMaxChartsPerColumnCombination()).stream())
				.collect(Collectors.toList());
	}

	/**
	 * Null when the parameters or their request context is missing.
	 */
	private Locale getLocale(VisualizationParameters visParams) {
		if(visParams!=null && visParams.getRequestContext()!=null) {
			return visParams.getRequestContext().locale;
		}
		return null;
	}

	/**
	 * Matrix charts are added to the per-combination map before it is flattened back into one
	 * list.
	 */
	private List<RecommendedVisualization> makeInternalRecommendations(IDataGroup<IDataColumn> group, List<FeatureBinding> bindings, List<String> exclusions, VisualizationParameters parameters) {
		//recommend internal charts
		Map<String, List<RecommendedVisualization>> chartsPerCombination = makeChartCombinationMap(bindings,
				exclusions,parameters);
		//add matrix based charts
		VisualizationMatrixer.addMatrixCharts(group, chartsPerCombination, this.matrixExcludedCharts, config);
		return chartsPerCombination.entrySet().stream().flatMap(e -> e.getValue().stream())
				.collect(Collectors.toList());

	}
	
	/**
	 * Uses the same minRequiredScore property as the pipeline's score filter.
	 */
	private List<ExternalRecommendedVisualization> makeExternalRecommendations(Map<String, List<List<ExtractedFeatureSet>>> featuresPerCombination, List<String> exclusions, VisualizationParameters parameters){
		 //this is the minimal threshold that should be applied to all recommended charts. Needed to filter out bad results.									  
		double minScore = Double.valueOf(this.config.getProperty("smarts.visualization.recommender.minRequiredScore"));
		// Constraints are passed as null. A wrapped descriptor failure leaves that combination
		// without external charts instead of failing the request. Results that are excluded by
		// name or score below the minimum are dropped, and the rest get their rank from the
		// external ranking table.
		BiFunction<String, List<IDataColumn>, List<ExternalRecommendedVisualization>> recommendExternals = (comboID,
				columns) -> {
					List<ExternalRecommendedVisualization> externals = Collections.emptyList();
					try {
						externals = recommendExternalCharts(externalchartDescriptors.stream(), comboID, columns, null,
								parameters);
					} catch (VisRecommenderWrapperException exc) {
						return externals;
					}
					externals = externals.stream().filter(ext -> !exclusions.contains(ext.getLabel()))
										 .filter(r->  r.getScore() >=  minScore)
									     .collect(Collectors.toList());
					externals.forEach(r->r.setRank(this.externalChartRankings.getChartRanking(r.getLabel())));
					return externals;
				};

		// Columns come from the first feature list of each combination. Results are keyed by the
		// combination id of their first recommendation, and on a key clash the first list is kept.
		Map<String, List<ExternalRecommendedVisualization>> externalChartsMap = featuresPerCombination.entrySet().stream()
				.map((e) -> recommendExternals.apply(e.getKey(),
						e.getValue().get(0).stream().map(ExtractedFeatureSet::getColumn).collect(Collectors.toList())))
				.filter(recs -> !recs.isEmpty())
				.collect(Collectors.toMap(recs -> recs.get(0).getCombintaionId(), recs -> recs, (recs1, recs2) -> recs1));
		
		return externalChartsMap.entrySet().stream().flatMap(e -> e.getValue().stream()).collect(Collectors.toList());

	}

	private void rankChartsWithPreferenceRecommender(IDataGroup<IDataColumn> group,
			List<ChartPreferenceContext> contexts, Locale locale, List<RecommendedVisualization> filteredInternalCharts,
			List<ExternalRecommendedVisualization> externalChartsList) {		
		// Hierarchical columns are expanded to their member columns so the preference recommender
		// can find each one by id for expression; on a duplicate id the later column wins.
		Map<String, IDataColumn> idToDataColumns = group.getCombintions().stream().flatMap(l -> l.stream()).flatMap(
				c -> c.isHierchical() ? c.getHierarchy().stream() : Arrays.asList(c).stream())				
				.collect(Collectors.toMap(c -> c.getIdForExpression(), c -> c, (l1, l2) -> l2));
		
		this.prefRecommender.rankRecommendations(contexts, locale, filteredInternalCharts, externalChartsList,
					bindingParams,
					idToDataColumns);
	}



	/**
	 * The seen set spans the whole data group, so a chart label survives only in the first
	 * recommendation that carries it, whichever combination that is. This also makes labels unique
	 * within each combination, which the toMap in aggregateRecommendations needs.
	 */
	private Map<String, List<RecommendedVisualization>> prepInternalRecommendationsForAggregation(List<RecommendedVisualization> filteredInternalCharts) {
		Set<String> seen = new HashSet<>();
		Predicate<RecommendedVisualization> distinctRecommendation = r -> seen.add(r.getLabel());
		List<RecommendedVisualization> distinctInternalCharts = filteredInternalCharts.stream()
																							.filter(distinctRecommendation::test)
																							.collect(Collectors.toList());																  
		
		  Map<String, List<RecommendedVisualization>> internalChartsMap = distinctInternalCharts.stream()
				.collect(groupingBy(r -> r.getCombintaionId()));
		  
		  return internalChartsMap;
	}
	
	/**
	 * The same first-occurrence rule is applied to external labels, tracked separately from
	 * internal ones.
	 */
	private Map<String, List<ExternalRecommendedVisualization>> prepExternalRecommendationsForAggregation(List<ExternalRecommendedVisualization> externalChartsList){
		Set<String> seenExternal = new HashSet<>();
		Predicate<ExternalRecommendedVisualization> distinctExternalRecommendation = r -> seenExternal
				.add(r.getLabel());
		return externalChartsList.stream().filter(distinctExternalRecommendation::test)
				.collect(Collectors.groupingBy(r -> r.getCombintaionId()));
		
	}

	/**
	 * Merges one combination's internal and external recommendations. For a label present in both,
	 * the higher score wins and a tie goes to the external one, so 0.8 against 0.8 keeps the
	 * external. The remaining internals are appended, then everything is sorted by score
	 * descending and rank ascending and cut to maxNumberOfCharts.
	 */
	private List<IRecommendedVisualization> aggregateRecommendations(Entry<String, List<List<ExtractedFeatureSet>>> entry,
			Map<String, List<RecommendedVisualization>> internalChartsMap, Map<String, List<ExternalRecommendedVisualization>> externalChartsMap,
			int maxNumberOfCharts) {
		List<IRecommendedVisualization> aggregated = new ArrayList<>();
		List<RecommendedVisualization> internals = internalChartsMap.getOrDefault(entry.getKey(), new ArrayList<>());
		Map<String, RecommendedVisualization> recMap = internals.stream()
				.collect(Collectors.toMap(BaseRecommendedVisualization::getLabel, Function.identity()));
		List<ExternalRecommendedVisualization> externals = externalChartsMap.getOrDefault(entry.getKey(),
				Collections.emptyList());
		externals.forEach(external -> {
			RecommendedVisualization internal = recMap.get(external.getLabel());
			if (internal != null)
			{
				if (internal.getScore() > external.getScore() )
					aggregated.add(internal);
				else
					aggregated.add(external);
				
				//remove the recommendation from the internalmap
				recMap.remove(internal.getLabel());
			}
			else
				aggregated.add(external);
		});
		// Append the rest of the recommendations
		aggregated.addAll(recMap.entrySet().stream().map(Entry::getValue).collect(Collectors.toList()));
		return aggregated.stream()
				.sorted(Comparator
						.comparingDouble(IRecommendedVisualization::getScore).reversed()
						.thenComparing(IRecommendedVisualization::getRank))
				.limit(maxNumberOfCharts).collect(Collectors.toList());
	}

	/**
	 * Resolves each binding's columns without filters, and any unknown column makes the method
	 * return an empty list. The columns are formed into hierarchies and keyed by id for
	 * expression, keeping the first. Each descriptor named chartName is scored against the
	 * bindings, descriptors that cannot bind are skipped, and the candidates are sorted by
	 * BindingFeaturesMatch's own ordering.
	 */
	private List<Pair<IChartDescriptor, List<ExtractedFeatureSet>>> getFeaturesFromBindings(SmartsModule module,
			String chartName, List<Binding> boundColumns, List<ItemType> hiddenItems) {
		List<List<IDataColumn>> columns;
		
		try {
			columns = boundColumns.stream().map(b -> {
				try {
					return getColumnsInfo(module, b.getColumns(), Collections.emptyMap(), hiddenItems);
				} catch (ColumnNotFoundException e) {
					LOGGER.warn(e.toString());
					throw new VisRecommenderWrapperException(e);
				}
			}).collect(Collectors.toList());
		} catch (VisRecommenderWrapperException e) {
			return Collections.emptyList();
		}
		List<IDataColumn> flattenedColumns = columns.stream()
				.flatMap(cols -> IDataColumn.formHierarchy(cols).stream()).collect(Collectors.toList());
		Map<String, IDataColumn> hboundColumnInfo = flattenedColumns.stream()
				.collect(Collectors.toMap(IDataColumn::getIdForExpression,Function.identity(), (c1,c2)->c1));
		List<BindingFeaturesMatch> candidates = chartDescMap.getOrDefault(chartName, Collections.emptyList()).stream()
				.map(c -> {
					try {
						return LearningUtils.getFeaturesFromBindingsWithScore(boundColumns, hboundColumnInfo,this.bindingParams, c);
					} catch (InvalidColumnBindingException ex) {
						return null;
					}
				}).filter(Objects::nonNull).collect(Collectors.toList());
		Collections.sort(candidates);
		return candidates.stream().map(c -> new Pair<>((IChartDescriptor) c.getChart(), c.getExtractedFeatures()))
				.collect(Collectors.toList());

	}

	/**
	 * Tries the descriptors named chartName in order and stops at the first one that learns.
	 * Column lookup or binding failures are logged and reported as not learned.
	 */
	private boolean learnInternalChart(SpecAnalyserAdapter spec, SmartsModule module, String chartName,
			Sentiment sentiment, List<Binding> boundColumns) {
		List<IChartDescriptor> candidates = chartDescMap.getOrDefault(chartName, Collections.emptyList());
		boolean learned = false;
		try {
			Map<String, IDataColumn> boundColumnInfo = getBindingsColumnInfo(module, boundColumns,
					Collections.emptyMap(), Collections.emptyList());
			for (IChartDescriptor candidate : candidates)
				if (prefRecommender.learn(spec, candidate, boundColumns, sentiment,this.bindingParams,boundColumnInfo)) {
					learned = true;
					break;
				}
		} catch (ColumnNotFoundException | InvalidColumnBindingException ex) {
			LOGGER.warn(ex.toString());
			learned = false;
		}
		return learned;
	}

	/**
	 * Unlike the internal path, passes the feedback to every registered external descriptor with
	 * this name and ignores the result of each call.
	 */
	private void learnExternalChart(SpecAnalyserAdapter spec, SmartsModule module, String chartName,
			Sentiment sentiment, List<Binding> boundColumns) {
		List<IBaseChartDescriptor> candidates = externalchartDescriptors.stream()
				.filter(c -> c.getName().equals(chartName)).collect(Collectors.toList());
		try {
			Map<String, IDataColumn> boundColumnInfo = getBindingsColumnInfo(module, boundColumns,
					Collections.emptyMap(), Collections.emptyList());
			for (IBaseChartDescriptor candidate : candidates)
				prefRecommender.learn(spec, candidate, boundColumns, sentiment, this.bindingParams, boundColumnInfo);
		} catch (ColumnNotFoundException | InvalidColumnBindingException ex) {
			LOGGER.warn(ex.toString());
		}
	}

	/**
	 * Null bindings are rejected, and every bound column must appear in columnIDs. The internal
	 * chart is tried first; if it is unknown or does not learn, the external chart is used. A name
	 * unknown to both registries, or an internal-only chart that did not learn, ends in
	 * LearningException.
	 */
	private void learn(SpecAnalyserAdapter spec, SmartsModule module, List<String> columnIDs, String chartName,
			Sentiment sentiment, List<Binding> boundColumns) throws LearningException {
		if (boundColumns == null
				|| boundColumns.stream().anyMatch(b -> b.getColumns().stream().anyMatch(c -> !columnIDs.contains(c))))
			throw new LearningException("Inconsistent bindings and selected columns" + chartName);
		boolean learnt = false;
		if (chartDescMap.containsKey(chartName)) {
			learnt = learnInternalChart(spec, module, chartName, sentiment, boundColumns);
		}
		if (!learnt) {
			if (externalChartDescMap.containsKey(chartName)) {
				learnExternalChart(spec, module, chartName, sentiment, boundColumns);

			} else {
				throw new LearningException("Unknown chart type" + chartName);
			}
		}

	}

	/**
	 * isPrimary is passed to the generator for the request's primary column.
	 */
	private IDataColumn getColumnInfo(SmartsModule module, String id, Map<String, IFilter> columnFilterMap, boolean isPrimary) {
		return gen.getColumn(module, id, columnFilterMap,isPrimary);
	}

	private List<IDataColumn> getColumnsInfo(SmartsModule module, List<String> id,
			Map<String, IFilter> columnFilterMap, List<ItemType> hiddenItems) throws ColumnNotFoundException {
		return getColumnsInfo(module, id, columnFilterMap, null, hiddenItems);
	}
	
	/**
	 * Null or empty ids give an empty list. Order is kept, and the id equal to primaryColumn is
	 * resolved as primary. The first id that resolves to null ends the call with
	 * ColumnNotFoundException for that id.
	 */
	private List<IDataColumn> getColumnsInfo(SmartsModule module, List<String> id,
			Map<String, IFilter> columnFilterMap, String primaryColumn, List<ItemType> hiddenItems) throws ColumnNotFoundException {
		try {
			if (id == null || id.isEmpty()) {
				return Collections.emptyList();
			}
			
			List<IDataColumn> cols =  id.stream().map(i -> {IDataColumn col = mapColumnToIDataColumn(
							hiddenItems, module, i, columnFilterMap, primaryColumn == null? false : primaryColumn.equals(i)
							);
					if (col == null)
						throw new VisRecommenderWrapperException(new ColumnNotFoundException(i));
					return col;
			}).collect(Collectors.toList());
			
			return cols;

		} catch (VisRecommenderWrapperException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ColumnNotFoundException)
				throw (ColumnNotFoundException) cause;
			else
				LOGGER.warn(UNEXPECTED_EXCEPTION, cause);
		}
		return Collections.emptyList();

	}

	/**
	 * Unknown columns are logged with their slot and dropped rather than thrown. A binding with
	 * the HIERARCHY concept is formed into a hierarchy; if that yields more than one column, an
	 * error is logged and the individual columns are used. Entries are keyed by id for expression,
	 * keeping the first.
	 */
	private Map<String, IDataColumn> getBindingsColumnInfo(SmartsModule module, List<Binding> boundColumns,
			Map<String, IFilter> columnFilterMap, List<ItemType> hiddenItems) throws ColumnNotFoundException {
		try {
			Function<Binding, Stream<IDataColumn>> columnMapper = (b) -> {
				Function<Binding, List<IDataColumn>> getIDataColumns = (binding) -> binding
						.getColumns().stream().map(c -> {
													IDataColumn col = mapColumnToIDataColumn(
															hiddenItems, module, c, columnFilterMap, false);
													if (col == null)
														LOGGER.warn("Unknown column {} bound to slot {}", c,
																b.getSlot());
													return col;
												})
												.collect(Collectors.toList());

				if (b.getConcept().equals(StdChartConcepts.HIERARCHY.name())) {
					List<IDataColumn> hColumns = IDataColumn.formHierarchy(getIDataColumns.apply(b));
					if (hColumns.size() <= 1)
						return hColumns.stream();
					else
						LOGGER.error("Unexpected multiple hierarchies with columns {}", b.getColumns());
				}
				return getIDataColumns.apply(b).stream();
			};

			return boundColumns.stream().flatMap(columnMapper::apply).filter(Objects::nonNull).collect(Collectors
					.toMap(IDataColumn::getIdForExpression, Function.identity(), (id1, id2) -> id1));

		} catch (VisRecommenderWrapperException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ColumnNotFoundException)
				throw (ColumnNotFoundException) cause;
			else
				LOGGER.warn(UNEXPECTED_EXCEPTION, cause);
		}
		return Collections.emptyMap();
	}

	/**
	 * Builds a column from a hidden item's query item, copying its ids, usage, expression, label
	 * and data type; a missing data type becomes the unknown type. An item without a query item
	 * gives null.
	 */
	private IDataColumn manufactureIDataCol(ItemType item) {

		if (item.getQueryItem() != null) {
			QueryItem qi = item.getQueryItem();

			ColumnInfo cInfo = new ColumnInfo();
			cInfo.setIdForExpression(qi.getIdForExpression());
			cInfo.setUsage(UsageType.fromValue(qi.getUsage().value()));
			cInfo.setId(qi.getIdentifier());
			cInfo.setExpression(qi.getExpression());
			cInfo.setName(qi.getLabel());
			if (qi.getDatatype() != null)
				cInfo.setDataType(ModuleDataTypeUtil.createDataType(qi.getDatatype()));
			else
				cInfo.setDataType(DataTypes.getUnknownType());
			return new DataColumn(cInfo);
		} else
			return null;
	}

	/**
	 * Binds a copy of each feature set, and a descriptor that cannot bind a set contributes
	 * nothing for it. Combinations with locations also get results from the variant where
	 * locations are categories.
	 */
	private Stream<IBindingResult> getChartBindingResults(Locale locale, IChartDescriptor chart, FeatureExtracter extractor,
			List<Binding> bound, Map<String, IDataColumn> boundColumnInfo, boolean forceBinding) {

		List<IBindingResult> results = extractor.cloneFeatureSets().stream().flatMap(f -> {
			try {
				return chart.bindChartElements(locale, bound, boundColumnInfo,this.bindingParams, f, forceBinding).stream();
			} catch (ImpossibleBindingException | InvalidColumnBindingException | InvalidColumnInfoException exc) {
				return null;
			}
		}).filter(Objects::nonNull).collect(Collectors.toList());
		
		if (extractor.hasLocations()) {
			List<IBindingResult> catResults = bindWithLocationsAsGenericCategory(locale, chart, bound, boundColumnInfo,
				extractor, forceBinding);
			results.addAll(catResults);
		}
		return results.stream();
	}

	/**
	 * Charts that accept hierarchical columns are bound with the hierarchy extractor first, then
	 * every chart is bound with the plain one; distinct removes equal results.
	 */
	private List<IBindingResult> bindInternalCharts(Locale locale, List<IChartDescriptor> charts, FeatureExtracter extractor,
			FeatureExtracter extractorHierarchy, List<Binding> bound, Map<String, IDataColumn> boundColumnInfo,
			boolean forceBinding) {

		return charts.stream().flatMap(c -> {
			Stream<IBindingResult> resultStream = Stream.empty();
			if (c.acceptsHierarchicalColumns())
				resultStream = getChartBindingResults(locale, c, extractorHierarchy, bound, boundColumnInfo, forceBinding);
			return Stream.concat(resultStream,
					getChartBindingResults(locale, c, extractor, bound, boundColumnInfo, forceBinding));
		}).filter(Objects::nonNull).distinct().collect(Collectors.toList());
	}

	/**
	 * The plain extractor explores without concepts and uses the aggregated groups; the hierarchy
	 * extractor does neither. Invalid column data yields no internal results instead of an error.
	 */
	private List<IBindingResult> bindInternalCharts(Locale locale, List<IChartDescriptor> charts, List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo, List<IDataColumn> unbound, List<IDataColumn> unboundColumnsHierarchy,
			List<LogicalGroup> groups, boolean forceBinding) {

		try {
			FeatureExtracter extractor = extractFeatures(unbound, noBehaviors, Collections.emptyMap(),	Collections.emptyList(),true, groups,Collections.emptyMap());
					FeatureExtracter extractorHierarchy = extractFeatures(unboundColumnsHierarchy, noBehaviors,
							 Collections.emptyMap(), Collections.emptyList(), false, Collections.emptyList(),Collections.emptyMap());
			return bindInternalCharts(locale, charts, extractor, extractorHierarchy, bound, boundColumnInfo, forceBinding);
		} catch (InvalidColumnInfoException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Descriptors that throw are skipped. If none binds, one placeholder for the first chart is
	 * returned with score 0, the requested bindings, all unbound ids and that chart's preference;
	 * an empty chart list gives an empty result.
	 */
	private static List<IBindingResult> bindExternalCharts(Locale locale, List<IExternalChartDescriptor> charts, List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo, List<IDataColumn> unbound, boolean forceBinding) {
		List<IBindingResult> results = charts.stream().flatMap(c -> {
			try {
				return c.bind(locale, bound, boundColumnInfo, unbound, forceBinding).stream();
			} catch (BindingException exc) {
				return null;
			}
		}).filter(Objects::nonNull).distinct().collect(Collectors.toList());

		if (results.isEmpty() && !charts.isEmpty()) {
			IExternalChartDescriptor chart = charts.get(0);
			List<String> unbounds = unbound.stream().map(IDataColumn::getIdForExpression).collect(Collectors.toList());
			results.add(new BindingResult(locale, chart.getName(), bound, unbounds, 0, chart.getPreference()));
		}
		return results;
	}

	/**
	 * Changes both lists: hierarchy bindings in boundColumns may be replaced and unbound columns
	 * moved into them, and then the remaining unbound columns are formed into hierarchies.
	 */
	private List<IDataColumn> mergeHierarchicalColumns(SmartsModule module, List<Binding> boundColumns,
			List<IDataColumn> unbound, Map<String, IFilter> columnFilterMap,List<ItemType> hiddenItems) {
		checkBoundColumnsForUpdateableHierarchies(module, boundColumns, unbound, columnFilterMap, hiddenItems);
		return unbound = IDataColumn.formHierarchy(unbound);
	}

	/**
	 * Removal goes through the iterator so the list can shrink during the walk; a column that is
	 * already in the bound list stays in the unbound list.
	 */
	private void addUnboundColumnsToBoundHierarchy(List<IDataColumn> hierarchy, List<IDataColumn> bound,
			List<IDataColumn> unbound) {
		for (ListIterator<IDataColumn> itr = unbound.listIterator(); itr.hasNext();) {
			IDataColumn unboundCol = itr.next();
			if (hierarchy.contains(unboundCol) && !bound.contains(unboundCol)) {
				bound.add(unboundCol);
				itr.remove();
			}
		}
	}

	/**
	 * This method checks bound columns and attempts to update bound hierarchies by
	 * looking up through unbounded hierarchies and adding them to the bound
	 * hierarchies
	 * 
	 * @param module
	 * @param boundColumns
	 * @param unbound
	 * @param columnFilterMap
	 */
	private void checkBoundColumnsForUpdateableHierarchies(SmartsModule module, List<Binding> boundColumns,
			List<IDataColumn> unbound, Map<String, IFilter> columnFilterMap,List<ItemType> hiddenItems) {
		if (boundColumns == null || boundColumns.isEmpty())
			return;
		for (ListIterator<Binding> iter = boundColumns.listIterator(); iter.hasNext();) {
			Binding binding = iter.next();
			// Only slots whose registered element type has the HIERARCHY concept are considered;
			// slot names with no registered type are skipped.
			ChartElementType type = ChartElementTypes.getTypes().get(binding.getSlot());
			if (type != null && StdChartConcepts.HIERARCHY.getId().equals(type.getConcept())) {
				List<IDataColumn> bound = binding.getColumns().stream().map(c -> mapColumnToIDataColumn(
						hiddenItems, module, c, columnFilterMap, false)).collect(Collectors.toList());
				// The generator returns the valid hierarchy for the bound columns; a null or empty
				// result leaves the binding unchanged.
				List<IDataColumn> hierarchy = gen.getValidHierarchy(module, bound, columnFilterMap);
				if (hierarchy != null && !hierarchy.isEmpty()) {
					addUnboundColumnsToBoundHierarchy(hierarchy, bound, unbound);
					// The new binding lists the bound columns in their extended order, and
					// iter.set writes it back into the caller's list.
					binding = new Binding(GeneratorUtils.toColumnIDs(bound), binding.getSlot(),
							StdChartConcepts.HIERARCHY.name());
					iter.set(binding);
				}
			}
		}
	}

	/**
	 * Hidden ids become fabricated columns built from the hidden item; all other ids are looked up
	 * through the generator. Either path can return null.
	 */
	private IDataColumn mapColumnToIDataColumn(List<ItemType> hiddenItems, SmartsModule module, String i,
			Map<String, IFilter> columnFilterMap, boolean isPrimaryColumn) {
		IDataColumn col;
		if (VisRecommenderUtils.getHiddenIdsFromItems(hiddenItems).contains(i)) {
			Map<String, ItemType> hiddenItemMap = VisRecommenderUtils.getIdToHiddenItemMap(hiddenItems);
			col = manufactureIDataCol(hiddenItemMap.get(i));
		}

		else
			col = getColumnInfo(module, i, columnFilterMap, isPrimaryColumn);
		return col;
	}
}
