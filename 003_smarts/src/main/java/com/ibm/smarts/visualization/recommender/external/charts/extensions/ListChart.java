/*
 * Describes a list chart whose single slot accepts columns of any kind, up to 100 of them, and
 * produces both recommendations and explicit bindings for it. Both recommend and bind make one
 * ANY-slot binding per column, reorder the bindings so measure columns come after all others, and
 * then attach label, title and description text. That text comes from getDescription when the
 * locale supports natural-language generation. Otherwise, or when building the description fails
 * to parse, the base class's generators supply it. bind also limits new bindings to the slots left
 * after existing ones and reports the overflow column ids as unboundable.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.ExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListChart extends ExternalChartDescriptor {

	private static final String LISTCHART_NAME = "List";
	private static final String IDS_LIST_LABEL = "IDS_LIST_LABEL";
	private static final String IDS_LIST_TITLE = "IDS_LIST_TITLE";
	private static final String IDS_LIST_DESCRIPTION = "IDS_LIST_DESCRIPTION";

	//Chart binding  information
	private static final int MAX_OCCURENCES = 100;
	/**
	 * Base name of the resource bundle that supplies the chart-type name and the label and title
	 * templates used by getDescription.
	 */
	private static final String NLG_CODE = "strings.nlgRecommender";

	// roughly we support 100 columns
	private static final List<ChartElement> listChartElements;
	private static final String IDS_LBL_PLAIN = "IDS_LBL_PLAIN";
	private static final String IDS_TITLE_SIMPLE_SHOW = "IDS_TITLE_SIMPLE_SHOW";
	private static final String IDS_CHART_TYPE_PREFIX = "IDS_CHART_TYPE_";
	static {
		// The one chart element accepts every quantity level and any requirement in all three
		// positions, with room for MAX_OCCURENCES columns; since it is the only element,
		// checkForInvalidSlots treats its slot as the only valid one.
		Set<Quantity> quantities = new HashSet<>();
		Collections.addAll(quantities, Quantity.NONE, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
		listChartElements = Arrays.asList(new ChartElement(StdChartElements.ANY.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, MAX_OCCURENCES));
	}

	public ListChart() {
		super(LISTCHART_NAME,
				IDS_LIST_LABEL,
				IDS_LIST_TITLE,
				IDS_LIST_DESCRIPTION,
				listChartElements,
				PreferenceLevel.HIGH,
				0.0,
				0.0,
				0.0);
	}

	/**
	 * The score is the base class's minimum chart score, not one computed from the columns;
	 * recommend passes it unchanged to the recommendation.
	 */
	@Override
	public double getScore() {
		return getMinChartScore();
	}

	@Override
	public boolean acceptsNoneAggregation() {
		return true;
	}

	@Override
	public ExternalRecommendedVisualization recommend(String combinationId, List<IDataColumn> columns, List<Binding> constraints, VisualizationParameters parameters) {
		// More columns than the single slot holds means no recommendation: 101 columns returns
		// null, while exactly 100 goes on.
		if (columns.size() > MAX_OCCURENCES) {
			return null;
		}
		// A missing parameters object or request context leaves the locale null.
		Locale locale = (parameters != null && parameters.getRequestContext() != null) ? parameters.getRequestContext().locale : null;
		// Each column gets its own binding to the ANY slot, in input order, before sorting.
		List<Binding> bindings = columns.stream()
				.map(col -> new Binding(Collections.singletonList(col.getIdForExpression()), StdChartElements.ANY.name()))
				.collect(Collectors.toList());

		ExternalRecommendedVisualization recommendation = new ExternalRecommendedVisualization(this,
				bindings,
				getScore(),
				0,
				combinationId);
		Set<String> measures = measures(columns);
		// Sorting is applied to the recommendation's own bindings, so measure columns are listed
		// last there.
		sort(measures, recommendation.getColumnBindings());

		// Generated text is preferred; the base generator is the fallback both when the locale
		// lacks NLG support and when getDescription returns empty.
		if (ChartNLGUtils.NLGSupported(locale)) {
			Optional<ChartDescription> des = getDescription(columns, locale);
			if (des.isPresent()) {
				recommendation.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(),
						des.get().getDescription(), locale);
			} else {
				generateNaturalLanguage(recommendation, extractFeaturesForDescription(columns), locale, columns);
			}
		} else {
			generateNaturalLanguage(recommendation, extractFeaturesForDescription(columns), locale, columns);
		}
		// Filters and aggregation settings are copied only when parameters were supplied.
		if (parameters != null) {
			recommendation.setBaseFilterList(parameters.getBaseFilterList());
			recommendation.setAggregationMap(parameters.getAggregationMap());
		}
		return recommendation;
	}

	/**
	 * bind columns to chart
	 */
	@Override
	public List<IBindingResult> bind(Locale locale, List<Binding> bound, Map<String,IDataColumn> boundColumnInfo,
			List<IDataColumn> unboundColumns, boolean forceBinding) throws BindingException {
		// throw an exception if the requested slot does not exist in this chart
		List<String> invalidSlots = checkForInvalidSlots(bound);
		// All offending slots are collected, but only the first is named in the exception message.
		if (!invalidSlots.isEmpty()) {
			throw new BindingException("Slot does not exist: " + invalidSlots.get(0));
		}

		FeatureExtracter extracter = new FeatureExtracter(unboundColumns);
		try {
			// No threshold entries are supplied to extraction; an extraction failure is rethrown
			// as a BindingException naming the unbound columns.
			Map<BindingParams, Double> threshold = new EnumMap<BindingParams, Double>(BindingParams.class);
			extracter.extractFeatures(threshold, Function.identity(), true, Collections.emptyList(), true);
		} catch (InvalidColumnInfoException e) {
			throw new BindingException(String.format("Chart %s cannot bind %s", LISTCHART_NAME, unboundColumns));
		}
		// Slots left after existing bindings; with 98 bound and 5 unbound this is 2, so only the
		// first 2 feature sets are bound and the other 3 column ids come back as unboundable.
		int noOfAvailableSlots = MAX_OCCURENCES - bound.size();
		List<ExtractedFeatureSet> toBeBoundFeatures = Collections.emptyList();
		// With no free slots or no extracted features nothing new is bound, and
		// getUnboundableIdForExpressionList then reports every unbound column.
		if ((noOfAvailableSlots > 0) && (!extracter.getFeatures().isEmpty())) {
			toBeBoundFeatures = extracter.getFeatures().get(0);
			if (unboundColumns.size() > noOfAvailableSlots) {
				toBeBoundFeatures = toBeBoundFeatures.subList(0, noOfAvailableSlots);
			}
		}
		List<String> unboundableIdForExpressions = getUnboundableIdForExpressionList(toBeBoundFeatures.size(), unboundColumns);
		// Existing bindings come first and new ones after, before measures are moved to the end.
		List<Binding> newAndOldBindings = new ArrayList<>();
		newAndOldBindings.addAll(bound);
		newAndOldBindings.addAll(bindColumns(toBeBoundFeatures));
		// Measure detection and the generated text use both the bound and the unbound column info.
		List<IDataColumn> columns = Stream.concat(boundColumnInfo.values().stream(), unboundColumns.stream()).collect(Collectors.toList());
		Set<String> measures = measures(columns);
		sort(measures, newAndOldBindings);
		// The result carries the sorted bindings, the overflow ids and the chart's preference.
		BindingResult bindingRes = new BindingResult(locale, LISTCHART_NAME, newAndOldBindings,
				unboundableIdForExpressions, 0, preference, false);

		if (ChartNLGUtils.NLGSupported(locale)) {
			Optional<ChartDescription> des = getDescription(columns, locale);
			if (des.isPresent()) {
				bindingRes.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(), des.get().getDescription(), locale);
			} else  {
				addNaturalLanguageToBinding(locale, columns, bindingRes);
			}
		} else {
			addNaturalLanguageToBinding(locale, columns, bindingRes);
		}
		return Arrays.asList(bindingRes);
	}

	/**
	 * Fills the label template with the list of column display names, and the title template with
	 * the localized chart-type name (key IDS_CHART_TYPE_ plus getName()) followed by those names.
	 * The description is built from the columns' extracted features; a ParseException there
	 * empties the whole result, so callers fall back to the base generator.
	 */
	private Optional<ChartDescription> getDescription(List<IDataColumn> columns, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle(NLG_CODE, locale);
		Map <String, String> idToName = getMapColumnIdForExpresionToColumnName(columns);
		List<Object> lblParams = new ArrayList<>();
		List<Object> ttlParams = new ArrayList<>();

		List<String> titleChartName = new ArrayList<>();
		titleChartName.add(bundle.getString(IDS_CHART_TYPE_PREFIX + getName()));
		ttlParams.add(titleChartName);

		List<String> fieldNames = new ArrayList<>();
		// Names follow column order and are looked up by expression id.
		columns.forEach(c -> fieldNames.add(idToName.get(c.getIdForExpression())));
		lblParams.add(fieldNames);
		ttlParams.add(fieldNames);

		String label = ChartNLGUtils.realiseNLG(bundle.getString(IDS_LBL_PLAIN), lblParams);
		String title  = ChartNLGUtils.realiseNLG(bundle.getString(IDS_TITLE_SIMPLE_SHOW), ttlParams);
		String description = "";

		try {
			description = ChartNLGUtils.generateDescription( extractFeaturesForDescription(columns),
					getMapColumnIdForExpresionToColumnName(columns),  bundle);
		} catch (ParseException e) {
			LOGGER.error("Parsing exception while creating description for list chart.");
			return Optional.empty();
		}
		return Optional.of(new ChartDescription(label, title, description, locale));
	}

	@SuppressWarnings("nls")
	private static Set<String> measures(List<IDataColumn> columns) {
		return columns.stream()
				.filter(c -> c.hasConcept(BasicType.MEASURE.getOntologyConcept()))
				.map(c -> c.getIdForExpression())
				.collect(Collectors.toSet());
	}

	/**
	 * List.sort is stable, so non-measures keep their relative order and so do measures: [m1, d1,
	 * m2, d2] becomes [d1, d2, m1, m2].
	 */
	private static void sort(Set<String> measures, List<Binding> bindings) {
		// measures to the end of column list
		bindings.sort(Comparator.comparingInt(b -> {
			// Only the first column id of each binding decides whether it counts as a measure.
			String columnId = b.getColumns().get(0);
			if (measures.contains(columnId)) {
				return 1;
			}
			return 0;
		}));
	}

	/**
	 * Runs feature extraction with an empty threshold map and returns the first list of feature
	 * sets, or an empty list when extraction fails or yields nothing.
	 */
	private List<ExtractedFeatureSet> extractFeaturesForDescription(List<IDataColumn> columns) {
		Map<BindingParams, Double> bindingParams = new EnumMap<>(BindingParams.class);
		FeatureExtracter extracter = new FeatureExtracter(columns);
        try {
            extracter.extractFeatures(bindingParams, Function.identity(), true, Collections.emptyList(), true);
		} catch (InvalidColumnInfoException e) {
			LOGGER.error("Failed to extract features for chart description.", e);
			return Collections.emptyList();
        }
		List<List<ExtractedFeatureSet>> llFeatures = extracter.getFeatures();
		if (llFeatures.isEmpty()) {
			return Collections.emptyList();
		}

		return llFeatures.get(0);
	}

	/**
	 * Returns every binding slot, duplicates included, that is not the slot of one of this chart's
	 * elements; an empty result means all requested slots exist.
	 */
	private List<String> checkForInvalidSlots(List<Binding> boundColumns) {

		List<String> validSlots = listChartElements.stream()
				.map(c -> c.getType().getSlot())
				.collect(Collectors.toList());

		return boundColumns.stream()
				.map(Binding::getSlot)
				.filter(s -> !(validSlots.contains(s)))
				.collect(Collectors.toList());
	}

	/**
	 * Treats the columns after the first noOfColumnsToBeBound as unboundable, in order: for 5
	 * unbound columns and 2 to bind it returns the ids of columns 3 to 5, and it returns an empty
	 * list when nothing is left over.
	 */
	private List<String> getUnboundableIdForExpressionList(int noOfColumnsToBeBound, List<IDataColumn> unboundColumns) {
		List<String> unboundableIdForExpressions = Collections.emptyList();
		int numberOfUnbindableColumns = unboundColumns.size() - noOfColumnsToBeBound;
		if (numberOfUnbindableColumns > 0) {
			int startIndex = noOfColumnsToBeBound;
			int endIndex = unboundColumns.size();
			unboundableIdForExpressions = unboundColumns.subList(startIndex, endIndex).stream()
					.map(column -> column.getIdForExpression())
					.collect(Collectors.toList());
		}
		return unboundableIdForExpressions;
	}

	@Override
	protected List<Binding> bindColumns(List<ExtractedFeatureSet> features) {
		List<Binding> bound = new ArrayList<>();

		Function<ExtractedFeatureSet, Binding> getBinding = f -> {
			List<String> columns = Arrays.asList(f.getColumn().getIdForExpression());
			return new Binding(columns, StdChartElements.ANY.name(), f.getConcept(), f.getBindWarnings());
		};
		bound.addAll(features.stream()
				.filter(f -> f.getColumn() != null)
				.map(getBinding)
				.filter(Objects::nonNull)
					.collect(Collectors.toList()));

		return bound;
	}
}
