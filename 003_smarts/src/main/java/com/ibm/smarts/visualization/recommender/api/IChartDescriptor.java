package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.visualization.recommender.exceptions.ImpossibleBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.internal.charts.BindingChartElementAlloc;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.FeatureChartElementAlloc;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface IChartDescriptor extends IBaseChartDescriptor{
	
	/**
	 * Retrieve the Label (short) from the chart and the given parameters
	 * @param parameters to use
	 * @return the NL Label 
	 */
	String getLabel(Map<String, List<String>> parameters, Locale locale);
	
	/**
	 * Retrive the title of the Visualization
	 * @param parameters used to construct the NL Description
	 * @return a description of the Visualization
	 */
	String getTitle( Map<String, List<String>>  parameters,Locale loc);
	
	/** Describe the visualization fully, using the parameters, values and contents from the columns **/
	String getDescription(Map<String, List<String>> parameters,List<ExtractedFeatureSet> features, Locale loc);
	
	String getNLGId();
	
	List<ChartElement> getChartElements();
	
	PreferenceLevel getPreferenceLevel();
	
	/**
	 * Describe this chart as predictive
	 * @return whether this chart is predictive
	 */
	default boolean isPredictive() {
		return false;
	}
	
	default boolean acceptsHierarchicalColumns() {
		return true;
	}
	
	default int getMinDistinctCount() {
		return 0;
	}
	
	default boolean isValid() {
		// Names or element lists that are null or empty make the chart invalid before any element
		// is checked.
		List<ChartElement> elements = getChartElements();
		String name = getName();
		if (name == null || name.isEmpty()) return false;
		if (elements == null || elements.isEmpty()) return false;
		return getChartElements().stream().allMatch(ChartElement::isValid);
	}
	
	List<Binding> bindChartElements(List<ExtractedFeatureSet> features) throws ImpossibleBindingException;

	List<IBindingResult> bindChartElements(Locale locale, List<Binding> columnBinding, Map<String, IDataColumn> cols, Map<BindingParams, Double> bindingParams, List<ExtractedFeatureSet> features, boolean strict) throws InvalidColumnBindingException, ImpossibleBindingException, InvalidColumnInfoException;

	boolean validateBindings(List<ExtractedFeatureSet> features, List<Binding> binding, int numberOfRemainingSlots);

	/**
	 * Find all candidate elements for a Column used in Binding 
	 * @param binding for a column
	 * @param features found in the Column
	 * @return a list of features element candidate 
	 */
	default List<FeatureChartElementAlloc> findCandidateElementsForColumn(Binding binding, List<ExtractedFeatureSet> features) {		
		return features.stream().flatMap(f -> findCandidateElements(binding, f).stream()).collect(Collectors.toList());
	}

	default List<FeatureChartElementAlloc> findCandidateElements(Binding binding, ExtractedFeatureSet feature) {
		BasicType type = feature.getFeatureType();
		String concept = feature.getConcept();
		Function<ChartElement, Set<ChartElementFeatureMismatch>> findMismatches = (e) -> {
			Set<ChartElementFeatureMismatch> mismatches = new HashSet<>();
			if (!e.getBasicTypes().contains(type)) {
				// TODO find a distinction between NONE feature type and NONE-capable element
				mismatches.add(ChartElementFeatureMismatch.TYPE_MISMATCH);
			}

			// An empty concept on the feature matches any element concept.
			if (!concept.isEmpty() && !e.getConcept().equals(concept)) {

                // Hierarchies are a special case. Multiple different hierarchies can be mapped to a single slot
                if (!(e.getType().getConcept().equals(StdChartConcepts.HIERARCHY.name()) && binding.getColumns().size() > 1)) {
                    // A concept mismatch is also recorded as TYPE_MISMATCH, and since the
                    // mismatches form a set it counts once even with a real type mismatch.
                    mismatches.add(ChartElementFeatureMismatch.TYPE_MISMATCH);
                }
            }
			return mismatches;
		};

		// Only elements whose slot equals the binding's slot are candidates, and elements with
		// mismatches are kept along with their mismatch set.
		return getElements().stream().filter(e -> e.getType().getSlot().equals(binding.getSlot())).map(e -> new FeatureChartElementAlloc(feature, e, findMismatches.apply(e)))
				.collect(Collectors.toList());
	}

	/**
	 * Find all possible allocations out of all candidate sets (cross product)
	 *
	 * @param allocations candidate allocations per binding
	 * @return a list of List of BindingChartElementAlloc for each possible solution
	 */

	default List<List<BindingChartElementAlloc>> findAllPossibleAllocations(Map<Binding, List<BindingChartElementAlloc>> allocations) {

		List<List<BindingChartElementAlloc>> flatended = allocations.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());

		// edge case, save CPU time
		if (flatended.size() == 1) {
			return flatended.get(0).stream().map(f -> Stream.of(f).collect(Collectors.toList())).collect(Collectors.toList());
		}

		// A fresh copy of the elements is made for each candidate combination, because the check
		// removes elements from the list it is given.
		return VisRecommenderUtils.cartesianProduct(flatended).stream()
		 .filter(a -> isValidAllocation(getElements().stream().collect(Collectors.toList()), a))
		 .collect(Collectors.toList());
	}

	/**
	 * The list passed in is modified. An allocation is valid only if each element it uses can be
	 * removed once, so the same element used twice is rejected.
	 */
	default boolean isValidAllocation(List<ChartElement> elemnts, List<BindingChartElementAlloc> allocations) {
		return !allocations.stream().map(a -> elemnts.remove(a.getElement())).collect(Collectors.toList()).contains(false);
	}
	
}
