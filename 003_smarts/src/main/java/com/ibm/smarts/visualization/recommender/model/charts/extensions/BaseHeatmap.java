/*
 * Binds data columns to the slots of several heatmap chart variants. Both bindChartElements entry
 * points end in getBindings. It splits features and slots into measure and categorical groups,
 * orders each group, pairs them by position and then calls the inherited bindColumns. The overload
 * that takes bound columns first asks for candidate allocations of those columns, fills each
 * allocation's remaining slots and returns one result per allocation, fewest unbindable columns
 * first. Subclasses only populate the inherited elements list and label, title and preference in
 * their constructors; all binding logic here reads that list.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.internal.charts.BindingChartElementAlloc;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public abstract class BaseHeatmap extends ChartDescriptor {

	protected final static String HEATMAP_NAME = "Heatmap";
	protected final static String IDS_HEATMAP_LABEL = "IDS_HEATMAP_LABEL";
	protected final static String IDS_HEATMAP_TITLE = "IDS_HEATMAP_TITLE";
	protected final static String IDS_HEATMAP_POINTS_LABEL = "IDS_HEATMAP_POINTS_LABEL";
	protected static final String IDS_HEATMAP_POINTS_TITLE = "IDS_HEATMAP_POINTS_TITLE";
	protected static final String IDS_HEATMAP_SIZE_LABEL = "IDS_HEATMAP_SIZE_LABEL";
	protected static final String IDS_HEATMAP_SIZE_TITLE = "IDS_HEATMAP_SIZE_TITLE";

	/**
	 * Used by sortMultiTypeColumnsLast: a column counts as multi-type only when its flat concept
	 * list holds both of these concepts.
	 */
	private static final List<String> MEASURE_AND_CATEGORY_CONCEPTS = Arrays
			.asList(new String[] { BasicType.MEASURE.getOntologyConcept(), BasicType.CATEGORY.getOntologyConcept() });

	// order in which categorical slots are filled; Points goes last.
	private static final List<String> CATEGORICAL_ORDER = Arrays
			.asList(new String[] { StdChartElements.COLUMN.slot(), StdChartElements.ROW.slot(),
					StdChartElements.COLOR.slot(), StdChartElements.POINTS.slot() });
	/**
	 * Every variant shares one chart name; subclasses differ only in their ids, slots and
	 * preference.
	 */
	protected BaseHeatmap() {
		super(HEATMAP_NAME);
	}

	/**
	 * Pairs feature i with element i for each i below the shorter size. With 3 features and 2
	 * elements, the third feature keeps whatever chart element it already had, so callers that
	 * clear the marks first see it as unassigned.
	 */
	private void assignFeaturesToElements(List<ExtractedFeatureSet> features, List<ChartElement> elem) {
		int length = Math.min(elem.size(), features.size());
		IntStream.range(0, length).forEach(i -> features.get(i).setChartElement(elem.get(i)));
	}

	@Override
	public List<Binding> bindChartElements(List<ExtractedFeatureSet> features) {
		return getBindings(features, elements, Collections.emptyList());
	}

	@Override
	public List<IBindingResult> bindChartElements(Locale locale, List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo, Map<BindingParams, Double> params,
			List<ExtractedFeatureSet> unboundFeatures, final boolean forceBinding)
			throws InvalidColumnBindingException, InvalidColumnInfoException {

		// With nothing bound yet there is a single allocation in which every slot is open.
		if (bound.isEmpty()) {
			return getHeatMapBindingResult(locale, bound, elements.stream().collect(Collectors.toList()),
					Collections.emptyList(), unboundFeatures, forceBinding, boundColumnInfo);
		} else {
			// Each candidate allocation yields its own result. prepareParametersForBinding fills
			// the three empty lists from the allocation: its bindings, the slots still free and
			// the features already bound.
			List<List<BindingChartElementAlloc>> candidateAllocations = getCandidateAllocations(bound, boundColumnInfo,
					params);

			// Null results are dropped, and the rest are sorted ascending by unbindable column
			// count. The stream sort is stable, so equal counts keep allocation order.
			return candidateAllocations.stream().flatMap(c -> {
				List<Binding> bindings = new ArrayList<>();
				List<ChartElement> available = new ArrayList<>();
				List<ExtractedFeatureSet> boundFeatures = new ArrayList<>();
				prepareParametersForBinding(c, bindings, available, boundFeatures);
				// When the allocation already uses every slot, no further assignment runs and the
				// result is built from the allocation's bindings alone.
				if (available.isEmpty()) {
					int numberOfRemainingSLots = elements.size() - bindings.size();
					List<String> unboundFeatureIds = getUnboundColumnsIdForExpressions(unboundFeatures);
					BindingResult result = getBindingResultWithNLG(locale, boundFeatures, unboundFeatures,
							boundColumnInfo, bindings, unboundFeatureIds, numberOfRemainingSLots);
					return Stream.of(result);
				}
				return getHeatMapBindingResult(locale, bindings, available, boundFeatures, unboundFeatures,
						forceBinding, boundColumnInfo).stream();
			})
					.filter(Objects::nonNull).sorted(Comparator.comparingInt(b -> b.getUnbindableColumns().size()))
					.collect(Collectors.toList());
		}

	}

	private List<IBindingResult> getHeatMapBindingResult(Locale locale, List<Binding> bound,
			List<ChartElement> available, List<ExtractedFeatureSet> boundFeatures,
			List<ExtractedFeatureSet> unboundFeatures, final boolean forceBinding,
			Map<String, IDataColumn> boundColumnInfo) {
		List<IBindingResult> results = new ArrayList<>();
		// This is a new list but holds the same feature objects. The reset below and the
		// assignments made by getBindings therefore also change the entries of unboundFeatures.
		List<ExtractedFeatureSet> unboundFeaturesCopy = unboundFeatures.stream().collect(Collectors.toList());
		// Clear marks left by an earlier allocation so each pass starts from unbound features.
		unboundFeaturesCopy.forEach(efs -> efs.setChartElement(null));
		// Counts all slots of this variant, not only the available ones.
		int numberOfAvailableFeatures = elements.size();
		List<Binding> bindings = getBindings(unboundFeaturesCopy, available, bound);


		// Features still without a chart element after assignment could not be placed, such as
		// surplus categoricals when the categorical slots ran out.
		List<ExtractedFeatureSet> remainingUnbound = unboundFeaturesCopy.stream()
				.filter(efs -> efs.getChartElement() == null).collect(Collectors.toList());
		List<String> unboundColumns = getUnboundColumnsIdForExpressions(remainingUnbound);
		// For example, 4 slots, 1 previously bound and 2 new bindings leave 4 - (2 + 1) = 1 free
		// slot. bound is appended only after this count, so it is not counted twice.
		int numberOfRemainingSlots = numberOfAvailableFeatures - (bindings.size() + bound.size());
		bindings.addAll(bound);
		BindingResult result = getBindingResultWithNLG(locale, boundFeatures, unboundFeatures, boundColumnInfo,
				bindings, unboundColumns, numberOfRemainingSlots);
		results.add(result);
		return results;
	}

	/**
	 * Marks features with slots first and then passes the marked features to the inherited
	 * bindColumns, so the order of these two calls matters.
	 */
	private List<Binding> getBindings(List<ExtractedFeatureSet> unboundFeatures, List<ChartElement> available,
			List<Binding> bound) {
		assignFeaturesToChartElements(unboundFeatures, available);
		return bindColumns(unboundFeatures);
	}

	/**
	 * Categorical features go only to categorical slots and measures only to measure slots;
	 * nothing crosses between the groups.
	 */
	private void assignFeaturesToChartElements(List<ExtractedFeatureSet> unboundFeatures,
			List<ChartElement> available) {
		// separate measures and categoricals
		Map<Boolean, List<ExtractedFeatureSet>> featurePartition = unboundFeatures.stream()
				.collect(Collectors.partitioningBy(measurePredicate));
		// sort categorical features by quantity, with multi-type columns last
		List<ExtractedFeatureSet> categoricalFeatures = featurePartition.get(false);
		// Two stable sorts are applied: the second only moves multi-type columns to the end.
		// Features ordered A, B, C by quantity, with B multi-type, end as A, C, B.
		categoricalFeatures.sort(Comparator.comparing(ExtractedFeatureSet::getQuantity));
		categoricalFeatures.sort(sortMultiTypeColumnsLast);
		List<ExtractedFeatureSet> numericalFeatures = featurePartition.get(true);
		// separate measure and categorical slots
		Predicate<ChartElement> measureElementPred = e -> e.getBasicTypes().contains(BasicType.MEASURE);

		// partitioningBy always yields both the true and the false key, so the get calls below
		// never return null even when a group is empty.
		Map<Boolean, List<ChartElement>> elementsPart = available.stream()
				.collect(Collectors.partitioningBy(measureElementPred));
		// Categorical slots follow CATEGORICAL_ORDER: column, row, color, points. A slot missing
		// from that list gets index -1 and sorts ahead of all of them.
		List<ChartElement> categoricalElems = elementsPart.get(false).stream().sorted(categoricalSorter)
				.collect(Collectors.toList());
		// Measure slots keep the order in which the subclass added them.
		List<ChartElement> numericalElems = elementsPart.get(true);
		assignFeaturesToElements(categoricalFeatures, categoricalElems);
		assignFeaturesToElements(numericalFeatures, numericalElems);
	}

	/**
	 * Only features whose type is exactly MEASURE count as measures; every other feature is
	 * treated as categorical.
	 */
	private Predicate<ExtractedFeatureSet> measurePredicate = f -> f.getFeatureType().equals(BasicType.MEASURE);

	/**
	 * Places a feature whose column carries both the measure and the category concepts after one
	 * that does not. Two features of the same kind compare equal.
	 */
	private Comparator<ExtractedFeatureSet> sortMultiTypeColumnsLast = (e1, e2) -> {
		List<String> c1Concepts = e1.getColumn().getFlatListOfConcepts();
		List<String> c2Concepts = e2.getColumn().getFlatListOfConcepts();
		if (c1Concepts.containsAll(MEASURE_AND_CATEGORY_CONCEPTS)
				&& c2Concepts.containsAll(MEASURE_AND_CATEGORY_CONCEPTS)) {
			return 0;
		}
		if (c1Concepts.containsAll(MEASURE_AND_CATEGORY_CONCEPTS)) {
			return 1;
		}
		if (c2Concepts.containsAll(MEASURE_AND_CATEGORY_CONCEPTS)) {
			return -1;
		}
		return 0;
	};
	/**
	 * Ranks slots by their position in CATEGORICAL_ORDER.
	 */
	private Comparator<ChartElement> categoricalSorter = (ce1, ce2) -> {
		int ce1SlotIndex = CATEGORICAL_ORDER.indexOf(ce1.getType().getSlot());
		int ce2SlotIndex = CATEGORICAL_ORDER.indexOf(ce2.getType().getSlot());
		if (ce1SlotIndex > ce2SlotIndex) {
			return 1;
		}
		return -1;
	};

}
