package com.ibm.smarts.visualization.recommender.internal.charts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.icu.text.MessageFormat;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.recommenders.core.utils.VisNLGUtils;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IChartNLGDescription;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartDescriptionGenerator;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGCodeElement;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGParameters;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.FilterApplicator;
import com.ibm.smarts.visualization.recommender.internal.featureAdapters.TopBottomFilterApplicator;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Chart descriptor loaded from external JSON; it binds columns to its chart elements and produces
 * natural-language text for recommendations.
 */
public class ExternalChartDescriptor extends ChartDescriptor implements IExternalChartDescriptor, IChartNLGDescription {

	private int rank = 0;
	
	/**
	 * Per-descriptor thresholds handed to feature extraction and filtering; the constructor always
	 * fills all three keys, so lookups never see a missing value.
	 */
	protected Map<BindingParams, Double> bindingParams = new EnumMap<>(BindingParams.class);
	
	private static final String IDS_REC_DES_COLUMNS = "IDS_REC_DES_COLUMNS";
		
	private static final double DEFAULT_FEW_QUANTITY_THRESHOLD = 10.0;
	private static final double DEFAULT_MODERATE_QUANTITY_THRESHOLD = 20.0;
	private static final double DEFAULT_CONCEPT_CONFIDENCE_THRESHOLD = 0.0;
	
	public static final int DEFAULT_TOP_BOTTOM_DOMAIN_SIZE = 10;
	
	@Override
	public long getNumberOfChartsElements() {
		// Sums the maximum occurrences of all elements, so an element allowing 3 occurrences
		// counts as 3, not 1.
		return elements.stream().map(ChartElement::getMaxOccurence).mapToInt(e -> e).sum();
	}
	
	/**
	 * Contructor
	 * @param name
	 * @param labelId
	 * @param titleId
	 * @param descriptionId
	 * @param elements
	 * @param preference
	 */
	@JsonCreator
	public ExternalChartDescriptor(@JsonProperty(value = "name") String name,
			@JsonProperty(value = "labelId") String labelId,
			@JsonProperty(value = "titleId") String titleId,
			@JsonProperty(value = "descriptionId") String descriptionId,
			@JsonProperty(value = "ChartElements") List<ChartElement> elements,
			@JsonProperty(value = "preference") PreferenceLevel preference,
			@JsonProperty(value = "QuantityFewThreshold", required = false) Double quantityFewThreshold,
			@JsonProperty(value = "QuantityModerateThreshold", required = false) Double quantityModerateThreshold,
			@JsonProperty(value = "ConceptConfidenceThreshold", required = false) Double conceptConfidenceThreshold) {
		
		// Only the thresholds come from JSON; the other super arguments are fixed, and
		// descriptionId is never passed on.
		super(name, labelId, titleId, elements, preference, Integer.valueOf(0), null, Boolean.valueOf(false),
				Boolean.valueOf(true), Boolean.valueOf(false));
		// A threshold absent from the JSON falls back to the default, e.g. no QuantityFewThreshold
		// gives 10.0.
		this.bindingParams.put(BindingParams.QUANTITY_FEW_THRESHOLD, quantityFewThreshold != null ? quantityFewThreshold.doubleValue() : DEFAULT_FEW_QUANTITY_THRESHOLD);
		this.bindingParams.put(BindingParams.QUANTITY_MODERATE_THRESHOLD, quantityModerateThreshold != null ? quantityModerateThreshold.doubleValue() : DEFAULT_MODERATE_QUANTITY_THRESHOLD);
		this.bindingParams.put(BindingParams.CONCEPT_CONFIDENCE_THRESHOLD, conceptConfidenceThreshold != null ? conceptConfidenceThreshold.doubleValue() : DEFAULT_CONCEPT_CONFIDENCE_THRESHOLD);
	}
	
	
	/**
	 * Produce a ranked recommendation of a visualization for a collection of columns.
	 * 
	 * @param combinationId
	 *            the combination id to be added to the recommendation.
	 * @param columns
	 *            the subset of the columns to recommend a chart for.
	 * @param constraints
	 *            optional sub-set of bindings that should be enforced in the visualization recommendation, where this
	 *            is either empty or a valid set of column bindings that must be included when generating a binding
	 *            result.
	 * 
	 * @return the visualization recommendation.
	 */
	@Override
	public ExternalRecommendedVisualization recommend(String combinationId,
			List<IDataColumn> columns, List<Binding> constraints, VisualizationParameters parameters) {
		FeatureExtracter extracter = new FeatureExtracter(columns);
		try {
			// Extraction failure is not an error here; the chart simply makes no recommendation.
			extracter.extractFeatures(this.bindingParams, Function.identity(), true, Collections.emptyList(), false);
		} catch(InvalidColumnInfoException e1) {
			return null;
		}
		// Elements with a maximum above 1 can take several columns, and they may stay unbound
		// without rejecting the chart.
		List<ChartElement> rangeElements = elements.stream().filter(e-> e.getMaxOccurence() > 1).collect(Collectors.toList());
		// With no multi-column elements, each element needs its own column, so fewer columns than
		// elements can never bind fully.
		if(columns.size() < elements.size() && rangeElements.isEmpty()) {
			return null;
		}
		
		BiFunction<List<ExtractedFeatureSet>, List<Binding>, ExternalRecommendedVisualization> recommend = (features, inBindings) -> {
			// construct a list of bindings using our ChartElements for the given columns.
			List<Binding> bindings;
			// Non-empty constraints are used as the bindings outright, and automatic binding is
			// skipped.
			if(inBindings != null && !inBindings.isEmpty()) {
				bindings = inBindings;
			} else {
				bindings = this.bindChartElements(features);
			}
			if (bindings.isEmpty()) {
				return null;
			}
			List<String> boundSlots = bindings.stream().map(Binding::getSlot).collect(Collectors.toList());
			// Every single-occurrence element must have its slot bound; if any is missing, this
			// feature set yields no chart.
			List<ChartElement> unboundElements = elements.stream().filter(e->!boundSlots.contains(e.getType().getSlot())).filter(e-> !rangeElements.contains(e)).collect(Collectors.toList());
			if(!unboundElements.isEmpty()) {
				return null;
			}
			return new ExternalRecommendedVisualization(this, bindings, getScore(), rank, combinationId);
		};
		
		List<List<ExtractedFeatureSet>> features = extracter.getFeatures();
		// The top/bottom filter runs before the base filter, so the base filter sees the already
		// narrowed feature sets.
		if(!parameters.getColumnTopBottomFilterMap().isEmpty()) {
			TopBottomFilterApplicator topBottomFilterApplicator = new TopBottomFilterApplicator(parameters.getColumnTopBottomFilterMap(), this.bindingParams, DEFAULT_TOP_BOTTOM_DOMAIN_SIZE);
			features = topBottomFilterApplicator.apply(features);
		}
		FilterApplicator filterApplicator = new FilterApplicator(parameters.getBaseFilterList());
		features = filterApplicator.apply(features);
		
		// Feature sets are tried in order, and the first one that binds wins.
		ExternalRecommendedVisualization recommendation = features.stream().map(f -> recommend.apply(f, constraints))
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(null);
		
		// If we haven't been able to recommend and we had location features, they might all be invalid so try again with category.
		if (recommendation == null && extracter.hasLocations()) {
			// The fallback copies the original extracter, so the top/bottom and base filters are
			// not applied to the category feature sets.
			FeatureExtracter catExtracter = new FeatureExtracter(extracter);
			catExtracter.convertLocationsToCategories();
			recommendation = catExtracter.getFeatures().stream()
					.map(f -> recommend.apply(f, constraints))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}
		
		// A null parameters value would already have failed at line 144, so this null check covers
		// only the request context.
		Locale locale = (parameters == null || parameters.getRequestContext() == null) ? null : parameters.getRequestContext().locale;
		if(recommendation != null && locale != null) {
			// The description always uses the first unfiltered feature set, even when a later or
			// category-converted set produced the recommendation.
			this.generateNaturalLanguage(recommendation, extracter.getFeatures().get(0), locale, columns);
		}
		return recommendation;
	}

	/**
	 * Rejects any binding whose slot this chart does not define; the exception lists every unknown
	 * slot, not just the first.
	 */
	private List<Binding> checkInvalidSlots(List<Binding> boundColumns, Set<String> availableSlots) throws BindingException {
		List<String> unfoundSlots = boundColumns.stream().map(Binding::getSlot).filter(s->!availableSlots.contains(s)).collect(Collectors.toList());
		if(!unfoundSlots.isEmpty()) {
			throw new BindingException("slot does not exist: " + unfoundSlots);
		}
		return boundColumns;
	}

	
	/**
	 * Implementation of the Bind operation that attempts to bind any unboundColumns that map to this chart to all the
	 * columns that are already bound, representing the current state of the visualization chart.
	 * 
	 * @param bound
	 *            the columns that are already bound in the chart.
	 * @param boundColumnInfo
	 *            detailed infpormation about each column from bound as a map.
	 * @param unboundColumns
	 *            the columns that we can optionally bind.
	 * 
	 * @throws BindingException
	 *             if the bound columns cannot be used as input to this chart.
	 */
	@Override
	public List<IBindingResult> bind(Locale locale, List<Binding> bound, Map<String,IDataColumn> boundColumnInfo, List<IDataColumn> unboundColumns, boolean forceBinding) throws BindingException {
		FeatureExtracter extracter = new FeatureExtracter(unboundColumns);
		Set<String> validSlots = elements.stream().map(c -> c.getType().getSlot()).collect(Collectors.toSet());
		// Slot checking runs before extraction, so an unknown slot is reported even when the
		// columns are also invalid.
		List<Binding> boundColumns = checkInvalidSlots(bound, validSlots);
		try {
			extracter.extractFeatures(this.bindingParams, Function.identity(), true, Collections.emptyList(), false);
		} catch(InvalidColumnInfoException e) {
			throw new BindingException(String.format("Chart %s cannot bind %s", getName(), unboundColumns));
		}
		
		Function<List<ExtractedFeatureSet>, Stream<IBindingResult>> binder = fl -> {
			try {
				// A feature set that fails to bind gives null, and the nonNull filter drops it, so
				// the other sets can still produce results.
				return super.bindChartElements(locale, boundColumns, boundColumnInfo, this.bindingParams, fl, forceBinding).stream();
			} catch (InvalidColumnBindingException | InvalidColumnInfoException e) {
				return null;
			}
		};
	
		// Results here come from cloned feature sets; the location-to-category pass below works on
		// a copy of the extracter.
		List<IBindingResult> result =  extracter.cloneFeatureSets()
				.stream()
				.flatMap(binder)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		// Location features might all be invalid, so also bind with them converted to categories.
		if (extracter.hasLocations()) {
			FeatureExtracter catExtracter = new FeatureExtracter(extracter);
			catExtracter.convertLocationsToCategories();
			result.addAll(catExtracter.getFeatures().stream()
					.flatMap(binder)
					.filter(Objects::nonNull)
					.collect(Collectors.toList())
					);
		}
		
		return result;
	}

	@Override
	public boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings) {
		FeatureExtracter extracter = new FeatureExtracter(columns);
		try {
			extracter.extractFeatures(this.bindingParams, Function.identity(), true, Collections.emptyList(), false);
		} catch(InvalidColumnInfoException e1) {
			return false;
		}
		// The bindings are valid if they match any one feature set at the minimum type-match
		// score.
		return extracter.getFeatures().stream().anyMatch(f -> validateBindings(f, bindings, ChartElementFeatureMismatch.getTypeMatchMinScore()));
	}

	/**
	 * Generate a natural language description using the given parameters.
	 * 
	 * @param parameters the parameters to describe the generated chart,
	 * binned by chart element slot.
	 * @param locale locale to be used for localizing the given text.
	 * @return the generated description.
	 */
	@Override
	public String getDescription(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);
	
		String labelString = this.getStringFromBundle(bundle, IDS_REC_DES_COLUMNS);
		// Placeholders with no matching parameter are stripped before formatting, so slots that
		// are not bound do not show up as raw placeholders.
		labelString = VisNLGUtils.removeUnusedParameters(labelString, parameters);
		MessageFormat fLabel = new MessageFormat(labelString, bundle.getLocale());
	
		return fLabel.format(VisNLGUtils.flattenParameters(parameters));
	}
	
	/**
	 * @return true if this chart descriptor has an associated a natural language description generator 
	 * for the given locale, false otherwise.
	 */
	@Override
	public boolean hasNLG(Locale loc){
		return ChartNLGUtils.NLGSupported(loc);
	}

	@Override
	public List<String> getSlots() {
		return this.getChartElements().stream()
				.map(ChartElement::getType)
				.map(ChartElementType::getSlot)
				.collect(Collectors.toList());
	}
	
	/**
	 * Generate a natural language description for this chart and
	 * its chart column bindings.
	 * The extracted features of the columns are used to generate the chart description.
	 * 
	 * @param features the extracted features of the chart columns.
	 * @param idToName map from column id to column name.
	 * @param columnBinding the column bindings of the chart.
	 * @param loc the locale for building the text and localizing the given text.
	 * 
	 * @return the generated description.
	 */
	@Override
	public Optional<ChartDescription> processNaturalLanguage(List<ExtractedFeatureSet> features,
			Map<String, String> idToName, List<Binding> columnBinding, Locale loc) {
		ChartNLGCodeElement parameter = null;
		Optional<ChartNLGCodeElement> opt = ChartDescriptionGenerator.getMatchingPattern(columnBinding);
		if(opt.isPresent()) {
			parameter = opt.get();
		}
		// A missing pattern passes a null code element.
		return ChartNLGUtils.generateChartDescription(new ChartNLGParameters(getName(), parameter), features,
				ChartDescriptionGenerator.getNamedParameters(columnBinding, idToName), idToName, loc);
	}
	
	public void generateNaturalLanguage(IRecommendedVisualization recommendation, List<ExtractedFeatureSet> features, Locale locale, List<IDataColumn> columns) {
		Map<String,String> idToName = this.getMapColumnIdForExpresionToColumnName(columns);
		Map<String,List<String>> parameters = this.getParameters(recommendation.getColumnBindings(), idToName);
		// Special parameters overwrite plain slot parameters that share the same key.
		parameters.putAll(ChartDescriptionGenerator.getSpecialParameters(recommendation.getColumnBindings(), idToName));
		// The template label, title and description are used when NLG is unsupported for the
		// locale or produces nothing.
		if(this.hasNLG(locale)) {
			Optional<ChartDescription> cd = this.processNaturalLanguage(features, idToName, recommendation.getColumnBindings(), locale);
			if(cd.isPresent()) {
				recommendation.setNaturalLanguage(cd.get().getLabel(), cd.get().getTitle(), cd.get().getDescription(), cd.get().getLocale());
			}
			else {
				recommendation.setNaturalLanguage(this.getLabel(parameters, locale), this.getTitle(parameters, locale),
						this.getDescription(parameters, locale), locale);
			}
		}
		else {
			recommendation.setNaturalLanguage(this.getLabel(parameters, locale), this.getTitle(parameters, locale),
					this.getDescription(parameters, locale),locale);
		}
	}
	
	/**
	 * Groups column names by slot and keeps them in binding order; a column id missing from
	 * idToName adds null to the list.
	 */
	protected Map<String,List<String>> getParameters(List<Binding> bindings, Map<String, String> idToName){
		Map<String,List<String>> parameters = new HashMap<String,List<String>>();
		for(Binding b : bindings) {
			String slot = b.getSlot();
			List<String> columnNameList = parameters.get(slot);
			if(columnNameList == null) {
				columnNameList = new ArrayList<String>();
			}
			for(String col : b.getColumns()) {
				columnNameList.add(idToName.get(col));
			}
			parameters.put(slot, columnNameList);
		}
		return parameters;
	}
	
	/**
	 * Returns true only when a description was generated and written into the binding; otherwise
	 * the binding is left unchanged.
	 */
	protected boolean genericNLGGeneration(BindingResult binding, List<IDataColumn> columns, Locale locale) {
		if(ChartNLGUtils.NLGSupported(locale)) {
			Optional<ChartNLGCodeElement> pattern = ChartDescriptionGenerator.getMatchingPattern(binding.getBinding());
			if(pattern.isPresent()) {
				ChartNLGParameters p = new ChartNLGParameters(this.getName(), pattern.get());
				List<ExtractedFeatureSet> features = ChartNLGUtils.getFeaturesForDescription(columns);
				Map<String,String> idToName = this.getMapColumnIdForExpresionToColumnName(columns);
				Map<String,List<String>> parameters = ChartDescriptionGenerator.getNamedParameters(binding.getBinding(), idToName);
				Optional<ChartDescription> des = ChartNLGUtils.generateChartDescription(p, features, parameters, idToName, locale);
				if(des.isPresent()){
					binding.setNaturalLanguage(
							des.get().getLabel(), 
							des.get().getTitle(), 
							des.get().getDescription(), 
							locale);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same as the boolean overload, but returns the description and leaves the caller's bindings
	 * unchanged.
	 */
	protected Optional<ChartDescription> genericNLGGeneration(List<Binding> binding, List<IDataColumn> columns, Locale locale) {
		if(ChartNLGUtils.NLGSupported(locale)) {
			Optional<ChartNLGCodeElement> pattern = ChartDescriptionGenerator.getMatchingPattern(binding);
			if(pattern.isPresent()) {
				ChartNLGParameters p = new ChartNLGParameters(this.getName(), pattern.get());
				List<ExtractedFeatureSet> features = ChartNLGUtils.getFeaturesForDescription(columns);
				Map<String,String> idToName = this.getMapColumnIdForExpresionToColumnName(columns);
				Map<String,List<String>> parameters = ChartDescriptionGenerator.getNamedParameters(binding, idToName);
				return ChartNLGUtils.generateChartDescription(p, features, parameters, idToName, locale);
			}
		}
		return Optional.empty();
	}
}
