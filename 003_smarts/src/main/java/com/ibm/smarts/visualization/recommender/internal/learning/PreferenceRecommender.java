/*
 * Applies learned chart preferences to visualization recommendations and records new preferences.
 * Column feature sets become context vectors, and a learned ChartPreferenceContext is used only
 * when its cosine similarity to such a vector is above 0.89. getBindRecommendation fills unbound
 * columns into slots, following the learned bindings of the chart named by the caller.
 * rankRecommendations rescores, rebinds and re-sorts the internal and external recommendation
 * lists in place. learn passes validated bindings and a sentiment to SpecAnalyserAdapter. Slot
 * assignment scores each column vector against each slot's learned vectors, then picks the
 * highest-scoring consistent set of slot choices.
 */
package com.ibm.smarts.visualization.recommender.internal.learning;

import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBaseChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IChartNLGDescription;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.internal.BaseRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.NLGProperties;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceRecommender {

	/**
	 * Upper bound for both the adjusted score in calculateScore and the learned weight in
	 * calculateWeight, and the score at which caclulateRank gives rank -1.
	 */
	private static final double MAX_PREFERENCE = 1.0;
	protected static final double PREFERENCE_INCREMENT = 0.2;
	protected static final double DISTINCT_COUNT_BOOST_WEIGHT = 2;
	protected static final double TYPE_COUNT_BOOST_WEIGHT = 4;

	/**
	 * the influence of the more preferred chart on the new ranking
	 */
	private static final double PREFERENCE_SCORE_WEIGHT = 0.3;

	private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceRecommender.class);

	/**
	 * Best match of one column against one slot of a learned chart. slotCapacity is the number of
	 * learned vectors for that slot. The external path uses it as the most columns that slot may
	 * take when the slot is not flexible.
	 */
	private class SlotSimilarityScore {
		final IDataColumn column;
		final String slot;
		final List<Double> vector;
		final int slotCapacity;
		final double score;

		public SlotSimilarityScore(IDataColumn column, String slot, List<Double> vector, int slotCapacity, double score) {
			super();
			this.column = column;
			this.slot = slot;
			this.vector = vector;
			this.slotCapacity = slotCapacity;
			this.score = score;
		}

		@Override
		public String toString() {
			// consistencySorter concatenates these strings to order combinations whose score sums
			// tie, so changing this format changes which tied combination wins.
			return "Slot:" + this.slot + ", column:" + this.column;
		}

	}

	/**
	 * Pairs a learned context with its similarity to a query vector, so findContext can filter and
	 * sort on the similarity and then drop it.
	 */
	private class ChartPreferenceContextSimilarity {

		private final ChartPreferenceContext context;
		private final double similarity;

		public ChartPreferenceContextSimilarity(ChartPreferenceContext context, double similarity) {
			super();
			this.context = context;
			this.similarity = similarity;
		}

		public ChartPreferenceContext getContext() {
			return this.context;
		}

		public double getSimilarity() {
			return this.similarity;
		}

	}

	/**
	 * Returns the most similar learned context whose cosine similarity is strictly above 0.89. A
	 * context at exactly 0.89 is rejected, and an empty context list gives an empty Optional.
	 * Callers treat an empty result as "no preference applies".
	 */
	private Optional<ChartPreferenceContext> findContext(List<ChartPreferenceContext> contexts, List<Double> context) {
		return contexts.stream().map(c -> new ChartPreferenceContextSimilarity(c, RecommenderUtil.cosineSimilarity(c.getContextVector(), context)))
				// We need more than 0.89 similarity for the context to be
				// utilized
				.filter(sim -> sim.getSimilarity() > 0.89).sorted(Comparator.comparingDouble(ChartPreferenceContextSimilarity::getSimilarity).reversed())
				.map(sim -> sim.getContext()).findFirst();
	}

	/**
	 * Builds a context around the given vector, appends it to the caller's list (which must be
	 * mutable) and returns it.
	 */
	private ChartPreferenceContext createChartContext(List<ChartPreferenceContext> contexts, List<Double> vector) {
		ChartPreferenceContext context = new ChartPreferenceContext(vector);
		contexts.add(context);
		return context;
	}

	/**
	 * Blends the recommender score with the learned preference at 70/30, adds 30%, then caps at
	 * 1.0. For example, original 0.6 and preference 1.0 give (0.42 + 0.3) * 1.3 = 0.936.
	 * Preference 0.0 gives 0.42 * 1.3 = 0.546. Original 0.8 and preference 1.0 give 1.118, which
	 * is capped to 1.0.
	 */
	public double calculateScore(double original, double preference) {
		double score = original * (1.0 - PREFERENCE_SCORE_WEIGHT) + (PREFERENCE_SCORE_WEIGHT * preference);
		// increase the score by 30% to ensure that all results scored higher
		// than charts that weren't reached during matching.
		score += (score * 0.3);

		return score > MAX_PREFERENCE ? MAX_PREFERENCE : score;
	}

	// FIXME: only support preference based on the ones for which there is a
	// context. NLG is built according to the
	// current rank of the chart, and some charts may have a better rank after
	// ordering according to the preference.
	// a possible fix for this is to build the text for all charts after
	// applying the preference
	private int caclulateRank(double score, int originalRank, double preference) {
		// subtract the pref-score ratio in rank
		int rank = originalRank - (int) (originalRank * preference);

		// a maximal score gets rank -1
		if (score == MAX_PREFERENCE) {
			// A capped score of exactly 1.0 always puts the chart in front, whatever its original
			// rank.
			rank = -1;
		} else {
			// negative ranks are capped at -1
			rank = rank < 0 ? -1 : rank;
		}
		return rank;
	}

	/**
	 * Keeps one column together with one of its extracted feature sets and that set's column
	 * vector. prepColumns builds a list of these per column, and the binding code matches them
	 * back to columns by getIdForExpression.
	 */
	class ColumnInfoHolder {
		private IDataColumn column;
		private ExtractedFeatureSet set;
		private List<Double> columnVector;

		public ColumnInfoHolder(IDataColumn column, ExtractedFeatureSet set, List<Double> columnVector) {
			this.column = column;
			this.set = set;
			this.columnVector = columnVector;
		}

		public ExtractedFeatureSet getSet() {
			return this.set;
		}

		public IDataColumn getColumn() {
			return this.column;
		}

		public List<Double> getColumnVector() {
			return this.columnVector;
		}

	}

	/**
	 * Suggests full bindings for the named chart, given columns already bound to slots and extra
	 * unbound columns. Bound columns come first in allColumns. Each feature-set combination from
	 * the per-column lists becomes a context vector. When a context matches, processContext tries
	 * that context's learned bindings for the chart. Without a RecommendationModel there are no
	 * contexts, so the result is empty.
	 */
	public List<IBindingResult> getBindRecommendation(Map<BindingParams, Double> bindingParams, RecommendationModel recommendationModel,
			Map<String, IDataColumn> idToIDataColumn, List<Binding> bound, List<String> unbound, String chart, NLGProperties properties) {
		// flatten the bound bindings into their columns
		List<IDataColumn> boundColumns = bound.stream().flatMap(b -> b.getColumns().stream()).map(colString -> idToIDataColumn.get(colString))
				.collect(Collectors.toList());
		List<IDataColumn> unboundColumns = unbound.stream().map(s -> idToIDataColumn.get(s)).collect(Collectors.toList());
		List<IDataColumn> allColumns = Stream.concat(boundColumns.stream(), unboundColumns.stream()).collect(Collectors.toList());
		SpecAnalyserAdapter specAnalyserAdapter = null;
		if (recommendationModel != null) {
			specAnalyserAdapter = new SpecAnalyserAdapter(recommendationModel);
		}
		// Collections.emptyList() is immutable, but this list is only searched here and never
		// added to.
		List<ChartPreferenceContext> contexts = specAnalyserAdapter != null ? specAnalyserAdapter.getContexts() : Collections.emptyList();

		List<List<ColumnInfoHolder>> columnsInfoHolders = prepColumns(bindingParams, allColumns);
		List<List<ColumnInfoHolder>> combinations = VisRecommenderUtils.cartesianProduct(columnsInfoHolders);

		List<IBindingResult> result = new ArrayList<>();

		// Each combination holds ColumnInfoHolder entries built from every column. findContext is
		// tried on the full set first, then on shrinking sets.
		for (List<ColumnInfoHolder> combination : combinations) {
			List<ExtractedFeatureSet> efscombination = combination.stream().map(ColumnInfoHolder::getSet).collect(Collectors.toList());

			List<Double> contextVector = LearningUtils.getContextVector(efscombination);
			Optional<ChartPreferenceContext> context = findContext(contexts, contextVector);
			if (context.isPresent()) {
				// The full combination is passed even when the context was found on a reduced set,
				// so binding still covers every column.
				IBindingResult res = processContext(bound, unboundColumns, allColumns, chart, properties, combination, context.get());
				if (res != null) {
					result.add(res);
				}
				continue;
			}
			// no context was found for this combination, drop one measure at
			// a time while at least two measures remain and try again
			while (!context.isPresent() && getNumOfMeasureEFS(efscombination) >= 2) {
				efscombination = shrinkByOneMeasure(efscombination);
				contextVector = LearningUtils.getContextVector(efscombination);
				context = findContext(contexts, contextVector);
			}

			if (context.isPresent()) {
				IBindingResult res = processContext(bound, unboundColumns, allColumns, chart, properties, combination, context.get());
				if (res != null) {
					result.add(res);
				}
			}
		}

		return removeDuplicateBindings(result); // needed because when we
												// shrink,
												// we may encounter to the
												// same combination
												// which will
												// cause
												// duplication
	}

	/**
	 * Counts the feature sets whose feature type's ontology concept equals the measure concept. An
	 * empty list gives 0, which stops the shrinking loop.
	 */
	private int getNumOfMeasureEFS(List<ExtractedFeatureSet> efscombination) {
		int counter = 0;
		for (int i = 0; i < efscombination.size(); i++) {
			ExtractedFeatureSet efs = efscombination.get(i);
			if (efs.getFeatureType().getOntologyConcept().equals(BasicType.MEASURE.getOntologyConcept())) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Returns a new list without the first measure feature set and keeps the order of everything
	 * else. If there is no measure, the result is an equal copy.
	 */
	private List<ExtractedFeatureSet> shrinkByOneMeasure(List<ExtractedFeatureSet> efscombination) {
		boolean removed = false;
		List<ExtractedFeatureSet> result = new ArrayList<>();
		for (int i = 0; i < efscombination.size(); i++) {
			ExtractedFeatureSet efs = efscombination.get(i);
			if (removed == false) {
				if (efs.getFeatureType().getOntologyConcept().equals(BasicType.MEASURE.getOntologyConcept())) {
					removed = true;
				} else {
					result.add(efs);
				}
			} else {
				result.add(efs);
			}
		}
		return result;
	}

	/**
	 * Keeps the first result for each distinct chart and slot/column key, in encounter order,
	 * through BindingResultWrapper equality.
	 */
	private List<IBindingResult> removeDuplicateBindings(List<IBindingResult> result) {
		List<IBindingResult> newResults = new ArrayList<>();

		if (result.isEmpty()) {
			return newResults;
		}

		return result.stream().map(bindingResult -> new BindingResultWrapper(bindingResult)).distinct().map(BindingResultWrapper::getBindingResult)
				.collect(Collectors.toList());

	}

	/**
	 * Tries the context's learned bindings for the chart, highest preference first, and returns
	 * the first one that both fits the current bound columns and binds every unbound column.
	 * Returns null when none does, and the caller skips null.
	 */
	public IBindingResult processContext(List<Binding> bound, List<IDataColumn> unbound, List<IDataColumn> allColumns, String chart,
			NLGProperties properties, List<ColumnInfoHolder> combination, ChartPreferenceContext chartPrefcontext) {

		List<PreferedChart> preferredBindings = getPreferredBindings(chart, chartPrefcontext);
		// The copy is consumed by the two calls below: toBindingWrapper removes the holders used
		// by bound columns first, so toExtractedFeatureSet cannot give those same holders to
		// unbound columns.
		List<ColumnInfoHolder> combinationCopy = new ArrayList<>(combination);
		List<BindingWrapper> boundWrapper = toBindingWrapper(bound, combinationCopy);

		List<ExtractedFeatureSet> unboundEFS = toExtractedFeatureSet(unbound, combinationCopy);

		for (PreferedChart prefBinding : preferredBindings) {
			if (isBindingSimilarToLearnedBinding(boundWrapper, prefBinding)) {
				IBindingResult bindingResult = getBindingResult(boundWrapper, unboundEFS, allColumns, prefBinding, properties);
				if (bindingResult != null) {
					return bindingResult;
				}
			}
		}
		return null;
	}

	/**
	 * For each unbound column, takes the first remaining holder with the same getIdForExpression
	 * and removes it from the list. If the same id appears twice, the second match finds the next
	 * holder or only logs a warning, and that column is then left out.
	 */
	private List<ExtractedFeatureSet> toExtractedFeatureSet(List<IDataColumn> unbound, List<ColumnInfoHolder> combination) {
		List<ExtractedFeatureSet> result = new ArrayList<>();

		for (IDataColumn col : unbound) {
			Optional<ColumnInfoHolder> match = combination.stream().filter(colInfoHolder -> colInfoHolder.getColumn().getIdForExpression().equals(col.getIdForExpression())).findFirst();
			if (match.isPresent()) {
				combination.remove(match.get());
				result.add(match.get().getSet());
			} else {
				if (LOGGER.isWarnEnabled()) {
					LOGGER.warn(String.format("Couldn't find %s in the combination", col.getIdForExpression()));
				}
			}
		}

		return result;
	}

	/**
	 * Wraps each existing binding with the vectors of its columns, removing matched holders from
	 * the shared list. Column ids with no holder are skipped, so such a wrapper has fewer vectors
	 * than columns, and those columns are not checked by isBindingSimilarToLearnedBinding.
	 */
	private List<BindingWrapper> toBindingWrapper(List<Binding> bound, List<ColumnInfoHolder> combination) {
		List<BindingWrapper> result = new ArrayList<>();

		for (Binding binding : bound) {
			List<String> columns = binding.getColumns();
			List<ColumnInfoHolder> columnInfoHolders = new ArrayList<>();
			for (String colId : columns) {
				Optional<ColumnInfoHolder> match = combination.stream()
						.filter(colInfoHolder -> colInfoHolder.getColumn().getIdForExpression().equals(colId)).findFirst();
				if (match.isPresent()) {
					combination.remove(match.get());
					columnInfoHolders.add(match.get());
				}
			}
			result.add(new BindingWrapper(binding, columnInfoHolders));
		}
		return result;
	}

	/**
	 * Adds the column vectors and feature sets of an existing binding, in the binding's column
	 * order, so they can be compared with a learned chart's slot vectors.
	 */
	class BindingWrapper {
		private Binding binding;
		private List<List<Double>> columnVectors = new ArrayList<>();
		private List<ExtractedFeatureSet> extractedFeatureSets = new ArrayList<>();

		public BindingWrapper(Binding binding, List<ColumnInfoHolder> columnInfoHolders) {
			this.binding = binding;
			for (ColumnInfoHolder cih : columnInfoHolders) {
				this.columnVectors.add(cih.getColumnVector());
				this.extractedFeatureSets.add(cih.getSet());
			}
		}

		public Binding getBinding() {
			return this.binding;
		}

		public String getSlot() {
			return this.binding.getSlot();
		}

		public List<List<Double>> getColumnVectors() {
			return this.columnVectors;
		}

		public List<String> getColumns() {
			return binding.getColumns();
		}

		public List<ExtractedFeatureSet> getExtractedFeatureSets() {
			return this.extractedFeatureSets;
		}
	}

	/**
	 * Binds the unbound feature sets into slots of the preferred chart, never reusing a slot that
	 * is already bound unless that slot has flexible capacity. It returns a BindingResult only
	 * when getBindings reports every slot assignment complete. The new bindings are appended to a
	 * fresh list, so the callers' bindings are not modified.
	 */
	private IBindingResult getBindingResult(List<BindingWrapper> bound, List<ExtractedFeatureSet> unboundColumns, List<IDataColumn> allColumns,
			PreferedChart prefChart, NLGProperties properties) {

		List<Binding> bindings = bound.stream().map(b -> b.getBinding()).collect(Collectors.toList());
		Set<String> boundSLots = bindings.stream().map(b -> b.getSlot()).collect(Collectors.toSet());
		BindingResultState brs = getBindings(unboundColumns, prefChart, boundSLots);

		if (brs.isAllBounded()) {
			bindings.addAll(brs.getBindings());
			BindingResult res = new BindingResult(properties.getLocale(), prefChart.getChartName(), bindings, Collections.emptyList(), 0,
					PreferenceLevel.HIGH, false, true);
			generateNLGForResult(bound, allColumns, properties, bindings, unboundColumns, res, brs.getFlexibleSlotCapacitySet());
			return res;

		} else {
			return null;
		}
	}

	/**
	 * Adds natural-language text to the result. It chooses a chart descriptor that fits the slots
	 * just bound and passes it the feature sets of the bound and unbound columns. Nothing is
	 * generated if no descriptor fits, and only a warning is logged.
	 */
	private void generateNLGForResult(List<BindingWrapper> bound, List<IDataColumn> allColumns, NLGProperties properties, List<Binding> bindings,
			List<ExtractedFeatureSet> unboundColsExtractedFS, BindingResult res, Set<String> flexableCapacitySlot) {

		List<IChartDescriptor> internalCharts = properties.getInternalChartDescriptors();
		List<IExternalChartDescriptor> externalCharts = properties.getExternalChartDescriptors();
		Locale locale = properties.getLocale();

		List<ExtractedFeatureSet> allColumnsEFS = bound.stream().flatMap(b -> b.getExtractedFeatureSets().stream()).collect(Collectors.toList());
		allColumnsEFS.addAll(unboundColsExtractedFS);

		Map<String, String> idForExpressionToColumnName = allColumns.stream()
				.collect(Collectors.toMap(c -> c.getIdForExpression(), c -> c.getName(), (l1, l2) -> l2));
		List<String> allBoundSlots = res.getBinding().stream().map(b -> b.getSlot()).collect(Collectors.toList());

		List<IBaseChartDescriptor> allDescriptors = Stream.concat(internalCharts.stream(), externalCharts.stream()).collect(Collectors.toList());

		// A descriptor fits only if the number of its multi-measure elements whose slot is
		// flexible equals the number of flexible slots, and its slots include every bound slot.
		// Among fitting descriptors, the one with the fewest elements is chosen.
		Optional<IBaseChartDescriptor> chartDescriptorOpt = allDescriptors.stream().filter(cd -> {
			List<ChartElement> chartElements = cd.getElements().stream().filter(e -> flexableCapacitySlot.contains(e.getType().getSlot()))
					.filter(e -> e.isMultiMeasure()).collect(Collectors.toList());
			return chartElements.size() == flexableCapacitySlot.size();
		}).filter(cd -> {
			Set<String> slots = cd.getElements().stream().map(ce -> ce.getType().getSlot()).collect(Collectors.toSet());
			return slots.containsAll(allBoundSlots);
		}).sorted(Comparator.comparingInt(e -> e.getElements().size())).findFirst();

		if (chartDescriptorOpt.isPresent()) {
			IBaseChartDescriptor chartDescriptor = chartDescriptorOpt.get();
			if (chartDescriptor instanceof IExternalChartDescriptor) {
				((IExternalChartDescriptor) chartDescriptor).addNaturalLanguageToBinding(locale, allColumns, res);
			} else {
				res.generateNaturalLanguage(locale, (IChartDescriptor) chartDescriptor, allColumnsEFS, bindings, idForExpressionToColumnName);
			}
		} else {
			LOGGER.warn("a matching chart descriptor to the current binding was not found");
		}
	}

	/**
	 * The bound columns fit a learned chart only if every existing binding passes isBoundColumnOk
	 * against that chart's learned vectors for the same slot. An empty bound list always fits.
	 */
	private boolean isBindingSimilarToLearnedBinding(List<BindingWrapper> bound, PreferedChart prefChart) {

		for (BindingWrapper binding : bound) {
			String slot = binding.getSlot();
			List<List<Double>> slotBindingVectors = prefChart.getSlotBinding(slot);
			List<List<Double>> boundColumnsVectors = binding.getColumnVectors();

			if (!isBoundColumnOk(slotBindingVectors, boundColumnsVectors)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes every column vector that has cosine similarity of at least 0.89 to some learned slot
	 * vector, and succeeds only if none are left. No columns means success, and columns with no
	 * learned vectors mean failure. Note the >= here against the strict > in findContext.
	 */
	private boolean isBoundColumnOk(List<List<Double>> slotBindingVectors, List<List<Double>> columnsVectors) {
		List<List<Double>> columnVectorsCopy = new ArrayList<>(columnsVectors);

		for (List<Double> slotBindingVector : slotBindingVectors) {
			columnVectorsCopy.removeIf(columnVector -> RecommenderUtil.cosineSimilarity(columnVector, slotBindingVector) >= 0.89);
		}
		return columnVectorsCopy.isEmpty();
	}

	/**
	 * Returns the context's preferences for this chart, highest preference first, so
	 * processContext tries the strongest learned binding first.
	 */
	private List<PreferedChart> getPreferredBindings(String chart, ChartPreferenceContext chartPreferenceContext) {
		List<PreferedChart> preferredCharts = chartPreferenceContext.getChartPreference(chart);
		return preferredCharts.stream().sorted(Comparator.comparingDouble((PreferedChart chartee) -> chartee.getPreference()).reversed())
				.collect(Collectors.toList());
	}

	/**
	 * Builds one list per column, in allColumns order, with a holder for each feature set
	 * FeatureExtracter returns for that column under the given binding parameters. A column that
	 * yields no feature sets gives an empty inner list.
	 */
	private List<List<ColumnInfoHolder>> prepColumns(Map<BindingParams, Double> bindingParams, List<IDataColumn> allColumns) {

		List<List<ColumnInfoHolder>> columnsInfoHolders = new ArrayList<>(allColumns.size());

		for (IDataColumn col : allColumns) {
			List<ExtractedFeatureSet> extractedFeatureSets = FeatureExtracter.extractFeatureSetFromColumn(col, bindingParams, true, 0, false);

			List<ColumnInfoHolder> columnInfoHolders = new ArrayList<>(extractedFeatureSets.size());

			for (ExtractedFeatureSet set : extractedFeatureSets) {
				ColumnInfoHolder holder = new ColumnInfoHolder(col, set, LearningUtils.getColumnVector(set));
				columnInfoHolders.add(holder);
			}
			columnsInfoHolders.add(columnInfoHolders);
		}

		return columnsInfoHolders;

	}

	/**
	 * Rebinds and rescores one internal recommendation from the best-matching learned preference
	 * for its chart label. Every early exit returns the same instance, and rankRecommendations
	 * depends on this to tell unchanged charts apart. Only the single highest-preference learned
	 * chart is considered.
	 */
	private RecommendedVisualization adjustRecommendation(List<ChartPreferenceContext> contexts, Locale locale, RecommendedVisualization recommendation) {
		List<Double> contextVector = SpecAnalyserAdapter.createContextVectorFromFeatures(recommendation.getFeatures());

		if (contextVector == null) {
			return recommendation;
		}

		Optional<ChartPreferenceContext> context = findContext(contexts, contextVector);

		if (!context.isPresent()) {
			return recommendation;
		}
		ChartPreferenceContext matchingContext = context.get();

		// FIXME need to handle multiple preferences for the same chartType
		Optional<PreferedChart> preferedChart = matchingContext.getChartPreference(recommendation.getLabel()).stream()
				.sorted(Comparator.comparingDouble((PreferedChart chart) -> chart.getPreference()).reversed()).findFirst();

		if (!preferedChart.isPresent()) {
			return recommendation;
		}

		PreferedChart chart = preferedChart.get();

		// TODO investigate why number of features in recommendation and in
		// learined chart is not equal.
		if (recommendation.getColumnBindings().size() != chart.getBindings().size()) {
			return recommendation;
		}

		List<IDataColumn> columns = recommendation.getFeatures().stream().map(f -> f.getColumn()).collect(Collectors.toList());
		List<ExtractedFeatureSet> featuresWithConcepts = new ArrayList<>();
		// For each column, uses the first feature set whose concept is not "NONE", and otherwise
		// the first one. get(0) throws if extraction returns nothing for a column.
		for (IDataColumn col : columns) {
			List<ExtractedFeatureSet> extractedFeatures = FeatureExtracter.extractFeatureSetFromColumn(col, new EnumMap<BindingParams, Double>(BindingParams.class),
					true, 0, false);
			Optional<ExtractedFeatureSet> featureMatch = extractedFeatures.stream().filter(fs -> !fs.getConcept().equals("NONE")).findFirst();
			if (featureMatch.isPresent()) {
				featuresWithConcepts.add(featureMatch.get());
			} else {
				featuresWithConcepts.add(extractedFeatures.get(0));
			}

		}

		// With an empty bound set, every slot of the learned chart is available.
		BindingResultState brs = getBindings(featuresWithConcepts, chart, Collections.EMPTY_SET);

		// FIXME? here in order to change score of recommendation, all
		// bindings must match and be valid
		if (!brs.allBounded) {
			return recommendation;
		}
		List<Binding> bindings = brs.bindings;
		// The adjusted recommendation takes the blended score, a rank moved by the preference, and
		// the learned sentiment. Natural language is regenerated only when a locale is given.
		double score = calculateScore(recommendation.getScore(), chart.getPreference());
		int rank = caclulateRank(score, recommendation.getRank(), chart.getPreference());
		RecommendedVisualization adjustedRecommendation = new RecommendedVisualization(recommendation, bindings, score, rank);
		adjustedRecommendation.setSentiment(chart.getSentiment());

		if (locale != null) {

			Map<String, String> mapColumnIdForExpresionToColumnName = VisRecommenderUtils
					.getColumnIdNameMap(recommendation.getFeatures().stream().map(ExtractedFeatureSet::getColumn).collect(Collectors.toSet()));

			adjustedRecommendation.generateNaturalLanguage(locale, mapColumnIdForExpresionToColumnName);
		}

		return adjustedRecommendation;
	}

	// TODO change this class to include multiple bindings
	class BindingResultState {
		private final List<Binding> bindings;
		private final boolean allBounded;
		private final Set<String> flexibleSlotCapacitySet;

		public BindingResultState(List<Binding> bindings, boolean allBounded, Set<String> flexibleSlotCapacitySet) {
			this.bindings = bindings;
			this.allBounded = allBounded;
			this.flexibleSlotCapacitySet = flexibleSlotCapacitySet;
		}

		public List<Binding> getBindings() {
			return this.bindings;
		}

		public Set<String> getFlexibleSlotCapacitySet() {
			return this.flexibleSlotCapacitySet;
		}

		public boolean isAllBounded() {
			return this.allBounded;
		}

	}

	/**
	 * Assigns feature sets to slots of a learned chart. Slots already bound are excluded unless
	 * they have flexible capacity. Flexible slots only take columns with a measure concept. Scores
	 * are grouped per column with each group sorted best first, and getBestSlotToColumnBindingMap
	 * picks the combination.
	 */
	private BindingResultState getBindings(List<ExtractedFeatureSet> features, PreferedChart chart, Set<String> boundSlots) {
		Set<String> flexibleSlotCapacitySet = chart.getFlexibleSlotCapacitySet();
		List<String> availableSlots = chart.getSlots().stream().filter(s -> flexibleSlotCapacitySet.contains(s) || !boundSlots.contains(s))
				.collect(Collectors.toList());
		List<SlotSimilarityScore> scores = getSlotSimilarityScores(features, chart, availableSlots);
		scores = scores.stream().filter(s -> {
			if (flexibleSlotCapacitySet.contains(s.slot)) {
				if (!s.column.getFlatListOfConcepts().contains(BasicType.MEASURE.getOntologyConcept())) {
					return false;
				}
			}
			return true;
		}).collect(Collectors.toList());
		Map<IDataColumn, List<SlotSimilarityScore>> columnBindings = scores.stream()
				.sorted(Comparator.comparingDouble((SlotSimilarityScore slotSim) -> slotSim.score).reversed()).collect(Collectors.groupingBy(sim -> sim.column));

		Map<String, List<IDataColumn>> slotBindings = getBestSlotToColumnBindingMap(columnBindings, flexibleSlotCapacitySet);

		List<Binding> result = new ArrayList<>();
		for (Map.Entry<String, List<IDataColumn>> entry : slotBindings.entrySet()) {
			String slot = entry.getKey();

			List<String> columnIds = entry.getValue().stream().flatMap(col -> columnToIds(col)).collect(Collectors.toList());
			result.add(new Binding(columnIds, slot));
		}
		// The loop adds one Binding per map entry, so the sizes always match. The state is
		// therefore complete exactly when at least one slot got a column.
		if (!slotBindings.isEmpty() && result.size() == slotBindings.size()) {
			return new BindingResultState(result, true, flexibleSlotCapacitySet);
		} else {
			return new BindingResultState(result, false, flexibleSlotCapacitySet);
		}

	}

	/**
	 * A hierarchical column contributes the ids of all its hierarchy levels to the binding, and a
	 * plain column contributes its own id.
	 */
	private Stream<String> columnToIds(IDataColumn column) {
		if (column.isHierchical()) {
			return column.getHierarchy().stream().map(c -> c.getIdForExpression());
		}
		return Stream.of(column.getIdForExpression());

	}

	/**
	 * Takes the cartesian product of the columns' candidate slot lists and drops combinations that
	 * put two columns on one fixed slot. It prefers the highest-sum combination whose every score
	 * is at least 0.5, then the highest-sum combination overall, and returns an empty map when
	 * nothing remains. For example, A{x:0.9, y:0.6} and B{x:0.7, y:0.55} give (A→x, B→y) with a
	 * sum of 1.45.
	 */
	private Map<String, List<IDataColumn>> getBestSlotToColumnBindingMap(Map<IDataColumn, List<SlotSimilarityScore>> columnBindings,
			Set<String> flexibleSlotCapacitySet) {

		List<List<SlotSimilarityScore>> scores = new ArrayList<>(columnBindings.values());

		// Stream sorting is stable, so after sorting by the consistency string and then by score
		// sum, combinations with equal sums keep the string order. This makes the choice between
		// them repeatable.
		List<List<SlotSimilarityScore>> sortedCombinations = VisRecommenderUtils.cartesianProduct(scores).stream().sorted(consistencySorter)
				.sorted(scoreSorter)
				.filter(s -> preventMultipleColsOnSameSlot(s, flexibleSlotCapacitySet)).collect(Collectors.toList());

		List<List<SlotSimilarityScore>> topCombinationsAllScoresAboveThreshhold = sortedCombinations.stream().filter(minScoreFilter)
				.collect(Collectors.toList());

		if (!topCombinationsAllScoresAboveThreshhold.isEmpty()) {
			return createSlotToColumnBindingMap(topCombinationsAllScoresAboveThreshhold.get(0));
		}

		if (!sortedCombinations.isEmpty()) {
			return createSlotToColumnBindingMap(sortedCombinations.get(0));
		}
		return Collections.emptyMap();
	}

	/**
	 * Rejects a combination if any slot outside the flexible set appears more than once. Flexible
	 * slots may take any number of columns.
	 */
	private boolean preventMultipleColsOnSameSlot(List<SlotSimilarityScore> scores, Set<String> flexibleSlotCapacitySet) {
		Set<String> seenSlots = new HashSet<>();
		for (SlotSimilarityScore score : scores) {
			if (!flexibleSlotCapacitySet.contains(score.slot) && !seenSlots.add(score.slot)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Groups the chosen columns by slot, keeping their order within each slot.
	 */
	private Map<String, List<IDataColumn>> createSlotToColumnBindingMap(List<SlotSimilarityScore> slotSimilarityScoreList) {

		Map<String, List<SlotSimilarityScore>> slotToSimScore = slotSimilarityScoreList.stream().collect(Collectors.groupingBy(c -> c.slot));
		return slotToSimScore.entrySet().stream()
				.collect(Collectors.toMap(c -> c.getKey(), c -> c.getValue().stream().map(v -> v.column).collect(Collectors.toList())));
	}

	/**
	 * Minimum cosine score every slot choice in a combination must reach for minScoreFilter to
	 * prefer that combination.
	 */
	private static double THRESHHOLD = 0.5;

	/**
	 * Orders combinations by the sum of their similarity scores, highest first.
	 */
	private Comparator<List<SlotSimilarityScore>> scoreSorter = Comparator
			.comparingDouble((List<SlotSimilarityScore> slotSimList) -> slotSimList.stream().mapToDouble(slotSimilarityScore -> slotSimilarityScore.score).sum())
			.reversed();

	/**
	 * Sorts both lists by slot name in place, then compares their concatenated toString forms.
	 * This gives a fixed order independent of map iteration. It needs non-empty lists, because
	 * get() on an empty reduce throws.
	 */
	private Comparator<List<SlotSimilarityScore>> consistencySorter = (first, second) -> {
		first.sort(Comparator.comparing(s -> s.slot));
		second.sort(Comparator.comparing(s -> s.slot));

		String stringRep1 = first.stream().map(sss -> sss.toString()).reduce((s1, s2) -> s1 + s2).get();

		String stringRep2 = second.stream().map(sss -> sss.toString()).reduce((s1, s2) -> s1 + s2).get();

		// sort beased on the similar string representation so the
		// corspond
		// dirctly to each other
		return stringRep1.compareTo(stringRep2);
	};

	/**
	 * Accepts a combination only if every slot choice scores at least THRESHHOLD.
	 */
	private Predicate<List<SlotSimilarityScore>> minScoreFilter = slotSimilarityScoreList -> {
		for (SlotSimilarityScore score : slotSimilarityScoreList) {
			if (score.score < THRESHHOLD) {
				// less than our admissibility score, we return false and filter
				// out this Slot-List and chose another to continue with
				return false;
			}
		}
		return true;
	};

	/**
	 * take each feature and get the most similar slot score of that feature for
	 * the chart
	 * 
	 * @param features
	 *            list of extracted feature sets
	 * @param chart
	 *            the preferedChart learned so far
	 * @param availableSlots
	 *            the slots that may be bound
	 * @return the best slot similarity score of each feature for each slot
	 */
	private List<SlotSimilarityScore> getSlotSimilarityScores(List<ExtractedFeatureSet> features, PreferedChart chart, List<String> availableSlots) {

		// Each feature contributes one entry per available slot, holding only its best-scoring
		// learned vector. A slot with no learned vectors makes get(0) throw
		// IndexOutOfBoundsException.
		List<SlotSimilarityScore> scores = new ArrayList<>();

		for (ExtractedFeatureSet columnEFS : features) {
			List<Double> columnVector = LearningUtils.getColumnVector(columnEFS);
			for (String slot : availableSlots) {
				List<List<Double>> slotBindingVectors = chart.getSlotBinding(slot);
				List<SlotSimilarityScore> similarityScores = new ArrayList<>();

				for (List<Double> slotBindingVector : slotBindingVectors) {
					double cosineSimilarityScore = RecommenderUtil.cosineSimilarity(columnVector, slotBindingVector);
					SlotSimilarityScore similarityScore = new SlotSimilarityScore(columnEFS.getColumn(), slot, slotBindingVector, slotBindingVectors.size(),
							cosineSimilarityScore);
					similarityScores.add(similarityScore);
				}
				ToDoubleFunction<SlotSimilarityScore> scorer = b -> b.score;
				similarityScores = similarityScores.stream().sorted(Comparator.comparingDouble(scorer).reversed()).collect(Collectors.toList());
				scores.add(similarityScores.get(0));
			}
		}
		return scores;
	}

	/**
	 * Does for an external recommendation what adjustRecommendation does. The context and column
	 * vectors are built from its current bindings and descriptor, and columns are then placed
	 * greedily instead of through the cartesian search. Every early exit returns the same
	 * instance, so rankRecommendations treats the chart as unchanged.
	 */
	private ExternalRecommendedVisualization adjustExternalRecommendation(List<ChartPreferenceContext> contexts, Locale locale, ExternalRecommendedVisualization recommendation,
			Map<BindingParams, Double> thresholds, Map<String, IDataColumn> labelToIDataColumnmap) {
		List<Double> contextVector = LearningUtils.getContextVector(recommendation.getColumnBindings(), labelToIDataColumnmap, thresholds, recommendation.getDescriptor());

		if (contextVector == null) {
			return recommendation;
		}

		Optional<ChartPreferenceContext> context = findContext(contexts, contextVector);

		if (!context.isPresent()) {
			return recommendation;
		}
		ChartPreferenceContext matchingContext = context.get();

		// FIXME need to handle multiple preferences for the same chartType
		Optional<PreferedChart> preferedChart = matchingContext.getChartPreference(recommendation.getLabel()).stream()
				.sorted(Comparator.comparingDouble((PreferedChart chart) -> chart.getPreference()).reversed()).findFirst();

		if (!preferedChart.isPresent()) {
			return recommendation;
		}

		PreferedChart chart = preferedChart.get();

		Set<String> flexibleSlotCapacitySet = chart.getFlexibleSlotCapacitySet();

		Map<String, List<Double>> columnVectorMapString = LearningUtils.getColumnVectors(recommendation.getColumnBindings(), labelToIDataColumnmap, thresholds,
				recommendation.getDescriptor());

		// Keys the vectors by column through the label map. Collectors.toMap throws
		// IllegalStateException if two labels resolve to the same column.
		Map<IDataColumn, List<Double>> columnVectorMap = columnVectorMapString.entrySet().stream()
				.collect(Collectors.toMap(c -> labelToIDataColumnmap.get(c.getKey()), c -> c.getValue()));

		// For each column, the best score per slot among that slot's learned vectors, sorted
		// highest first and grouped by column id. A column's list is its slot preference order.
		Map<String, List<SlotSimilarityScore>> columnBindings = columnVectorMap.entrySet().stream().flatMap(entry -> {

			List<Double> columnVector = entry.getValue();

			// max returns the highest similarity per slot, as used in getSlotSimilarityScores.
			return chart.getSlots().stream().map(slot -> chart.getSlotBinding(slot).stream()
					.map(v -> new SlotSimilarityScore(entry.getKey(), slot, v, chart.getSlotBinding(slot).size(), RecommenderUtil.cosineSimilarity(columnVector, v)))
					.max(Comparator.comparingDouble((SlotSimilarityScore slotSim) -> slotSim.score))).filter(Optional::isPresent).map(Optional::get)
					.sorted(Comparator.comparingDouble((SlotSimilarityScore slotSim) -> slotSim.score).reversed());
		}).collect(Collectors.groupingBy(sim -> sim.column.getIdForExpression()));

		Map<String, List<IDataColumn>> slotBindings = new HashMap<>();

		// Columns are placed in the recommendation's binding order: each takes its highest-scoring
		// slot that is flexible or still under its capacity. For example, with a one-vector slot x
		// that both A and B prefer, A gets x and B falls to its next slot. A column with no
		// candidate slot is left out.
		recommendation.getColumnBindings().forEach(binding -> {

			for (String column : binding.getColumns()) {
				List<SlotSimilarityScore> candidates = columnBindings.getOrDefault(column, Collections.emptyList());
				for (SlotSimilarityScore candidate : candidates) {
					List<IDataColumn> columns = slotBindings.computeIfAbsent(candidate.slot, slot -> new ArrayList<>());
					if (flexibleSlotCapacitySet.contains(candidate.slot) || columns.size() < candidate.slotCapacity) {
						slotBindings.compute(candidate.slot, (slot, cols) -> {
							cols.add(candidate.column);
							return cols;
						});
						break;
					}
				}
			}

		});

		List<Binding> bindings = slotBindings.entrySet().stream().map(e -> new Binding(e.getValue().stream().map(col -> col.getIdForExpression()).collect(Collectors.toList()), e.getKey()))
				.collect(Collectors.toList());

		// Score, rank and sentiment are applied here exactly as in adjustRecommendation.
		double score = calculateScore(recommendation.getScore(), chart.getPreference());
		int rank = caclulateRank(score, recommendation.getRank(), chart.getPreference());
		ExternalRecommendedVisualization adjustedRecommendation = new ExternalRecommendedVisualization(recommendation, bindings, score, rank);
		adjustedRecommendation.setSentiment(chart.getSentiment());

		if (locale != null) {
			// Descriptors without IChartNLGDescription keep the text of the original
			// recommendation, whatever that contains.
			if (adjustedRecommendation.getDescriptor() instanceof IChartNLGDescription) {
				IChartNLGDescription chartNLG = (IChartNLGDescription) adjustedRecommendation.getDescriptor();
				List<IDataColumn> columns = columnVectorMap.keySet().stream().collect(Collectors.toList());
				List<ExtractedFeatureSet> features = ChartNLGUtils.getFeaturesForDescription(columns);

				Map<String, String> mapColumnIdForExpresionToColumnName = VisRecommenderUtils
						.getColumnIdNameMap(features.stream().map(ExtractedFeatureSet::getColumn).collect(Collectors.toSet()));

				Optional<ChartDescription> cd = chartNLG.processNaturalLanguage(features, mapColumnIdForExpresionToColumnName,
						adjustedRecommendation.getColumnBindings(), locale);

				if (cd.isPresent()) {
					ChartDescription des = cd.get();
					adjustedRecommendation.setNaturalLanguage(des.getLabel(), des.getTitle(), des.getDescription(), locale);
				}
			}
		}

		return adjustedRecommendation;
	}

	/**
	 * Adjusts every recommendation and splits the lists into adjusted and unchanged by equals.
	 * Adjustment returns the same instance when it does nothing. The sorted results replace the
	 * contents of both input lists in place.
	 */
	public void rankRecommendations(List<ChartPreferenceContext> contexts, Locale locale, List<RecommendedVisualization> recommendations,
			List<ExternalRecommendedVisualization> extRecommendations, Map<BindingParams, Double> thresholds, Map<String, IDataColumn> labelToIDataColumnMap) {
		List<RecommendedVisualization> unchangedCharts = new ArrayList<>();
		List<RecommendedVisualization> adjustedCharts = new ArrayList<>();
		for (RecommendedVisualization chart : recommendations) {
			RecommendedVisualization adjusted = adjustRecommendation(contexts, locale, chart);
			if (adjusted.equals(chart)) {
				unchangedCharts.add(chart);
			} else {
				adjustedCharts.add(adjusted);
			}
		}

		List<ExternalRecommendedVisualization> extUnchangedCharts = new ArrayList<>();
		List<ExternalRecommendedVisualization> extAdjustedCharts = new ArrayList<>();
		for (ExternalRecommendedVisualization chart : extRecommendations) {
			ExternalRecommendedVisualization adjusted = adjustExternalRecommendation(contexts, locale, chart, thresholds, labelToIDataColumnMap);
			if (adjusted.equals(chart)) {
				extUnchangedCharts.add(chart);
			} else {
				extAdjustedCharts.add(adjusted);
			}
		}

		// adding the context-unchanged charts to the list of context-changed
		// charts, so that their scores (and then, rankings) will be different
		if (adjustedCharts.isEmpty() && extAdjustedCharts.isEmpty()) {
			adjustedCharts.addAll(unchangedCharts);
			extAdjustedCharts.addAll(extUnchangedCharts);
		} else {
			for (RecommendedVisualization chart : unchangedCharts) {
				chart.setScore(calculateScore(chart.getScore(), 0.0));
			}
			adjustedCharts.addAll(unchangedCharts);

			for (ExternalRecommendedVisualization chart : extUnchangedCharts) {
				chart.setScore(calculateScore(chart.getScore(), 0.0));
			}
			extAdjustedCharts.addAll(extUnchangedCharts);
		}

		// Internal and external lists are sorted separately by score, highest first, and are never
		// merged.
		adjustedCharts = adjustedCharts.stream().sorted(Comparator.comparingDouble(BaseRecommendedVisualization::getScore).reversed()).collect(Collectors.toList());

		recommendations.clear();
		recommendations.addAll(adjustedCharts);

		extAdjustedCharts = extAdjustedCharts.stream().sorted(Comparator.comparingDouble(BaseRecommendedVisualization::getScore).reversed()).collect(Collectors.toList());

		extRecommendations.clear();
		extRecommendations.addAll(extAdjustedCharts);

	}

	/**
	 * Maps a sentiment to a preference weight. LIKE gives 1.0 and DISLIKE gives -1.0, and USE adds
	 * 0.2 to the previous weight, so 0.9 becomes 1.1 and is capped to 1.0. Any other sentiment
	 * gives 0.0. Only the upper bound is capped, and a null sentiment makes the switch throw
	 * NullPointerException.
	 */
	public static double calculateWeight(double originalWeight, Sentiment sentiment) {
		double weight = 0.0;
		switch (sentiment) {
		case LIKE:
			weight = MAX_PREFERENCE;
			break;
		case DISLIKE:
			weight = -1 * MAX_PREFERENCE;
			break;
		case USE:
			weight = originalWeight + PREFERENCE_INCREMENT;
			break;
		default:
			break;
		}
		return weight > MAX_PREFERENCE ? MAX_PREFERENCE : weight;
	}

	/**
	 * Extracts features from the bindings with validation against the candidate chart. It records
	 * the preference through the adapter only when features were found, and returns whether it
	 * did. Validation failures surface as InvalidColumnBindingException.
	 */
	public boolean learn(SpecAnalyserAdapter specAnalyserAdapter, IBaseChartDescriptor candidate, List<Binding> bindings, Sentiment sentiment, Map<BindingParams, Double> bindingParams,
			Map<String, IDataColumn> colIdToIDataColumn) throws InvalidColumnBindingException {
		List<ExtractedFeatureSet> mappings = LearningUtils.getFeaturesFromBindingsWithValidation(bindings, colIdToIDataColumn, bindingParams, candidate);
		if (mappings.isEmpty()) {
			return false;
		}
		specAnalyserAdapter.learn(candidate.getName(), bindings, mappings, sentiment);
		return true;
	}

	/**
	 * Equality key for removeDuplicateBindings: the chart name followed by each binding's slot and
	 * column list, in binding order. The same bindings in a different order count as different.
	 */
	private class BindingResultWrapper {
		String bindingID;
		IBindingResult bindingResult;

		public BindingResultWrapper(IBindingResult r) {
			this.bindingResult = r;

			StringBuilder builder = new StringBuilder();
			builder.append(r.getChart());

			List<Binding> bindings = r.getBinding();
			for (Binding b : bindings) {
				builder.append(b.getSlot());
				builder.append(b.getColumns());
			}
			this.bindingID = builder.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			BindingResultWrapper that = (BindingResultWrapper) o;
			return Objects.equals(this.bindingID, that.bindingID);
		}

		@Override
		public int hashCode() {

			return Objects.hash(this.bindingID);
		}

		public IBindingResult getBindingResult() {
			return this.bindingResult;
		}

	}

}
