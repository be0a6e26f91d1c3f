/*
 * Binds the feature sets of a feature extracter to chart axis types, producing one FeatureBinding
 * per set whose feature vectors generateVectors returns. Each set is split into category-like
 * features (dates, locations, categories) and measures, sorted, and placed with the same scheme as
 * ModelChartDescriptor: a remembered concept affinity first, then X and SERIES for categories and
 * Y and SIZE for measures, overflowing into the other group. It reads ModelChartDescriptor's
 * shared concept map, so affinities exist only for concepts already placed while building
 * descriptors.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class ModelFeaturesBinder {

	/**
	 * Matches the four axis types a feature set can be spread over.
	 */
	private static final int MAX_MODEL_COLUMN_NUM = 4;

	private List<FeatureBinding> bindings;

	public ModelFeaturesBinder() {
		bindings = new ArrayList<>();
	}

	/**
	 * Pairs the i-th feature with the i-th type in toFill, so toFill must be at least as long as
	 * features.
	 */
	private void bind(FeatureBinding binding, List<ExtractedFeatureSet> features, List<AxisType> toFill) {
		AtomicInteger axis = new AtomicInteger(0);
		features.stream().forEach(f -> binding.bindFeatureSet(f, toFill.get(axis.getAndIncrement())));
	}

	public static int getMaxModelColNum() {
		return MAX_MODEL_COLUMN_NUM;
	}

	/**
	 * Removes each chosen type from both lists. With more features than free types,
	 * remainingAxisTypes.remove(0) throws IndexOutOfBoundsException.
	 */
	private static void assignFeaturesToAxisTypes(FeatureBinding binding, List<ExtractedFeatureSet> features,
			List<AxisType> preferedAxisTypes, List<AxisType> remainingAxisTypes) {
		AxisType axisType;
		for (ExtractedFeatureSet feature : features) {
			axisType = null;
			if (!feature.getConcept().equals("NONE")) {
				List<AxisType> axisTypes = ModelChartDescriptor.conceptAxisAffinity.getOrDefault(feature.getConcept(), Collections.emptyList());
				if(!axisTypes.isEmpty()){
					List<AxisType> types = axisTypes.stream().filter(aType -> preferedAxisTypes.contains(aType) || remainingAxisTypes.contains(aType)).collect(Collectors.toList());
					if(!types.isEmpty()){
						axisType = types.get(0);
						preferedAxisTypes.remove(axisType);
						remainingAxisTypes.remove(axisType);
					}
				}
			}
			if (axisType == null){
				if (!preferedAxisTypes.isEmpty()) {
					axisType = preferedAxisTypes.remove(0);
				} else {
					axisType = remainingAxisTypes.remove(0);
				}
			}
			binding.bindFeatureSet(feature, axisType);
		}
	}

	private void bindFeatureSet(FeatureExtracter extracter, List<ExtractedFeatureSet> set) {
		List<ExtractedFeatureSet> genericCategory = new ArrayList<>(extracter.getDates(set));
		genericCategory.addAll(extracter.getLocations(set));
		genericCategory.addAll(extracter.getCategories(set));
		// Concept features first, then by the natural order of the feature type, then by quantity
		// with higher values in Quantity's order first; List.sort is stable, so ties keep the
		// dates, locations, categories order built above.
		genericCategory.sort(
				Comparator.comparing((ExtractedFeatureSet f) -> f.getConcept().equals("NONE") ? 1 : 0)
						.thenComparing(Comparator.comparing(ExtractedFeatureSet::getFeatureType))
						.thenComparing(Comparator.comparing((ExtractedFeatureSet f) -> f.getQuantity()).reversed()));
		List<ExtractedFeatureSet> measures = new ArrayList<>(extracter.getMeasures(set));
		measures.sort(Comparator.comparing(m -> m.getConcept().equals("NONE") ? 1 : 0));
		FeatureBinding binding = new FeatureBinding(extracter.getCombination());
		List<AxisType> availCatAxisTypes = new ArrayList<>(ModelChartDescriptor.preferedCategoryAxes);
		List<AxisType> availMeasureAxisTypes = new ArrayList<>(ModelChartDescriptor.preferedMeasureAxes);
		assignFeaturesToAxisTypes(binding, genericCategory,availCatAxisTypes, availMeasureAxisTypes);
		// Categories run first, so the measure pass sees only the types they left.
		assignFeaturesToAxisTypes(binding, measures,availMeasureAxisTypes, availCatAxisTypes);
		bindings.add(binding);
	}

	public void bind(FeatureExtracter extracter) {
		extracter.getFeatures()
				.forEach(f -> bindFeatureSet(extracter, f));
	}

	public List<List<String>> generateVectors() {
		return bindings.stream().map(x -> x.buildFeatureVector()).collect(Collectors.toList());
	}

	public List<FeatureBinding> getBindings() {
		return bindings;
	}

}
