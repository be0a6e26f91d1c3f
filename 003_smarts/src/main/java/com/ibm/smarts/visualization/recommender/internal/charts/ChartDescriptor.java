/*
 * Describes one chart type as a list of chart elements read from JSON and matches a data set's
 * extracted column features to those elements to produce slot bindings, ranked binding results and
 * localized text. The JSON constructor expands each element into one copy per allowed occurrence.
 * Matching then runs through assignFeaturesToChartElements and bindColumns, either directly or
 * after getCandidateAllocations has placed bindings the caller already supplied. Each binding
 * result and the label, title and description text draw on resource bundles cached per locale
 * string in resourceBundles.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.icu.text.MessageFormat;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.recommenders.core.utils.VisNLGUtils;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.exceptions.VisRecommenderWrapperException;
import com.ibm.smarts.visualization.recommender.internal.learning.LearningUtils;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartDescriptor implements IChartDescriptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(ChartDescriptor.class);

	/**
	 * Concepts containing this prefix are treated as URIs, and getFeatureConcept keeps only the
	 * part after the last '#'.
	 */
	private static final String ONTOLOGY_CONCEPT_PREFIX = "http://www.ibm.com/ontologies";

	protected String name;
	/**
	 * After the JSON constructor runs this holds the expanded list, with one entry per allowed
	 * occurrence of each declared element.
	 */
	protected List<ChartElement> elements = new ArrayList<>();
	/**
	 * HIGH stays in place when the JSON gives no preference.
	 */
	protected PreferenceLevel preference = PreferenceLevel.HIGH;
	/**
	 * Columns whose distinct-value quantity is below this are skipped when features are assigned,
	 * unless their quantity is undefined; it is 0 when the JSON omits it.
	 */
	private int minDistinctCount;
	private boolean isPredictive;
	private boolean acceptsHierarchicalColumns = true;
	private boolean acceptsNoneAggregation;
	// upper bound on the number of candidate allocations considered
	int CANDIDATE_CHART_ELEMENT_LIMIT = 100;
	/**
	 * Read from the JSON property "nlg" and returned as is by getNLGId.
	 */
	private String nlgBindingId;

	private static final String SPACE = " ";
	/**
	 * Keys of the named arguments that the bundle patterns use through MessageFormat.
	 */
	private static final String COLUMN_NAME = "ColumnName";
	private static final String CONCEPT = "Concept";
	private static final String EMPTY_STRING = "";
	private static final String UNIQUE = "Unique";
	private static final String NULLS = "Nulls";
	private static final String HIERARCHY = "Hierarchy";
	private static final String MIN = "min";
	private static final String MAX = "max";
	/**
	 * Resource bundle keys of the description patterns and of the nullable-column phrase.
	 */
	private static final String IDS_REC_DES_MEASURE = "IDS_REC_DES_MEASURE";
	private static final String IDS_REC_DES_MEASURE_NO_MIN_MAX = "IDS_REC_DES_MEASURE_NO_MIN_MAX";
	private static final String IDS_REC_DES_CATEGORY = "IDS_REC_DES_CATEGORY";
	private static final String IDS_REC_DES_HIERARCHY = "IDS_REC_DES_HIERARCHY";
	private static final String IDS_NULLS = "IDS_NULLS";
	protected String labelId;
	protected String titleId;
	protected String descriptionId;
	/**
	 * Cache keyed by Locale.toString(), filled lazily by getBundle.
	 */
	protected Map<String, ResourceBundle> resourceBundles = new HashMap<>();
	
	/**
	 * Base name passed to ResourceBundle.getBundle.
	 */
	protected String baseStringName = "strings.visRecommenderStrings";

	/**
	 * Sets only the name: elements stay empty, the text ids stay null and no expansion is done.
	 */
	protected ChartDescriptor(String name) {
		this.name = name;
	}

	/**
	 * Replaces each element with getMaxOccurence numbered copies, counting instances per equal
	 * element so that a repeated declaration continues the numbering. For example, element A with
	 * max 2 listed once becomes A#0 and A#1, and an equal A listed again with max 1 becomes A#2.
	 * An element with max 0 disappears.
	 */
	protected void expandChartElements() {
		List<ChartElement> expanded = new ArrayList<>();
		Map<ChartElement, Integer> instances = new HashMap<>();
		for (ChartElement e : elements) {
			int instance = instances.getOrDefault(e, 0);
			for (int count = 0; count < e.getMaxOccurence(); count++) {
				if (e.isMultiMeasure()) {
					expanded.add(new MultiMeasureChartElement(e, instance++));
				} else {
					expanded.add(new ChartElement(e, instance++));
				}
			}
			// Stores the next free instance number for later equal declarations.
			instances.put(e, instance);
		}
		elements = expanded;
	}

	/**
	 * A null Boolean, Integer or preference keeps the field default, and a null label or title id
	 * falls back to IDS_SHOW. The description id is always IDS_SHOW. The element list must be
	 * non-null, because addAll throws NullPointerException on null.
	 */
	@JsonCreator
	public ChartDescriptor(@JsonProperty("name") String name, 
			@JsonProperty("labelId") String labelId,
			@JsonProperty("titleId") String titleId,
			@JsonProperty("ChartElements") List<ChartElement> elements,
			@JsonProperty("preference") PreferenceLevel preference,
			@JsonProperty("minDistinctCount") Integer minDistinctCount, 
			@JsonProperty("nlg") String nlgBindingId,
			@JsonProperty("isPredictive") Boolean isPredictive,
			@JsonProperty("acceptsHierarchicalColumns") Boolean acceptsHierarchicalColumns,
			@JsonProperty("acceptsNoneAggregation") Boolean acceptsNoneAggregation) {
		if (isPredictive != null) {
			this.isPredictive = isPredictive;
		}
		if (acceptsHierarchicalColumns != null) {
			this.acceptsHierarchicalColumns = acceptsHierarchicalColumns;
		}
		if (acceptsNoneAggregation != null) {
			this.acceptsNoneAggregation = acceptsNoneAggregation;
		}
		this.name = name;
		this.elements.addAll(elements);
		this.labelId = labelId != null ? labelId : DEFAULT_SHOW_ID;
		this.titleId = titleId != null ? titleId : DEFAULT_SHOW_ID;
		this.descriptionId = DEFAULT_SHOW_ID;
		// Expansion must follow the copy into elements, because it rewrites that list.
		this.expandChartElements();
		if (preference != null) {
			this.preference = preference;
		}
		if (minDistinctCount != null) {
			this.minDistinctCount = minDistinctCount;
		}
		this.nlgBindingId = nlgBindingId;
	}

	/**
	 * Greedy one-to-one matching. Features below the minimum distinct count are dropped. Each
	 * remaining feature gets its element similarities scoring at least minScore. Features are then
	 * handled fewest candidates first, and each takes its first candidate element not yet claimed.
	 * Matched features are updated through setChartElement and returned. Features left without a
	 * free element are omitted.
	 */
	protected List<ExtractedFeatureSet> assignFeaturesToChartElements(List<ExtractedFeatureSet> features,
			List<ChartElement> inElements, int minScore) {
		// Candidate order per feature: elements accepting fewer basic types first, then fewer
		// quantities, then elements without a concept before those with one. An element accepting
		// only MEASURE is therefore tried before one accepting MEASURE and CATEGORY.
		Comparator<ChartElement> comparator = Comparator.comparing((ChartElement e) -> e.getBasicTypes().size())
				.thenComparing(Comparator.comparing(e -> e.getQuantities().size()))
				.thenComparing(Comparator.comparing(e -> e.getConcept() != null ? 1 : 0));
		// On duplicate keys the merge function keeps the first feature's list. Copying into a
		// LinkedList makes the entries sortable.
		List<Map.Entry<ExtractedFeatureSet, List<ChartElementFeatureSimilarity>>> candidateMappings = new LinkedList<>(
				features.stream()
						.filter(f -> {
							int quantity = f.getColumn().getQuantity();
							return quantity >= getMinDistinctCount() || f.getColumn().isQuantityUndefined();
						})
						.collect(Collectors.toMap(Function.identity(),
								f -> inElements.stream().sorted(comparator).map(e -> e.matchFeature(f))
										.filter(sim -> (sim.getScore() >= minScore))
										.collect(Collectors.toList()), (f1, f2) -> f1))
						.entrySet());
		// force the same order of columns (by id) after converting candidateMappings to list
		// this is to ensure that the chart elements do not match at random
		// based on order of features
		Function<Map.Entry<ExtractedFeatureSet, List<ChartElementFeatureSimilarity>>, String> getIdForExpression = e -> e
				.getKey().getColumn().getIdForExpression();
		candidateMappings.sort(Comparator.comparing(getIdForExpression::apply));
		// Each element may be claimed by at most one feature. Because matcher removes claimed
		// elements from this set, the stream order decides who wins.
		Set<ChartElement> elementsToMatch = new HashSet<>(inElements);
		// Returns null when every candidate of the feature is already taken, and the later nonNull
		// filter drops it.
		Function<Map.Entry<ExtractedFeatureSet, List<ChartElementFeatureSimilarity>>, ExtractedFeatureSet> matcher = e -> {
			Optional<ChartElementFeatureSimilarity> match = e.getValue().stream()
					.filter(sim -> elementsToMatch.contains(sim.getElement()))
					.findFirst();
			if (match.isPresent()) {
				ChartElementFeatureSimilarity sim = match.get();
				elementsToMatch.remove(sim.getElement());
				e.getKey().setChartElement(sim.getElement(), sim.getMismatches());
				return e.getKey();
			} else {
				return null;
			}
		};
		// The sort is stable, so ties keep column-id order. Example: feature X has candidates [E1]
		// and Y has [E1, E2]; X goes first and takes E1, and Y takes E2. In the other order Y
		// would take E1 and X would end up unmatched.
		return candidateMappings.stream().sorted(Comparator.comparingInt(e -> e.getValue().size()))
				.filter(e -> !e.getValue().isEmpty())
				.map(matcher)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

	}

	/**
	 * Succeeds only when every input feature matches an element at the maximum score; otherwise it
	 * returns an empty list. It binds inFeatures, which the assignment call has just tagged with
	 * their elements.
	 */
	@Override
	public List<Binding> bindChartElements(List<ExtractedFeatureSet> inFeatures) {
		List<ExtractedFeatureSet> mapped = assignFeaturesToChartElements(inFeatures, elements,
				ChartElementFeatureMismatch.getMaxMatchScore());

		if (!mapped.isEmpty() && mapped.size() == inFeatures.size()) {
			return bindColumns(inFeatures);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Level column ids in hierarchy order.
	 */
	private List<String> getHierchicalColumnId(IDataColumn c) {
		return c.getHierarchy().stream().map(IDataColumn::getIdForExpression).collect(Collectors.toList());
	}

	/**
	 * Turns each feature that has an element, a non-NONE type and a column into a Binding from its
	 * column ids to the slot of the compatible element type. Hierarchical columns bind all their
	 * level ids instead.
	 */
	protected List<Binding> bindColumns(List<ExtractedFeatureSet> features) {
		Function<ExtractedFeatureSet, Binding> getBinding = f -> {
			List<String> columns = Arrays.asList(f.getColumn().getIdForExpression());
			// The element cannot take this feature type, so the feature yields no binding.
			ChartElementType binding = f.getChartElement().getCompatibleType(f.getFeatureType());
			if (binding == null){
				return null;
			}
			if (f.getColumn().isHierchical()) {
				columns = getHierchicalColumnId(f.getColumn());
				if (columns.isEmpty()) {
					// hierarchy without any levels cannot be bound
					return null;
				}
			}


			// get() throws NoSuchElementException if no element has this slot. The concept test
			// below uses this first element sharing the slot.
			ChartElement element = getElements().stream()
					.filter(e -> e.getType().getSlot().equals(binding.getSlot()))
					.findFirst().get();

			// The concept is carried only when the element's concept equals the feature's;
			// otherwise "NONE" is stored.
			if (element.getConcept() != null && element.getConcept().equals(f.getConcept())) {
				return new Binding(columns, binding.getSlot(), f.getConcept(), f.getBindWarnings());
			} else {
				return new Binding(columns, binding.getSlot(), "NONE", f.getBindWarnings());
			}
		};

		return features.stream()
				.filter(f -> f.getChartElement() != null && f.getFeatureType() != BasicType.NONE
						&& f.getColumn() != null)
				.map(getBinding)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	@Override
	public List<ChartElement> getElements() {
		return elements;
	}

	/**
	 * Works out which element each supplied binding can occupy. It tries the candidate elements
	 * found from the column features first, and falls back to elements whose slot name equals the
	 * binding's slot. It then combines these into all possible allocations and keeps only the
	 * valid ones. It throws InvalidColumnBindingException when no non-empty allocation exists.
	 */
	protected List<List<BindingChartElementAlloc>> getCandidateAllocations(List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo, Map<BindingParams, Double> params) throws InvalidColumnBindingException {
		// No bindings means no allocations, and no exception is thrown.
		if (bound.isEmpty()) {
			return Collections.emptyList();
		}

		try {
			Map<String, List<ExtractedFeatureSet>> columnToFeatures = LearningUtils.getColumnFeatures(boundColumnInfo,
					params);
			// The limit counts allocations across all bindings before grouping, so bindings
			// reached after the first CANDIDATE_CHART_ELEMENT_LIMIT allocations get none here and
			// go to the slot-name fallback.
			Map<Binding, List<BindingChartElementAlloc>> allocations = bound.stream()
					.flatMap(b -> findCandidateElementsForColumn(b,
							LearningUtils.getColumnFeature(columnToFeatures, b))
									.stream()
									.map(fe -> new BindingChartElementAlloc(b, fe))).limit(CANDIDATE_CHART_ELEMENT_LIMIT)
					.collect(Collectors.groupingBy(BindingChartElementAlloc::getBinding));
			// The fallback allocation carries a null feature, so prepareParametersForBinding later
			// skips it when collecting bound features.
			Function<Binding, List<BindingChartElementAlloc>> matchElementBySlotName = b -> {
				List<ChartElement> matches = elements.stream().filter(e -> b.getSlot().equals(e.getType().getSlot()))
						.collect(Collectors.toList());
				return matches.stream()
						.map(e -> new BindingChartElementAlloc(b,
								new FeatureChartElementAlloc(null, e, Collections.emptySet())))
						.collect(Collectors.toList());
			};
			// A binding whose slot matches no element yields an empty list, is filtered out and
			// never gets an allocation.
			Map<Binding, List<BindingChartElementAlloc>> allocationMap = bound.stream().filter(b->!allocations.containsKey(b))
					.map(matchElementBySlotName::apply)
					.filter(list -> !list.isEmpty())
					.collect(Collectors.toMap(list -> list.get(0).getBinding(), Function.identity()));
			allocations.putAll(allocationMap);
			List<List<BindingChartElementAlloc>> candidateAllocations = findAllPossibleAllocations(allocations);
			if (candidateAllocations.stream().filter(c -> !c.isEmpty()).count() == 0) {
				throw new InvalidColumnBindingException(bound);
			}
			// An allocation is valid when every supplied binding appears in it (same slot, with
			// columns covering the binding's columns) and no slot is used more often than elements
			// declare it. Example: with two "x" elements and one "y", an allocation with three "x"
			// bindings is rejected.
			Predicate<List<BindingChartElementAlloc>> validate = candidateAllocation -> {
				List<Binding> solutionBindings = candidateAllocation.stream().map(a -> a.binding)
						.collect(Collectors.toList());
				Predicate<Binding> inSolution = binding -> {
					List<Binding> sameSlotMapping = solutionBindings.stream()
							.filter(b -> b.getSlot().equals(binding.getSlot()))
							.collect(Collectors.toList());
					return sameSlotMapping.stream().anyMatch(b -> b.getColumns().containsAll(binding.getColumns()));
				};
				if (!bound.stream().allMatch(inSolution::test)) {
					return false;
				}
				Map<String, Long> candidateFreq = candidateAllocation.stream().map(e -> e.binding.getSlot())
						.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
				Map<String, Long> slotFreq = elements.stream().map(e -> e.getType().getSlot())
						.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
				return candidateFreq.entrySet().stream()
						.noneMatch(e -> e.getValue() > slotFreq.getOrDefault(e.getKey(), 0L));

			};
			return candidateAllocations.stream().filter(validate::test).collect(Collectors.toList());
		} catch (VisRecommenderWrapperException e) {
			// Wrapped binding errors are unwrapped and rethrown. Any other cause is logged and
			// yields no allocations.
			Throwable cause = e.getCause();
			if (cause instanceof InvalidColumnBindingException) {
				throw (InvalidColumnBindingException)cause;
			} else {
				LOGGER.warn("Unexpected exception {}", cause);
				return Collections.emptyList();
			}
		}

	}

	/**
	 * Appends new bindings for unboundFeatures to a copy of bound. It mutates unboundFeatures,
	 * removing every mapped feature whose column id appears in a new binding, so callers pass a
	 * copy.
	 */
	private List<Binding> getBindingWithMatchScoreConstraint(List<Binding> bound, List<ChartElement> available,
			List<ExtractedFeatureSet> unboundFeatures, int minScore) {
		List<Binding> out = new ArrayList<>(bound);
		List<ExtractedFeatureSet> mapped = assignFeaturesToChartElements(unboundFeatures, available, minScore);
		List<Binding> bindings = bindColumns(mapped);
		bindings.forEach(b -> {
			unboundFeatures.removeAll(mapped.stream()
					.filter(m -> b.getColumns().contains(m.getColumn().getIdForExpression()))
					.collect(Collectors.toList()));

		});
		out.addAll(bindings);
		return out;
	}

	/**
	 * Builds one result from a strict pass at the maximum match score. When forceBinding is set
	 * and columns are left over, it builds a second result from a fresh copy at the type-match
	 * minimum score. Remaining slots are the available elements minus the newly added bindings.
	 * For example, 3 available elements, 1 supplied binding and 3 bindings after the pass leave 1.
	 */
	private List<IBindingResult> getBindingResults(Locale locale, List<Binding> bound, List<ChartElement> available,
			List<ExtractedFeatureSet> boundFeatures,
			List<ExtractedFeatureSet> unboundFeatures,
			boolean forceBinding,
			Map<String, IDataColumn> boundColumnInfo) {
		List<IBindingResult> results = new ArrayList<>();
		List<ExtractedFeatureSet> unboundFeaturesCopy = unboundFeatures.stream().collect(Collectors.toList());
		int numberOfAvailableFeatures = available.size();

		List<Binding> b = getBindingWithMatchScoreConstraint(bound, available, unboundFeaturesCopy,
				ChartElementFeatureMismatch.getMaxMatchScore());
		// Only the features still in the copy after the pass count as unbound.
		List<String> unboundColumns = getUnboundColumnsIdForExpressions(unboundFeaturesCopy);
		// Only the newly added bindings use up available elements; negative counts are clamped
		// to zero.
		int numberOfRemainingSlots = numberOfAvailableFeatures - (b.size() - bound.size());
		numberOfRemainingSlots = Math.max(numberOfRemainingSlots, 0); // check if number is negative
		BindingResult result = getBindingResultWithNLG(locale, boundFeatures, unboundFeatures, boundColumnInfo, b,
				unboundColumns, numberOfRemainingSlots);
		results.add(result);
		if (forceBinding && !unboundFeaturesCopy.isEmpty()) {
			unboundFeaturesCopy = unboundFeatures.stream().collect(Collectors.toList());
			List<Binding> secondBinding = getBindingWithMatchScoreConstraint(bound, available, unboundFeaturesCopy,
					ChartElementFeatureMismatch.getTypeMatchMinScore());
			unboundColumns = getUnboundColumnsIdForExpressions(unboundFeaturesCopy);
			numberOfRemainingSlots = numberOfAvailableFeatures - (secondBinding.size() - bound.size());
			result = getBindingResultWithNLG(locale, boundFeatures, unboundFeatures, boundColumnInfo, secondBinding,
					unboundColumns, numberOfRemainingSlots);
			results.add(result);
		}
		return results;
	}

	/**
	 * Flattens hierarchical columns into their level ids, so one hierarchy feature can contribute
	 * several entries.
	 */
	protected List<String> getUnboundColumnsIdForExpressions(List<ExtractedFeatureSet> unboundFeaturesCopy) {
		return unboundFeaturesCopy.stream().flatMap(f -> {
			IDataColumn col = f.getColumn();
			if (col.isHierchical()) {
				return f.getColumn().getHierarchy().stream();
			}
			return Arrays.asList(f.getColumn()).stream();
		}).map(IDataColumn::getIdForExpression).collect(Collectors.toList());
	}

	/**
	 * A mandatory slot counts as missing when the bindings cover fewer distinct slots than the
	 * elements declare. For example, elements with slots x, y and color bound only on x and y give
	 * 2 against 3. The column id-to-name map for the generated text combines boundColumnInfo with
	 * the columns of all features, with hierarchies flattened.
	 */
	protected BindingResult getBindingResultWithNLG(Locale locale, List<ExtractedFeatureSet> boundFeatures,
			List<ExtractedFeatureSet> unboundFeatures, Map<String, IDataColumn> boundColumnInfo, List<Binding> b,
			List<String> unboundColumns, int numberOfRemainingSlots) {
		long numOfBoundSlots = b.stream().map(a -> a.getSlot()).distinct().count();
		long totalNumberOfSlots = this.getElements().stream().map(e -> e.getType().getSlot()).distinct().count();
		boolean isMandatorySlotMissing = (numOfBoundSlots != totalNumberOfSlots);

		BindingResult result = new BindingResult(locale, this.getName(), b, unboundColumns, numberOfRemainingSlots,
				preference, isMandatorySlotMissing);

		List<ExtractedFeatureSet> features = Stream.concat(boundFeatures.stream(), unboundFeatures.stream())
				.collect(Collectors.toList());
		Function<ExtractedFeatureSet, List<IDataColumn>> flattenColumns = feature -> {
			IDataColumn column = feature.getColumn();
			if (column.isHierchical()) {
				return column.getHierarchy();
			} else {
				return Arrays.asList(column);
			}
		};
		Set<IDataColumn> columns = Stream
				.concat(boundColumnInfo.entrySet().stream().map(Map.Entry::getValue),
						features.stream().flatMap(feature -> flattenColumns.apply(feature).stream()))
				.collect(Collectors.toSet());
		result.generateNaturalLanguage(locale, this, features, b,
				VisRecommenderUtils.getColumnIdNameMap(columns));
		return result;
	}

	/**
	 * Without supplied bindings all elements are open for matching. Otherwise each valid candidate
	 * allocation is completed from the unbound features. Results are sorted by ascending count of
	 * unbindable columns, so the most complete come first.
	 */
	@Override
	public List<IBindingResult> bindChartElements(Locale locale, List<Binding> bound,
			Map<String, IDataColumn> boundColumnInfo,
			Map<BindingParams, Double> params,
			List<ExtractedFeatureSet> unboundFeatures,
			boolean forceBinding) throws InvalidColumnBindingException, InvalidColumnInfoException {
		if (bound.isEmpty()) {
			return getBindingResults(locale, bound, elements.stream().collect(Collectors.toList()),
					Collections.emptyList(), unboundFeatures, forceBinding, boundColumnInfo);
		}
		List<List<BindingChartElementAlloc>> candidateAllocations = getCandidateAllocations(bound, boundColumnInfo,
				params);
		return candidateAllocations
				.stream()
				.flatMap(c -> {
					List<Binding> bindings = new ArrayList<>();
					List<ChartElement> available = new ArrayList<>();
					List<ExtractedFeatureSet> boundFeatures = new ArrayList<>();
					prepareParametersForBinding(c, bindings, available, boundFeatures);
					// The allocation uses every element, so one result is built directly and no
					// further matching is attempted.
					if (available.isEmpty()) {
						int numberOfRemainingSLots = this.elements.size() - bindings.size();
						List<String> unboundFeatureIds = getUnboundColumnsIdForExpressions(unboundFeatures);
						BindingResult result = getBindingResultWithNLG(locale, boundFeatures, unboundFeatures,
								boundColumnInfo, bindings, unboundFeatureIds, numberOfRemainingSLots);
						return Stream.of(result);
					}
					return getBindingResults(locale, bindings, available, boundFeatures, unboundFeatures, forceBinding,
							boundColumnInfo).stream();
				})
				.filter(Objects::nonNull)
				.sorted(Comparator.comparingInt(b -> b.getUnbindableColumns().size()))
				.collect(Collectors.toList());
	}

	/**
	 * Fills three caller-owned lists from an allocation. Bindings are rebuilt with the
	 * allocation's mismatches. Elements the allocation does not use become available. Non-null
	 * allocated features are collected as bound features.
	 */
	protected void prepareParametersForBinding(List<BindingChartElementAlloc> c, List<Binding> bindings,
			List<ChartElement> available, List<ExtractedFeatureSet> boundFeatures) {
		bindings.addAll(c.stream().map(i -> new Binding(i.binding.getColumns(), i.binding.getSlot(),
				i.binding.getConcept(), i.getMismatches())).collect(Collectors.toList()));
		available.addAll(elements.stream()
				.filter(e -> !(c.stream().map(BindingChartElementAlloc::getElement)
						.collect(Collectors.toList())
						.contains(e)))
				.collect(Collectors.toList()));
		boundFeatures.addAll(c.stream().map(BindingChartElementAlloc::getFeature)
				.filter(Objects::nonNull)
				.collect(Collectors.toList()));
	}

	/**
	 * Checks that each binding's first column has a feature matching a still-unused element with a
	 * score strictly above minScore. Each successful check consumes its element, so two bindings
	 * cannot share one element.
	 */
	@Override
	public boolean validateBindings(List<ExtractedFeatureSet> features, List<Binding> bindings, int minScore) {
		Set<ChartElement> availElements = elements.stream().collect(Collectors.toSet());
		Function<String, List<ExtractedFeatureSet>> getMatchingFeatures = columnId -> features.stream()
				.filter(f -> f.getColumnId().equals(columnId)).collect(Collectors.toList());
		BiFunction<ExtractedFeatureSet, Set<ChartElement>, Optional<ChartElement>> findMatchingElement = (feature,
				candidates) -> {
			Optional<ChartElementFeatureSimilarity> match = candidates.stream().map(e -> e.matchFeature(feature))
					.filter(m -> m.getScore() > minScore)
					.sorted(Comparator.comparingInt(ChartElementFeatureSimilarity::getScore)).findFirst();

			if (match.isPresent()) {
				return Optional.of(match.get().getElement());
			}
			return Optional.empty();
		};
		Predicate<Binding> isValid = b -> {
			List<ExtractedFeatureSet> candidateFeatures = getMatchingFeatures.apply(b.getColumns().get(0))	;
			return candidateFeatures.stream().anyMatch(f -> {
				Optional<ChartElement> element = findMatchingElement.apply(f, availElements);
				if (element.isPresent()) {
					availElements.remove(element.get());
					return true;
				}
				return false;
			});
		};
		return bindings.stream().allMatch(isValid::test);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public PreferenceLevel getPreference() {
		return preference;
	}

	@Override
	public List<ChartElement> getChartElements() {
		return elements;
	}

	public String getLabelId() {
		return labelId;
	}

	public String getTitleId() {
		return titleId;
	}

	@Override
	public PreferenceLevel getPreferenceLevel() {
		return preference;
	}

	@Override
	public int getMinDistinctCount() {
		return minDistinctCount;
	}

	@Override
	public String toString() {
		return "ChartDescriptor [name=" + name + ", elements=" + elements + ", preference=" + preference
				+ ", minDistinctCount=" + minDistinctCount + "]";
	}
	
	@Override
	public String getNLGId() {
		return nlgBindingId;
	}

	@Override
	public boolean isPredictive() {
		return isPredictive;
	}
	
	@Override
	public boolean acceptsHierarchicalColumns() {
		return acceptsHierarchicalColumns;
	}

	@Override
	public boolean acceptsNoneAggregation() {
		return acceptsNoneAggregation;
	}
	
	
	/**
	 * Bundle key used whenever the JSON gives no label or title id, and always for the
	 * description.
	 */
	private static final String DEFAULT_SHOW_ID = "IDS_SHOW";

	/**
	 * Drops pattern parameters absent from the map, then formats with the flattened parameters
	 * using the bundle's own locale, which may be a fallback of the requested one.
	 */
	@Override
	public String getLabel(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);
		String labelString = getStringFromBundle(bundle, labelId);
		labelString = VisNLGUtils.removeUnusedParameters(labelString, parameters);
		MessageFormat fLabel = new MessageFormat(labelString, bundle.getLocale());
		return fLabel.format(VisNLGUtils.flattenParameters(parameters));
	}

	@Override
	public String getTitle(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);
		String titleString = getStringFromBundle(bundle, titleId);
		titleString = VisNLGUtils.removeUnusedParameters(titleString, parameters);
		MessageFormat fTitle = new MessageFormat(titleString, bundle.getLocale());
		// The title also passes through addMatrix with the same parameters and bundle.
		return VisNLGUtils.addMatrix(fTitle.format(VisNLGUtils.flattenParameters(parameters)), parameters, bundle);
	}

	/**
	 * Produces the bundle key for a feature's concept. A URI-style concept gives the text after
	 * its last '#', for example "...#Revenue" gives "Revenue". A missing or trailing '#' gives
	 * "NONE" and logs an error. A literal "NONE" gives the basic type name, such as MEASURE. Any
	 * other concept is returned unchanged.
	 */
	private String getFeatureConcept(ExtractedFeatureSet feature) {
		String featureConcept = feature.getConcept();
		BasicType featureType = feature.getFeatureType();
		if (featureConcept.contains(ONTOLOGY_CONCEPT_PREFIX)) {
			int index = featureConcept.lastIndexOf('#');
			if(index == -1 || featureConcept.length() <= index + 1) {
				LOGGER.error("Concept starts with http: , but does not not contain #: {}" , featureConcept);
				return "NONE";
			}
			featureConcept = featureConcept.substring(index + 1);
		} else if (featureConcept.equals("NONE")) {
			featureConcept = featureType.name();
		}
		return featureConcept;
	}
	
	// adds measure/category details based on column data type
	private void getFeatureTypeDescription(ExtractedFeatureSet feature, StringBuilder descriptionBuilder, ResourceBundle bundle) {
		// Measure and date columns use the min/max pattern only when both statistics exist.
		// Category and location columns add their distinct count. Other types append nothing.
		Map<String, String> replace = new HashMap<>();
		
		String columnName = feature.getColumn().getName();
		String featureConcept = getFeatureConcept(feature);	
		BasicType featureType = feature.getFeatureType();
		String nulls = feature.isNullable() ? getStringFromBundle(bundle, IDS_NULLS) : EMPTY_STRING;
		
		replace.put(COLUMN_NAME, columnName);
		replace.put(CONCEPT, getStringFromBundle(bundle, featureConcept));
		replace.put(NULLS, nulls);
		
		if (featureType == BasicType.MEASURE || featureType == BasicType.DATE) {
			String id = IDS_REC_DES_MEASURE_NO_MIN_MAX;
			if (feature.getColumn().hasStatistic(StatisticType.MIN_VALUE)
					&& feature.getColumn().hasStatistic(StatisticType.MAX_VALUE)) {
				id = IDS_REC_DES_MEASURE;
				replace.put(MIN, feature.getColumn().getMin().stringValue());
				replace.put(MAX, feature.getColumn().getMax().stringValue());
			} 
		    String baseMeasureString = getStringFromBundle(bundle, id) ;		    
		    MessageFormat fMeasureString = new MessageFormat(baseMeasureString, bundle.getLocale());
			descriptionBuilder.append(fMeasureString.format(replace));
		    descriptionBuilder.append(SPACE);
		} else if (featureType == BasicType.CATEGORY || featureType == BasicType.LOCATION) {
			String baseCategoryString = getStringFromBundle(bundle, IDS_REC_DES_CATEGORY) ;
			replace.put(UNIQUE, Integer.toString(feature.getDistinctCount()));
		    MessageFormat fCategoryString = new MessageFormat(baseCategoryString, bundle.getLocale());
			descriptionBuilder.append(fCategoryString.format(replace));
		    descriptionBuilder.append(SPACE);
		}
	}
	
	
	/**
	 * For each feature it appends the type sentence and a newline. Hierarchical columns add
	 * another line listing their level names separated by commas. The final text is trimmed, and a
	 * trailing newline is removed.
	 */
	@Override
	public String getDescription(Map<String, List<String>> parameters, List<ExtractedFeatureSet> extractedFeatures, Locale locale) {
		StringBuilder descriptionBuilder = new StringBuilder();
		ResourceBundle bundle = getBundle(locale) ;

		String hierarchyCategoryString = getStringFromBundle(bundle, IDS_REC_DES_HIERARCHY) ;
		
		
		for (ExtractedFeatureSet feature : extractedFeatures) {
			Map<String, String> replace = new HashMap<>();
			
			String columnName = feature.getColumn().getName();
			String featureConcept = getFeatureConcept(feature);	
			String nulls = feature.isNullable() ? getStringFromBundle(bundle, IDS_NULLS) : EMPTY_STRING;
			
			replace.put(COLUMN_NAME, columnName);
			replace.put(CONCEPT, getStringFromBundle(bundle, featureConcept));
			replace.put(NULLS, nulls);
			
			getFeatureTypeDescription(feature, descriptionBuilder, bundle);
			descriptionBuilder.append("\n");		
			IDataColumn col = feature.getColumn();
			if (col.isHierchical()) {
				List<IDataColumn> h = col.getHierarchy();
				StringBuilder hierarchyStr = new StringBuilder();
				// Expects at least one level, because get(0) on an empty hierarchy throws
				// IndexOutOfBoundsException.
				hierarchyStr.append(h.get(0).getName());
				for (int i = 1; i <h.size(); i++) {
					hierarchyStr.append(", " + h.get(i).getName());
				}
				replace.clear();
				replace.put(HIERARCHY, hierarchyStr.toString());
				MessageFormat fCategoryString = new MessageFormat(hierarchyCategoryString, bundle.getLocale());
				descriptionBuilder.append(fCategoryString.format(replace));
				// space + new line
				descriptionBuilder.append(SPACE);
				descriptionBuilder.append("\n");
			}
		
		}
		String result = descriptionBuilder.toString().trim();
		int len1 = result.length();
		if (!result.isEmpty() && result.charAt(len1 - 1) == '\n') {
			result = result.substring(0, len1 -1 ).trim();
		}
		return result;
	}
	
	
	/**
	 * The first call for a locale string loads the bundle, and ResourceBundle.getBundle throws
	 * MissingResourceException if none exists. Later calls reuse the cached instance.
	 */
	public ResourceBundle getBundle(Locale locale) {
		ResourceBundle bundle = resourceBundles.get(locale.toString());
		if (bundle == null) {
			resourceBundles.put(locale.toString(), ResourceBundle.getBundle(baseStringName, locale));
			bundle = resourceBundles.get(locale.toString());
		}
		return bundle;
	}

}
