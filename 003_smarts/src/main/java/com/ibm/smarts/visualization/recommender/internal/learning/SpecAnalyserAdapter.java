/*
 * Learns chart preferences into a RecommendationModel and turns both that model and a new
 * dataset's extracted features into normalized numeric vectors for similarity matching. learn
 * records one user choice. It finds or creates the chart, a context binned by counts of category,
 * location, date and measure columns, a slot mapping and its slots. It then raises bucketed
 * statistic and concept frequencies, rescores the context by sentiment and decays contexts with
 * the same key in the other charts. getContexts reads the model back and groups slot mappings
 * whose context vectors have cosine similarity above 0.89. The static FromFeatures builders lay
 * out their blocks in the same order as the FromRecModel builders, padded to 50 columns.
 */
package com.ibm.smarts.visualization.recommender.internal.learning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.bi.recommendationmodel.Categorical;
import com.ibm.bi.recommendationmodel.Chart;
import com.ibm.bi.recommendationmodel.Concept;
import com.ibm.bi.recommendationmodel.Context;
import com.ibm.bi.recommendationmodel.ContextKey;
import com.ibm.bi.recommendationmodel.Geography;
import com.ibm.bi.recommendationmodel.Measure;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.bi.recommendationmodel.Slot;
import com.ibm.bi.recommendationmodel.SlotMapping;
import com.ibm.bi.recommendationmodel.StatisticBucket;
import com.ibm.bi.recommendationmodel.StatisticBucketRange;
import com.ibm.bi.recommendationmodel.StatisticType;
import com.ibm.bi.recommendationmodel.Temporal;
import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Holds one model instance; learn mutates it and every FromRecModel builder reads it, so results
 * of getContexts change after each learn call.
 */
public class SpecAnalyserAdapter {

	private RecommendationModel recommendationModel;
	/**
	 * Concept names compared against the strings that getConcepts receives; a match switches
	 * getConcepts to a special frequency rule.
	 */
	private static final String HIERARCHY = "HIERARCHY";
	private static final String BIVALUED = "BIVALUED";
	private static final String ORDINAL = "ORDINAL";
	/**
	 * Column capacity that every vector is padded to with zeros; with more than 50 columns the
	 * padding ranges are empty, so nothing is added.
	 */
	private static final int MAX_COLUMN_COUNT = 50;
	/**
	 * Scales the four type-share entries of a context vector, e.g. one category among two columns
	 * gives 4.0 * 0.5 = 2.0 before normalization.
	 */
	private static final double TYPE_COUNT_BOOST_WEIGHT = 4.0;
	/**
	 * Multiplies distinct-count entries before they are divided by MAX_DISTINCT_COUNT_BUCKET, in
	 * both the model and feature context vectors.
	 */
	protected static final double DISTINCT_COUNT_BOOST_WEIGHT = 2.0;
	/**
	 * Largest finite bucket limit for distinct counts; divides bucket representatives so they
	 * share a scale with the other vector entries.
	 */
	private static final double MAX_DISTINCT_COUNT_BUCKET = StatisticBucketRange
			.getFiniteUpperLimitForBucket(StatisticType.DISTINCT_COUNT);
	/**
	 * Same scaling ceiling for min and max values; the MAX_VALUE limit is also applied to min.
	 */
	private static final double BUCKET_CEILING_FOR_MAX_MIN = StatisticBucketRange
			.getFiniteUpperLimitForBucket(StatisticType.MAX_VALUE);
	/**
	 * One-hot type prefix of a column vector, in the order category, date, location, measure.
	 */
	private static final List<Double> CATEGORY_VECTOR = Arrays.asList(1.0, 0.0, 0.0, 0.0);
	private static final List<Double> DATE_VECTOR = Arrays.asList(0.0, 1.0, 0.0, 0.0);
	private static final List<Double> LOCATION_VECTOR = Arrays.asList(0.0, 0.0, 1.0, 0.0);
	private static final List<Double> MEASURE_VECTOR = Arrays.asList(0.0, 0.0, 0.0, 1.0);
	/**
	 * Enum names of the standard chart concepts; its size fixes how many concept entries each
	 * padded column gets in a context vector.
	 */
	private static List<String> chartConcepts = Stream.of(StdChartConcepts.values()).map(StdChartConcepts::name)
			.collect(Collectors.toList());

	/**
	 * Jackson creator: the model is read from the "recommendationModel" property.
	 */
	@JsonCreator
	public SpecAnalyserAdapter(@JsonProperty("recommendationModel") final RecommendationModel recommendationModel) {
		this.recommendationModel = recommendationModel;
	}

	public RecommendationModel getRecommendationModel() {
		return this.recommendationModel;
	}

	/**
	 * Walks every chart, context and slot mapping and groups them into ChartPreferenceContext
	 * entries keyed by context vector. A mapping joins the first existing group whose key is
	 * within cosine similarity 0.89; otherwise it starts a new group. Within a group, a chart is
	 * added again only when its column vectors differ from every preference already stored for
	 * that chart name.
	 */
	public List<ChartPreferenceContext> getContexts() {

		if (this.recommendationModel.getCharts().isEmpty())
			return Collections.emptyList();

		List<ChartPreferenceContext> contexts = new ArrayList<>();
		Map<List<Double>, ChartPreferenceContext> contextVectorToContextMap = new HashMap<List<Double>, ChartPreferenceContext>();

		for (Chart chart : recommendationModel.getCharts()) {
			for (Context context : chart.getContexts()) {
				for (SlotMapping slotMapping : context.getSlotMappings()) {

					// Collects names of slots that hold a measure concept and more than one
					// column; passed on with each PreferedChart.
					Set<String> flexibleSlotCapacitySet = new HashSet<String>();

					for (Slot slot : slotMapping.getSlots()) {

						final Optional<Concept> measureConcept = slot.getColumns().getConcepts().stream()
								.filter(concept -> concept.getConceptId().equals(BasicType.MEASURE.getOntologyConcept()))
								.findAny();

						if (measureConcept.isPresent() && slot.getColumns().getColumnCount() > 1)
							flexibleSlotCapacitySet.add(slot.getName());

					}

					List<Double> contextVectorFromSlotMappings = this.createContextVectorFromRecModel(context,
							slotMapping);
					Map<String, List<List<Double>>> columnVectorsFromSlotMappings = this
							.createColumnVectorFromRecModel(slotMapping);

					// Iterates a HashMap entry set, so when several groups exceed the threshold
					// the one chosen follows hash order, not insertion order.
					Optional<ChartPreferenceContext> matchedChartPrefContext = contextVectorToContextMap.entrySet()
							.stream().map(entry -> {
								if (RecommenderUtil.cosineSimilarity(entry.getKey(),
										contextVectorFromSlotMappings) > 0.89)
									return entry.getValue();
								return null;
							}).filter(Objects::nonNull).findFirst();
					if (matchedChartPrefContext.isPresent()) {
						// Bindings match only when the slot-name to column-vector maps are equal,
						// which compares every double exactly.
						boolean bindingMatch = matchedChartPrefContext.get().getChartPreference(chart.getName())
								.stream().anyMatch(preferredChart -> {
									return preferredChart.getBindings().equals(columnVectorsFromSlotMappings);
								});
						if (bindingMatch == false) {
							PreferedChart preferredChartToAdd = new PreferedChart(chart.getName(),
									columnVectorsFromSlotMappings, context.getScore(), flexibleSlotCapacitySet);
							preferredChartToAdd.setSentiment(context.getSentiment());
							// compute copies any existing list into a new one and appends, so the
							// previous list object is not modified.
							matchedChartPrefContext.get().getChartPreferenceMap().compute(chart.getName(), (k, v) -> {
								List<PreferedChart> updatedCharts = new ArrayList<PreferedChart>();
								if (v == null) {
									updatedCharts.add(preferredChartToAdd);
								} else {
									updatedCharts.addAll(v);
									updatedCharts.add(preferredChartToAdd);
								}
								return updatedCharts;
							});
						}
					} else {
						ChartPreferenceContext chartPreferenceContext = new ChartPreferenceContext(
								contextVectorFromSlotMappings);
						List<PreferedChart> preferredChartsList = new ArrayList<PreferedChart>();
						PreferedChart preferedChart = new PreferedChart(chart.getName(), columnVectorsFromSlotMappings,
								context.getScore(), flexibleSlotCapacitySet);
						preferedChart.setSentiment(context.getSentiment());
						preferredChartsList.add(preferedChart);

						chartPreferenceContext.getChartPreferenceMap().putIfAbsent(chart.getName(),
								preferredChartsList);
						contexts.add(chartPreferenceContext);
						// The vector list itself is the key; List equality is by content, so an
						// identical vector would map to the same group.
						contextVectorToContextMap.put(contextVectorFromSlotMappings, chartPreferenceContext);
					}
				}
			}
		}
		return contexts;
	}

	/**
	 * Records one user interaction with a chart candidate. It takes the bound slots and the
	 * dataset's feature sets and updates counts and scores under the chosen sentiment. Feature
	 * sets are matched to bound columns by expression id; columns without a matching feature add
	 * nothing to the slot statistics.
	 */
	public void learn(String candidate, List<Binding> bindings, List<ExtractedFeatureSet> mappings,
			Sentiment sentiment) {

		Chart chart = this.recommendationModel.putIfAbsentAndReturn(candidate);

		// Each check is independent; a feature type outside these four adds to no counter.
		int measureFrequency = 0, temporalFrequency = 0, geographicalFrequency = 0, categoryFrequency = 0;

		for (ExtractedFeatureSet fs : mappings) {
			if (fs.getFeatureType().getOntologyConcept().equals(BasicType.MEASURE.getOntologyConcept()))
				measureFrequency++;
			if (fs.getFeatureType().getOntologyConcept().equals(BasicType.CATEGORY.getOntologyConcept()))
				categoryFrequency++;
			if (fs.getFeatureType().getOntologyConcept().equals(BasicType.LOCATION.getOntologyConcept()))
				geographicalFrequency++;
			if (fs.getFeatureType().getOntologyConcept().equals(BasicType.DATE.getOntologyConcept()))
				temporalFrequency++;
		}

		// Slot name to column count, summing duplicates: two bindings for slot "x" with 2 and 1
		// columns give x=3.
		Map<String, Integer> slotMappingMap = bindings.stream()
				.collect(Collectors.toMap(b -> b.getSlot(), b -> b.getColumns().size(), (a, b) -> a + b));

		// True when any slot carries two or more columns; stored on the Measure bin.
		boolean isMultiColumnSlot = slotMappingMap.values().stream().anyMatch(colSize -> colSize >= 2);

		// Organising the contextKey into bins 1,1,1,1 or 1,2,1,4 or 0,1,0,3 etc.
		Measure measure = new Measure(measureFrequency, isMultiColumnSlot);
		Temporal temporal = new Temporal(temporalFrequency);
		Geography geography = new Geography(geographicalFrequency);
		Categorical categorical = new Categorical(categoryFrequency);

		// The four bins together form the context key that learn later passes to decay.
		Context context = chart.putIfAbsentAndReturn(categorical, geography, measure, temporal);

		// re-calculating the existing score by introducing the new preference
		context.setScore(PreferenceRecommender.calculateWeight(context.getScore(), sentiment));
		// Only LIKE and DISLIKE overwrite the stored sentiment; any other value leaves the
		// previous one, although the score above was still recalculated.
		switch (sentiment) {
		case LIKE:
			context.setSentiment(Sentiment.LIKE);
			break;
		case DISLIKE:
			context.setSentiment(Sentiment.DISLIKE);
			break;
		default:
			break;
		}

		// The slot mapping is found or created from the name-to-count map, so the same slot layout
		// reuses one mapping.
		SlotMapping slotmapping = context.putIfAbsentAndReturn(slotMappingMap);
		context.incrementFrequency();

		for (Map.Entry<String, Integer> entry : slotMappingMap.entrySet()) {
			List<String> concepts = new ArrayList<String>();
			Slot slot = slotmapping.putIfAbsentAndReturn(entry.getKey(), entry.getValue());

			// findFirst takes only the first binding for a slot name, so when a slot was split
			// over several bindings only that binding's columns are walked, while the count above
			// includes all of them.
			Optional<Binding> boundSlot = bindings.stream().filter(b -> b.getSlot().equals(slot.getName())).findFirst();

			if (boundSlot.isPresent())
				boundSlot.get().getColumns().forEach(c -> {
					Optional<ExtractedFeatureSet> match = mappings.stream()
							.filter(fs -> fs.getColumn().getIdForExpression().equals(c)).findFirst();

					if (match.isPresent()) {
						final ExtractedFeatureSet fs = match.get();

						// Retrieving the required stats from the user selected column
						double min = fs.getFeatureType().equals(BasicType.MEASURE)
								? fs.getColumn().getMin().doubleValue() : 0.0;
						double max = fs.getFeatureType().equals(BasicType.MEASURE)
								? fs.getColumn().getMax().doubleValue() : 0.0;
						double densityValue = fs.getColumn().getDensity();
						double distinctCountValue = fs.getFeatureType().equals(BasicType.MEASURE) ? 0.0
								: fs.getColumn().getQuantity();

						// A value equal to Double.MIN_VALUE, the smallest positive double, is
						// replaced by negative infinity before bucket matching.
						if (min == Double.MIN_VALUE) {
							min = Double.NEGATIVE_INFINITY;
						}
						if (max == Double.MIN_VALUE) {
							max = Double.NEGATIVE_INFINITY;
						}

						// Effectively final copies so the lambdas below can capture them.
						double minStat = min;
						double maxStat = max;

						// Every stored bucket whose range contains the value gains one frequency
						// count.
						slot.getColumns().getMin().forEach(bucket -> {
							if (bucket.isValueWithinRange(minStat)) {
								bucket.incrementFrequency();
							}
						});

						slot.getColumns().getMax().forEach(bucket -> {
							if (bucket.isValueWithinRange(maxStat)) {
								bucket.incrementFrequency();
							}
						});

						slot.getColumns().getDistinctCount().forEach(distinctCount -> {
							if (distinctCount.isValueWithinRange(distinctCountValue)) {
								distinctCount.incrementFrequency();
							}
						});

						slot.getColumns().getDensity().forEach(density -> {
							if (density.isValueWithinRange(densityValue))
								density.incrementFrequency();
						});

						// concepts is created once per slot entry, so it grows across columns: a
						// category column then a measure column passes [category, measure] on the
						// second call.
						if (fs.getFeatureType().equals(BasicType.CATEGORY)) {
							concepts.add(BasicType.CATEGORY.getOntologyConcept());
							slot.getColumns().addConcepts(concepts);

						}

						if (fs.getFeatureType().equals(BasicType.MEASURE)) {
							concepts.add(BasicType.MEASURE.getOntologyConcept());
							slot.getColumns().addConcepts(concepts);

						}

						if (fs.getFeatureType().equals(BasicType.LOCATION)) {
							concepts.add(BasicType.LOCATION.getOntologyConcept());
							slot.getColumns().addConcepts(concepts);
						}

						if (fs.getFeatureType().equals(BasicType.DATE)) {
							concepts.add(BasicType.DATE.getOntologyConcept());
							slot.getColumns().addConcepts(concepts);
						}

						// "NONE" marks a feature with no specific chart concept; any other concept
						// id is added to the slot.
						if (!fs.getConcept().equals("NONE"))
							slot.getColumns().addConcepts(Arrays.asList(fs.getConcept()));

						// Every concept on the slot is incremented once per matched column,
						// including concepts added by earlier columns or earlier calls.
						slot.getColumns().getConcepts().forEach(concept -> {
							concept.incrementFrequency();
						});

					}
				});
		}

		// The slot mapping frequency rises once per learn call, after all of its columns are
		// processed.
		slotmapping.incrementFrequency();
		this.decay(this.recommendationModel, context.getContextKey(), sentiment, chart.getName());

	}

	/**
	 * Applies LearningUtils.decayPreference to the score of every context with the same key in
	 * every chart except the one just learned. The boolean passed is true only for LIKE.
	 */
	private void decay(RecommendationModel recommendationModel, ContextKey contextKey, Sentiment sentiment,
			String excludedChart) {
		List<Context> contexts = recommendationModel.getCharts().stream()
				.filter(ch -> !ch.getName().equals(excludedChart))
				.flatMap(ch -> ch.getContexts().stream()
						.filter((Context context) -> context.getContextKey().equals(contextKey)))
				.collect(Collectors.toList());
		contexts.forEach(context -> context.setScore(
				LearningUtils.decayPreference(sentiment == Sentiment.LIKE, context.getScore())));
	}

	/**
	 * Context Vector: [categoricalCount, geographicCount, temporalCount,
	 * measureCount, distinct counts, densities, concept frequencies]
	 *
	 */
	public List<Double> createContextVectorFromRecModel(final Context context, final SlotMapping slotMapping) {

		// Layout: four type shares, distinct-count block, padding, density block, padding, concept
		// block, padding, then normalized.
		final List<Double> contextVector = new ArrayList<>();

		// Ontology concepts of all basic types
		final Set<String> basicConcepts = Stream.of(BasicType.values()).map(BasicType::getOntologyConcept)
				.collect(Collectors.toSet());

		// Sorts slots by their first basic-type concept id (an empty string, sorting first, if
		// none), then by weighted average distinct count, then density. This matches the
		// feature-side sort key order.
		List<Slot> slotsOrdered = slotMapping.getSlots().stream()
				.sorted(Comparator.comparing((Slot s) -> {
					final Optional<Concept> conceptOptional = s.getColumns().getConcepts().stream()
							.filter(c -> basicConcepts.contains(c.getConceptId())).findFirst();
					if (!conceptOptional.isPresent())
						return "";
					return conceptOptional.get().getConceptId();
				}).thenComparingDouble(s -> this.getWeightedAverageStats(s.getColumns().getDistinctCount()))
						.thenComparingDouble(s -> this.getWeightedAverageStats(s.getColumns().getDensity())))
				.collect(Collectors.toList());

		// Sums the upper bounds of the categorical, geography and temporal bins and the lower
		// bound of the measure bin, counting Integer.MAX_VALUE as 0. Bins ending at 2, 0 and 1
		// with a measure start of 2 give 5.
		final int totalColumns = (context.getCategorical().getEnd() == Integer.MAX_VALUE ? 0
				: context.getCategorical().getEnd())
				+ (context.getGeography().getEnd() == Integer.MAX_VALUE ? 0 : context.getGeography().getEnd())
				+ (context.getTemporal().getEnd() == Integer.MAX_VALUE ? 0 : context.getTemporal().getEnd())
				+ (context.getMeasure().getStart() == Integer.MAX_VALUE ? 0 : context.getMeasure().getStart());

		// With totals of 1 category, 1 date and 2 measures (total 4) the four entries are 1.0,
		// 0.0, 1.0, 2.0. A total of 0 makes them 0.0/0, which is NaN.
		contextVector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) context.getCategorical().getEnd() / totalColumns));
		contextVector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) context.getGeography().getEnd() / totalColumns));
		contextVector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) context.getTemporal().getEnd() / totalColumns));
		contextVector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) (context.getMeasure().getStart() == Integer.MAX_VALUE ? 0
				: context.getMeasure().getStart()) / totalColumns));

		final List<Double> distinctCountsToAdd = new ArrayList<>();
		final List<Double> densitiesToAdd = new ArrayList<>();
		final List<Double> conceptsToAdd = new ArrayList<>();

		// Per-slot blocks are collected separately so all distinct counts, then all densities,
		// then all concepts appear contiguously.
		for (final Slot slot : slotsOrdered) {

			distinctCountsToAdd.addAll(getStatsFromSlot(StatisticType.DISTINCT_COUNT, slot));
			densitiesToAdd.addAll(getStatsFromSlot(StatisticType.DENSITY, slot));
			conceptsToAdd.addAll(getStatsForConceptsFromSlot(slot));
		}

		contextVector.addAll(distinctCountsToAdd);
		contextVector.addAll(IntStream.range(0, MAX_COLUMN_COUNT - totalColumns).mapToObj(i -> 0.0)
				.collect(Collectors.toList()));
		contextVector.addAll(densitiesToAdd);
		contextVector.addAll(IntStream.range(0, MAX_COLUMN_COUNT - totalColumns).mapToObj(i -> 0.0)
				.collect(Collectors.toList()));
		contextVector.addAll(conceptsToAdd);
		// Concept padding reserves one entry per chart concept for each missing column.
		contextVector.addAll(IntStream.range(0, chartConcepts.size() * (MAX_COLUMN_COUNT - totalColumns))
				.mapToObj(i -> 0.0).collect(Collectors.toList()));

		return LearningUtils.normalizeVector(contextVector);

	}

	/**
	 * Builds a context vector for a new dataset in the same block order as
	 * createContextVectorFromRecModel. Slot-level averages replace each column's distinct count
	 * and density where the feature is bound to a chart element, mirroring the per-slot statistics
	 * the model stores.
	 */
	public static List<Double> createContextVectorFromFeatures(final List<ExtractedFeatureSet> features) {

		final Map<BasicType, List<ExtractedFeatureSet>> typeMap = features.stream()
				.collect(Collectors.groupingBy(ExtractedFeatureSet::getFeatureType));

		// Group features by their slot ids
		final Map<String, List<ExtractedFeatureSet>> slotToFeatures = new HashMap<>();
		// Features without a chart element join no slot group and later fall back to their own
		// distinct count and density.
		for (final ExtractedFeatureSet feature : features) {
			if (feature.getChartElement() != null) {
				final String slot = feature.getChartElement().getType().getSlot();
				final List<ExtractedFeatureSet> mappedFeatures = slotToFeatures.computeIfAbsent(slot,
						s -> new ArrayList<>());
				mappedFeatures.add(feature);
			}
		}

		// Average distinct count per slot, assigned to each column of that slot
		final Map<ExtractedFeatureSet, Double> fsToDistinctCount = new HashMap<>();
		for (final Map.Entry<String, List<ExtractedFeatureSet>> entry : slotToFeatures.entrySet()) {
			// Slot average: two columns with distinct counts 10 and 30 both get 20. The orElse(0)
			// only applies to an empty group.
			final double average = entry.getValue().stream().mapToDouble(ExtractedFeatureSet::getDistinctCount)
					.average().orElse(0);
			for (final ExtractedFeatureSet fs : entry.getValue()) {
				fsToDistinctCount.put(fs, average);
			}
		}
		// Average density per slot, assigned to each column of that slot
		final Map<ExtractedFeatureSet, Double> fsToDensity = new HashMap<>();
		for (final Map.Entry<String, List<ExtractedFeatureSet>> entry : slotToFeatures.entrySet()) {
			final double average = entry.getValue().stream().mapToDouble((f) -> f.getColumn().getDensity()).average()
					.orElse(0);
			for (final ExtractedFeatureSet fs : entry.getValue()) {
				fsToDensity.put(fs, average);
			}
		}

		// Sort first by feature type concept, then by distinct count and then by density
		final List<ExtractedFeatureSet> sortedFeatures = features.stream().sorted(Comparator
				.comparing((ExtractedFeatureSet f) -> f.getFeatureType().getOntologyConcept())
				.thenComparingDouble(f -> fsToDistinctCount.getOrDefault(f, (double) f.getDistinctCount()))
				.thenComparingDouble(f -> f.getColumn().getDensity())).collect(Collectors.toList());

		// Column counts per basic type
		final int numberOfCategories = typeMap.getOrDefault(BasicType.CATEGORY, Collections.emptyList()).size();
		final int numberOfLocations = typeMap.getOrDefault(BasicType.LOCATION, Collections.emptyList()).size();
		final int numberOfDates = typeMap.getOrDefault(BasicType.DATE, Collections.emptyList()).size();
		final int numberOfMeasures = typeMap.getOrDefault(BasicType.MEASURE, Collections.emptyList()).size();

		// Counts features whose concept is not "NONE"; each concept flag below is 1 divided by
		// this count.
		final double totalNumberOfConcepts = sortedFeatures.stream().map(ExtractedFeatureSet::getConcept)
				.filter(c -> !c.equals("NONE")).count();

		// Each entry is 2.0 times the representative of the value's bucket, divided by the
		// distinct-count ceiling.
		final List<Double> distinctCounts = new ArrayList<>();
		for (final ExtractedFeatureSet fs : sortedFeatures) {
			distinctCounts
					.add(DISTINCT_COUNT_BOOST_WEIGHT
							* (normalizeStatsFromBuckets(StatisticType.DISTINCT_COUNT,
									fsToDistinctCount.getOrDefault(fs, (double) fs.getDistinctCount()))
									/ MAX_DISTINCT_COUNT_BUCKET));
		}

		final List<Double> densities = new ArrayList<>();
		for (final ExtractedFeatureSet fs : sortedFeatures) {
			densities.add(normalizeStatsFromBuckets(StatisticType.DENSITY,
					fsToDensity.getOrDefault(fs, fs.getColumn().getDensity())));
		}

		final List<Double> vector = new ArrayList<>();
		// An empty feature list makes this 0, and the four shares become NaN.
		int totalColumnNumber = numberOfCategories + numberOfLocations + numberOfDates + numberOfMeasures;

		vector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) numberOfCategories / totalColumnNumber));
		vector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) numberOfLocations / totalColumnNumber));
		vector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) numberOfDates / totalColumnNumber));
		vector.add(TYPE_COUNT_BOOST_WEIGHT * ((double) numberOfMeasures / totalColumnNumber));
		vector.addAll(distinctCounts);
		vector.addAll(
				IntStream.range(0, MAX_COLUMN_COUNT - features.size()).mapToObj(i -> 0.0).collect(Collectors.toList()));
		vector.addAll(densities);
		vector.addAll(
				IntStream.range(0, MAX_COLUMN_COUNT - features.size()).mapToObj(i -> 0.0).collect(Collectors.toList()));
		// Feature-major concept block: for each sorted feature one entry per StdChartConcepts
		// value, e.g. 0.5 on the matching id when two features carry concepts.
		for (final ExtractedFeatureSet fs : sortedFeatures) {
			for (StdChartConcepts concept : StdChartConcepts.values()) {
				if (fs.getConcept().equals(concept.getId())) {
					vector.add(1.0 / totalNumberOfConcepts);
				} else {
					vector.add(0.0);
				}
			}
		}
		vector.addAll(IntStream.range(0, StdChartConcepts.values().length * (MAX_COLUMN_COUNT - features.size()))
				.mapToObj(i -> 0.0).collect(Collectors.toList()));

		return LearningUtils.normalizeVector(vector);
	}

	/**
	 * Column Vector: [cat, date, loc, mea, distinct count, min, max, density,
	 * concept1Freq,....,conceptnFreq] for each column of each slot
	 *
	 */
	private Map<String, List<List<Double>>> createColumnVectorFromRecModel(final SlotMapping slotMapping) {

		// One vector per stored column of each slot, keyed by slot name. Every column of a slot
		// gets the same vector, because the statistics are held per slot and the loop body never
		// uses the index.
		final Map<String, List<List<Double>>> slotToColumnVector = new HashMap<String, List<List<Double>>>();

		for (final Slot slot : slotMapping.getSlots()) {

			final List<List<Double>> listVectors = new ArrayList<List<Double>>();

			for (int i = 0; i < slot.getColumns().getColumnCount(); i++) {
				final List<Double> columnVector = new ArrayList<>();

				final Optional<Concept> measureConcept = slot.getColumns().getConcepts().stream()
						.filter(concept -> concept.getConceptId().equals(BasicType.MEASURE.getOntologyConcept()))
						.findAny();

				// A measure concept decides the type first; min and max fill their positions and
				// distinct count stays 0.0.
				if (measureConcept.isPresent()) {
					columnVector.addAll(MEASURE_VECTOR);
					columnVector.add(0.0);
					columnVector.add(
							this.getWeightedAverageStats(slot.getColumns().getMin()) / BUCKET_CEILING_FOR_MAX_MIN);
					columnVector.add(
							this.getWeightedAverageStats(slot.getColumns().getMax()) / BUCKET_CEILING_FOR_MAX_MIN);
				} else {

					final Optional<Concept> locationConcept = slot.getColumns().getConcepts().stream().filter(

							concept -> concept.getConceptId().equals(BasicType.LOCATION.getOntologyConcept())).findAny();

					final Optional<Concept> dateConcept = slot.getColumns().getConcepts().stream()
							.filter(concept -> concept.getConceptId().equals(BasicType.DATE.getOntologyConcept()))
							.findAny();

					// Location wins over date, and anything else is treated as category; min and
					// max are 0.0 for these types.
					if (locationConcept.isPresent()) {
						columnVector.addAll(LOCATION_VECTOR);
					} else if (dateConcept.isPresent()) {
						columnVector.addAll(DATE_VECTOR);
					} else {
						columnVector.addAll(CATEGORY_VECTOR);
					}
					columnVector
							.add(this.getWeightedAverageStats(slot.getColumns().getDistinctCount())
									/ MAX_DISTINCT_COUNT_BUCKET);
					columnVector.add(0.0);
					columnVector.add(0.0);
				}
				columnVector.add(this.getWeightedAverageStats(slot.getColumns().getDensity()));

				int sumConceptFreq = 0;
				final List<Double> conceptFrequencies = new ArrayList<Double>();
				for (final String concept : chartConcepts) {
					double freq = this.getConcepts(slot, concept);

					conceptFrequencies.add(freq);
					sumConceptFreq += freq;
				}

				// Concept frequencies become shares of their total, e.g. 3 and 1 give 0.75 and
				// 0.25; a zero total gives all zeros.
				for (final double freq : conceptFrequencies) {
					if (sumConceptFreq == 0)
						columnVector.add(0.0);
					else
						columnVector.add(freq / sumConceptFreq);
				}

				listVectors.add(LearningUtils.normalizeVector(columnVector));

				// putIfAbsent stores listVectors on the first column and later columns append to
				// that same list. A slot with zero columns gets no entry, and a second slot with
				// the same name is dropped.
				slotToColumnVector.putIfAbsent(slot.getName(), listVectors);
			}
		}

		return slotToColumnVector;
	}

	/**
	 * Column Vector: [cat, date, loc, mea, distinct count, min, max, density,
	 * one flag per chart concept]
	 *
	 */
	public static List<Double> createColumnVectorFromFeatures(final ExtractedFeatureSet feature) {

		// Uses the same positions as the model-side column vector but takes values from a single
		// feature's own statistics, each mapped to its bucket representative.
		final List<Double> vector = new ArrayList<>();

		if (feature.getFeatureType() == BasicType.MEASURE) {
			vector.addAll(MEASURE_VECTOR);
			vector.add(0.0);
			// MIN_VALUE here is the schema StatisticType, a different enum from the model's, hence
			// the qualified name; only the first such statistic is used.
			final Optional<Double> min = feature.getColumn().getStatistics().stream()
					.filter(s -> s.getType() == com.ibm.smarts.schema.StatisticType.MIN_VALUE)
					.map(s -> s.getValue().doubleValue()).findFirst();
			if (min.isPresent()) {
				vector.add(normalizeStatsFromBuckets(StatisticType.MIN_VALUE, min.get()) / BUCKET_CEILING_FOR_MAX_MIN);
			} else {
				// A missing min or max is bucketed as negative infinity, as learn does for the
				// Double.MIN_VALUE case.
				vector.add(normalizeStatsFromBuckets(StatisticType.MIN_VALUE, Double.NEGATIVE_INFINITY)
						/ BUCKET_CEILING_FOR_MAX_MIN);
			}
			final Optional<Double> max = feature.getColumn().getStatistics().stream()
					.filter(s -> s.getType() == com.ibm.smarts.schema.StatisticType.MAX_VALUE)
					.map(s -> s.getValue().doubleValue()).findFirst();
			if (max.isPresent()) {
				vector.add(normalizeStatsFromBuckets(StatisticType.MAX_VALUE, max.get()) / BUCKET_CEILING_FOR_MAX_MIN);
			} else {
				vector.add(normalizeStatsFromBuckets(StatisticType.MAX_VALUE, Double.NEGATIVE_INFINITY)
						/ BUCKET_CEILING_FOR_MAX_MIN);
			}
		} else {
			if (feature.getFeatureType() == BasicType.LOCATION) {
				vector.addAll(LOCATION_VECTOR);
			} else if (feature.getFeatureType() == BasicType.DATE) {
				vector.addAll(DATE_VECTOR);
			} else
				vector.addAll(CATEGORY_VECTOR);
			// Unlike the context vector, distinct count is not multiplied by
			// DISTINCT_COUNT_BOOST_WEIGHT here.
			vector.add(normalizeStatsFromBuckets(StatisticType.DISTINCT_COUNT, feature.getDistinctCount())
					/ MAX_DISTINCT_COUNT_BUCKET);
			vector.add(0.0);
			vector.add(0.0);
		}
		vector.add(normalizeStatsFromBuckets(StatisticType.DENSITY, feature.getColumn().getDensity()));

		// One flag per chart concept id: 1.0 for the feature's concept, 0.0 elsewhere.
		for (final StdChartConcepts concept : StdChartConcepts.values()) {
			if (feature.getConcept().equals(concept.getId())) {
				vector.add(1.0);
			} else {
				vector.add(0.0);
			}
		}

		return LearningUtils.normalizeVector(vector);

	}

	/**
	 * Returns one scaled weighted average per counted column for the given statistic. Measure
	 * slots count at most two columns and use the bucket containing 0.0 for distinct count. Slots
	 * with a hierarchy concept count once, and other slots count every column. A category slot
	 * with 3 columns and average 20 yields three copies of 40 divided by the distinct-count
	 * ceiling.
	 */
	private List<Double> getStatsFromSlot(final StatisticType statisticType, final Slot slot) {
		List<Double> weightedAverageStats = new ArrayList<>();

		List<StatisticBucket> buckets = new ArrayList<>();
		double boost = 1.0;
		switch (statisticType) {

		case DISTINCT_COUNT: {

			if (slot.getColumns().getConcepts().stream().map(c -> c.getConceptId())
					.anyMatch(c -> c.equals(BasicType.MEASURE.getOntologyConcept()))) {
				buckets = Arrays.asList(StatisticBucket.getStatisticBucketRange(StatisticType.DISTINCT_COUNT, 0.0));
			} else {
				buckets = slot.getColumns().getDistinctCount();
			}
			boost = DISTINCT_COUNT_BOOST_WEIGHT;
			break;
		}
		case DENSITY: {
			buckets = slot.getColumns().getDensity();
			break;
		}
		// Other statistic types leave buckets empty, so each entry is 0.0.
		default: {
		}
		}

		final int count = slot.getColumns().getColumnCount();
		if (slot.getColumns().getConcepts().stream().map(c -> c.getConceptId())
				.anyMatch(c -> c.equals(BasicType.MEASURE.getOntologyConcept()))) {
			// Caps measure slots at two entries, e.g. four measure columns give two.
			final int newCount = slot.getColumns().getColumnCount() > 2 ? 2 : count;
			for (int i = 0; i < newCount; i++) {
				weightedAverageStats.add(boost * getWeightedAverageStats(buckets));
			}
		} else {
			if (slot.getColumns().getConcepts().stream().map(c -> c.getConceptId())
					.anyMatch(c -> c.equals(StdChartConcepts.HIERARCHY.getId()))) {
				weightedAverageStats.add(boost * getWeightedAverageStats(buckets));
			} else {
				for (int i = 0; i < count; i++) {
					weightedAverageStats.add(boost * getWeightedAverageStats(buckets));
				}
			}
		}
		if (statisticType == StatisticType.DISTINCT_COUNT) {
			weightedAverageStats = weightedAverageStats.stream().map(e -> e / MAX_DISTINCT_COUNT_BUCKET)
					.collect(Collectors.toList());
		}
		return weightedAverageStats;

	}

	/**
	 * Returns concept shares grouped by concept, each repeated once per counted column using the
	 * same measure cap and hierarchy rule as getStatsFromSlot. Two columns with concepts A and B
	 * give A, A, B, B.
	 */
	private List<Double> getStatsForConceptsFromSlot(final Slot slot) {
		List<Double> averageConcepts = new ArrayList<>();
		final int count = slot.getColumns().getColumnCount();

		int sumConceptFreq = 0;
		final List<Double> conceptFrequencies = new ArrayList<Double>();
		for (final String concept : Stream.of(StdChartConcepts.values()).map(e -> e.getId())
				.collect(Collectors.toList())) {
			double freq = this.getConcepts(slot, concept);

			conceptFrequencies.add(freq);
			sumConceptFreq += freq;
		}

		for (final double freq : conceptFrequencies) {

			if (slot.getColumns().getConcepts().stream().map(c -> c.getConceptId())
					.anyMatch(c -> c.equals(BasicType.MEASURE.getOntologyConcept()))) {
				final int newCount = slot.getColumns().getColumnCount() > 2 ? 2 : count;
				for (int i = 0; i < newCount; i++) {
					if (sumConceptFreq == 0)
						averageConcepts.add(0.0);
					else
						averageConcepts.add(freq / sumConceptFreq);
				}

			} else {
				if (slot.getColumns().getConcepts().stream().map(c -> c.getConceptId())
						.anyMatch(c -> c.equals(StdChartConcepts.HIERARCHY.getId()))) {
					if (sumConceptFreq == 0)
						averageConcepts.add(0.0);
					else
						averageConcepts.add(freq / sumConceptFreq);
				} else {
					for (int i = 0; i < count; i++) {
						if (sumConceptFreq == 0)
							averageConcepts.add(0.0);
						else
							averageConcepts.add(freq / sumConceptFreq);
					}
				}
			}
		}

		return averageConcepts;
	}

	/**
	 * Frequency-weighted mean of bucket representatives: start for buckets open above, end for
	 * buckets open below, midpoint otherwise. Buckets [0,10) with frequency 2 and [10,+inf) with
	 * frequency 1 give (5*2 + 10*1)/3 ≈ 6.67. With no counted buckets the result is 0.0.
	 */
	private double getWeightedAverageStats(List<StatisticBucket> buckets) {
		double weightedSum = 0.0;
		int sum = 0;
		for (StatisticBucket bucket : buckets) {
			if (bucket.getFrequency() > 0) {
				if (bucket.getEnd() == Double.POSITIVE_INFINITY) {
					weightedSum += bucket.getStart() * bucket.getFrequency();
				} else if (bucket.getStart() == Double.NEGATIVE_INFINITY) {
					weightedSum += bucket.getEnd() * bucket.getFrequency();
				} else {
					weightedSum += ((bucket.getEnd() + bucket.getStart()) * bucket.getFrequency()) / 2;
				}
				sum += bucket.getFrequency();
			}
		}
		if (sum == 0)
			return 0.0;

		return weightedSum / sum;
	}

	/**
	 * Frequency of one chart concept in a slot. HIERARCHY uses the slot's hierarchy frequency.
	 * BIVALUED on a category slot uses the frequency of the distinct-count bucket starting at 0.0.
	 * ORDINAL on a date slot is looked up as the date ontology concept, and any other concept
	 * returns its stored frequency, or 0 if absent.
	 */
	private double getConcepts(Slot slot, String chartConcept) {

		if (chartConcept.equals(HIERARCHY)) {
			return slot.getColumns().getConceptHierarchyFrequency();
		} else {
			boolean categoryPresent = slot.getColumns().getConcepts().stream()
					.anyMatch(c -> c.getConceptId().equals(BasicType.CATEGORY.getOntologyConcept()));
			boolean datePresent = slot.getColumns().getConcepts().stream()
					.anyMatch(c -> c.getConceptId().equals(BasicType.DATE.getOntologyConcept()));

			if (categoryPresent && chartConcept.equals(BIVALUED)) {
				Optional<StatisticBucket> bucket = slot.getColumns().getDistinctCount().stream()
						.filter(b -> b.getStart() == 0.0).findFirst();
				if (bucket.isPresent())
					return bucket.get().getFrequency();
				else
					return 0.0;
			}

			if (datePresent && chartConcept.equals(ORDINAL)) {
				chartConcept = BasicType.DATE.getOntologyConcept();
			}

			int freq = 0;
			for (Concept concept : slot.getColumns().getConcepts()) {
				if (concept.getConceptId().equals(chartConcept)) {
					freq = concept.getFrequency();
					break;
				}
			}
			return freq;
		}
	}

	/**
	 * Replaces a value with the representative of its bucket: the midpoint when both ends are
	 * finite (a bucket [20,50) maps 37 to 35), else the finite end. The value is returned
	 * unchanged when no bucket is found or both ends are infinite.
	 */
	private static double normalizeStatsFromBuckets(final StatisticType statisticType, double value) {

		final StatisticBucket statisticBucket = StatisticBucket.getStatisticBucketRange(statisticType, value);
		if (statisticBucket == null)
			return value;

		final double start = statisticBucket.getStart();
		final double end = statisticBucket.getEnd();

		if (start != Double.NEGATIVE_INFINITY && end != Double.POSITIVE_INFINITY) {
			return (start + end) / 2.0;
		} else if (start != Double.NEGATIVE_INFINITY) {
			return start;
		} else if (end != Double.POSITIVE_INFINITY) {
			return end;
		} else {
			return value;
		}

	}

}
