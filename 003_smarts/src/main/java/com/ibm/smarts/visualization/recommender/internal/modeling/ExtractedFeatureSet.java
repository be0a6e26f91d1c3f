/*
 * Turns one data column plus its scored semantic concepts into candidate feature readings that are
 * matched against chart elements. extractFeatures is the entry point. It picks a category reading,
 * a measure reading or both from the confidences of the type concepts, or from the column's data
 * type when none apply. It fills each reading through the extract and create helpers, then clones
 * every reading once per candidate concept. Each instance carries column statistics, an axis, and
 * later its bound chart element, grouping, aggregation and filters. toVector flattens the
 * matching-relevant parts into strings, and equals and hashCode over all fields drive
 * de-duplication of the candidates.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractedFeatureSet {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractedFeatureSet.class);

    /**
     * Caps how many semantic concepts from the scored list are kept per feature; the structural
     * concepts from extractExtraConcepts are added on top of this cap.
     */
    private static final int MAX_CONCEPT_NUM = 6;

    private String columnId;
    private int instance;

    protected AxisType axis = AxisType.X;
    protected BasicType type = BasicType.NONE;
    protected Quantity quantity = Quantity.NONE;
    protected int distinctCount;
    protected Numeric numeric = Numeric.NONE;
    /**
     * Same literal that extractConcepts appends as the no-concept placeholder, so a reading that
     * never gets a concept looks like one explicitly tried without a concept.
     */
    protected String concept = "NONE";
    protected boolean positive;
    protected boolean nullable;
    /**
     * Standard deviation divided by mean, set only on measure readings; categorical readings keep
     * 0.
     */
    protected double coefficientOfVariance;

    protected IDataColumn column;
    protected ChartElement chartElement;
    /**
     * Set only by the two-argument setChartElement; stays null otherwise.
     */
    protected Set<ChartElementFeatureMismatch> bindWarnings;
    private static final double HIGH_VARIANCE_THRESHOLD = 0.5d;

    private AutoGrouping grouping;
    private AggregationType aggregation;
    /**
     * Only ever appended to, by setFilters and by the copy constructor.
     */
    List<BaseFilter> filters = new ArrayList<>();

    /**
     * Leaves all defaults: X axis, NONE type, quantity and numeric, and concept "NONE".
     */
    protected ExtractedFeatureSet() {

    }

    /**
     * Builds an axis placeholder: only the axis differs from the defaults, so getFeatureType stays
     * NONE until a real reading replaces it.
     */
    ExtractedFeatureSet(AxisType type) {
        this.axis = type;
    }

    /**
     * Copies the column facts, concept, axis, grouping, aggregation and filters, while
     * chartElement and bindWarnings stay unset in the copy. Filters go into this instance's own
     * list, so later additions to either list do not show in the other, though the filter objects
     * are shared.
     */
    public ExtractedFeatureSet(ExtractedFeatureSet other) {
        this.quantity = other.quantity;
        this.numeric = other.numeric;
        this.positive = other.positive;
        this.nullable = other.nullable;
        this.concept = other.concept;
        this.type = other.type;
        this.axis = other.axis;
        this.column = other.column;
        this.columnId = other.columnId;
        this.instance = other.instance;
        this.distinctCount = other.distinctCount;
        this.coefficientOfVariance = other.coefficientOfVariance;
        this.grouping = other.grouping;
        this.aggregation = other.aggregation;
        this.filters.addAll(other.filters);
    }

    /**
     * Derives structural concepts regardless of confidence. HIERARCHY is added for hierarchical
     * columns, and BIVALUED when exactly two distinct values were counted; only categorical
     * readings record a count, so a measure reading never gets BIVALUED. ORDINAL is added when the
     * column's concept list contains the date concept.
     */
    private static List<String> extractExtraConcepts(IDataColumn column, ExtractedFeatureSet feature) {
        ArrayList<String> concepts = new ArrayList<>();
        if (column.isHierchical()) concepts.add(StdChartElements.HIERARCHY.name());
        if (feature.distinctCount == 2) concepts.add(StdChartElements.BIVALUED.name());
        if (column.getFlatListOfConcepts().contains(BasicType.DATE.getOntologyConcept()))
            concepts.add(StdChartElements.ORDINAL.name());
        return concepts;
    }

    /**
     * Builds the candidate concepts for one reading: structural ones first, then up to
     * MAX_CONCEPT_NUM confident concept ids that typeConceptsMap allows for the reading's type, in
     * conceptIds order. Example: a CATEGORY reading with conceptIds a, b, c, where the map allows
     * only b and c, yields b, c after any structural ones. NONE is appended when nothing was
     * found, or when exploerWithoutConcept asks to also try the reading with no concept.
     */
    private static List<String> extractConcepts(ExtractedFeatureSet feature, List<String> conceptIds, Map<BasicType, Set<String>> typeConceptsMap, IDataColumn column, boolean exploerWithoutConcept) {
        ArrayList<String> concepts = new ArrayList<>();
        concepts.addAll(extractExtraConcepts(column, feature));

        // add other semantic concepts from the column
        // how to impl: get type for instance. get concepts from that type and intersect
        Set<String> allConcepts = typeConceptsMap.getOrDefault(feature.type, Collections.emptySet());
        concepts.addAll(conceptIds.stream().filter(allConcepts::contains).limit(MAX_CONCEPT_NUM).collect(Collectors.toList()));

        if (concepts.isEmpty() || exploerWithoutConcept) concepts.add("NONE");
        return concepts;
    }

    /**
     * Builds a MEASURE reading from the column statistics; distinctCount stays 0 and quantity
     * stays NONE, since only the categorical path counts values.
     */
    private static ExtractedFeatureSet extractMeasureFeature(IDataColumn column, int instance) {
        ExtractedFeatureSet feature = new ExtractedFeatureSet();
        feature.column = column;
        feature.columnId = column.getIdForExpression();
        feature.instance = instance;
        double mean = column.getMean().doubleValue();
        double stdDev = column.getStdDev().doubleValue();

        feature.nullable = column.isNullable();
        feature.numeric = Numeric.NUMERIC;
        feature.type = BasicType.MEASURE;
        // A minimum of exactly 0 still counts as positive.
        feature.positive = column.getMin().doubleValue() >= 0;
        // A zero mean would divide by zero, so it is taken as coefficient 1, which reads as high
        // variance. Example: mean 10 with stdDev 6 gives 0.6, above the 0.5 threshold, while
        // stdDev 4 gives 0.4, below it.
        feature.coefficientOfVariance = mean == 0 ? 1 : stdDev / mean;
        return feature;
    }

    /**
     * Fills the fields shared by the non-measure readings: the distinct count and its FEW,
     * MODERATE or MANY bucket. The type stays NONE here, so every caller sets it afterwards.
     */
    private static ExtractedFeatureSet createCategoricalFeature(IDataColumn column, double featureQuantityFewThreshold, double featureQuantityModerateThreshold, int instance) {
        ExtractedFeatureSet feature = new ExtractedFeatureSet();
        feature.column = column;
        feature.columnId = column.getIdForExpression();
        feature.instance = instance;
        feature.distinctCount = column.getQuantity();
        feature.nullable = column.isNullable();
        feature.quantity = getQuantity(featureQuantityFewThreshold, featureQuantityModerateThreshold, column);
        return feature;
    }

    /**
     * Chooses the type by fixed precedence: location beats date, and date beats plain category, so
     * a column scored for both location and date becomes LOCATION.
     */
    private static ExtractedFeatureSet extractCategoricalFeature(IDataColumn column, double featureQuantityFewThreshold, double featureQuantityModerateThreshold, List<String> conceptIds, int instance) {
        ExtractedFeatureSet feature = createCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, instance);
        if (conceptIds.contains(BasicType.LOCATION.getOntologyConcept())) {
            feature.type = BasicType.LOCATION;
        } else if (conceptIds.contains(BasicType.DATE.getOntologyConcept())) {
            feature.type = BasicType.DATE;
        } else {
            feature.type = BasicType.CATEGORY;
        }
        return feature;
    }


    /**
     * Fallback when no type concept is used. A missing or unknown data type, or any type that is
     * neither numeric nor temporal, becomes CATEGORY; a temporal type becomes DATE and a numeric
     * type becomes MEASURE.
     */
    private static ExtractedFeatureSet extractFeatureUsingDataType(IDataColumn column, double featureQuantityFewThreshold,
                                                                   double featureQuantityModerateThreshold, int instance) {
        DataType type = column.getDataType();
        ExtractedFeatureSet feature;

        // The categorical reading is built first and kept for every non-numeric case; the numeric
        // branch replaces it with a measure reading, which has no distinct count or quantity.
        feature = createCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, instance);
        if (type == null || type.isUnknown()) {
            feature.type = BasicType.CATEGORY;
        } else {
            if (type.isNumeric()) {
                feature = extractMeasureFeature(column, instance);
                feature.type = BasicType.MEASURE;
            } else if (type.isTemporal()) {
                feature.type = BasicType.DATE;
            } else {
                feature.type = BasicType.CATEGORY;
            }
        }
        return feature;
    }

    /**
     * Missing thresholds default to 0. Then any concept with positive confidence counts as
     * confident, and getQuantity puts every column with at least one distinct value into MANY.
     */
    public static List<ExtractedFeatureSet> extractFeatures(Map<BindingParams, Double> thresholds, IDataColumn column, List<ConceptInfo> conceptInfos, Map<BasicType, Set<String>> typeConceptsMap, boolean exploerWithoutConcept, int instance, boolean minimalExtraction) {
        double conceptConfidenceThreshold = thresholds.getOrDefault(BindingParams.CONCEPT_CONFIDENCE_THRESHOLD, 0.0d);
        double featureQuantityFewThreshold = thresholds.getOrDefault(BindingParams.QUANTITY_FEW_THRESHOLD, 0.0d);
        double featureQuantityModerateThreshold = thresholds.getOrDefault(BindingParams.QUANTITY_MODERATE_THRESHOLD, 0.0d);

        // Confident concept ids serve both to pick the categorical type and as semantic concept
        // candidates.
        List<String> conceptIds = conceptInfos.stream().filter(c -> c.getConfidence() > conceptConfidenceThreshold).map(ConceptInfo::getConceptID).collect(Collectors.toList());
        Set<String> featureTypeSet = Arrays.asList(BasicType.MEASURE.getOntologyConcept(), BasicType.CATEGORY.getOntologyConcept(), BasicType.DATE.getOntologyConcept(), BasicType.LOCATION.getOntologyConcept()).stream().collect(Collectors.toSet());
        // Keeps only the four type concepts, orders them from highest confidence, and splits them
        // into measure (true) and the three other types (false). partitioningBy always yields both
        // keys, so neither list below is null, and get(0) is each side's best score.
        Map<Boolean, List<ConceptInfo>> typePartition = conceptInfos.stream().filter(c -> featureTypeSet.contains(c.getConceptID())).sorted(Comparator.comparingDouble(ConceptInfo::getConfidence).reversed()).collect(Collectors.partitioningBy(c -> c.getConceptID().equals(BasicType.MEASURE.getOntologyConcept())));

        List<ConceptInfo> categories = typePartition.get(false);
        List<ConceptInfo> measures = typePartition.get(true);
        List<ExtractedFeatureSet> features = new ArrayList<>();

        // With no type concept at all, or when minimal extraction is asked for, the data type
        // alone decides. This yields exactly one reading, with concept left at its NONE default
        // and no concept expansion.
        if (categories.isEmpty() && measures.isEmpty() || minimalExtraction) {
            LOGGER.warn("No type concept info found for column {}", column.getIdForExpression());
            ExtractedFeatureSet feature = extractFeatureUsingDataType(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, instance);

            features.add(feature);
            return features;
        }

        ExtractedFeatureSet measureFeature = null;
        ExtractedFeatureSet categoryFeature = null;

        // A category reading is taken when its best score clears the threshold, or when no measure
        // score competes. Failing that, a column whose usage type is neither AUTOMATIC nor FACT is
        // still read as plain CATEGORY, ignoring location and date concepts.
        if (!categories.isEmpty() && (categories.get(0).getConfidence() > conceptConfidenceThreshold || measures.isEmpty())) {
            categoryFeature = extractCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, conceptIds, instance);
            features.add(categoryFeature);
        } else if (column.getUsageType() != UsageType.AUTOMATIC && column.getUsageType() != UsageType.FACT) {
            categoryFeature = extractCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, Collections.singletonList(BasicType.CATEGORY.getOntologyConcept()), instance);
            features.add(categoryFeature);
        }

        // Measure is tested independently, so a column whose two best scores both clear the
        // threshold yields both readings.
        if (!measures.isEmpty() && (measures.get(0).getConfidence() > conceptConfidenceThreshold || categories.isEmpty())) {
            measureFeature = extractMeasureFeature(column, instance);
            features.add(measureFeature);
        }

        // Reaching here with no reading means both lists are non-empty, because an empty side
        // would have let the other side pass its test above, so get(0) is safe. The higher best
        // score wins and a tie yields both readings. Example: threshold 0.8, category best 0.6,
        // measure best 0.7 and usage FACT give only a measure reading.
        if (features.isEmpty()) {
            if (categories.get(0).getConfidence() > measures.get(0).getConfidence()) {
                categoryFeature = extractCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, conceptIds, instance);
                features.add(categoryFeature);
            } else if (categories.get(0).getConfidence() < measures.get(0).getConfidence()) {
                measureFeature = extractMeasureFeature(column, instance);
                features.add(measureFeature);
            } else {
                categoryFeature = extractCategoricalFeature(column, featureQuantityFewThreshold, featureQuantityModerateThreshold, conceptIds, instance);
                features.add(categoryFeature);
                measureFeature = extractMeasureFeature(column, instance);
                features.add(measureFeature);
            }
        }

        // duplicate each feature and try every extracted concept on it
        List<String> concepts = features.stream().flatMap(f -> extractConcepts(f, conceptIds, typeConceptsMap, column, exploerWithoutConcept).stream()).distinct().collect(Collectors.toList());
        // Produces one copy per concept and reading pair, grouped by concept; distinct uses
        // equals, so identical copies collapse. Example: readings C and M with pooled concepts x
        // and NONE give C/x, M/x, C/NONE, M/NONE.
        return concepts.stream().flatMap(c -> features.stream().map(f -> {
            ExtractedFeatureSet n = new ExtractedFeatureSet(f);
            n.setConcept(c);
            return n;
        })).distinct().collect(Collectors.toList());
    }

    public static Quantity getQuantity(double featureQuantityFewThreshold, double featureQuantityModerateThreshold, IDataColumn col) {
        // Columns with an undefined count are bucketed as MODERATE regardless of thresholds.
        if (col.isQuantityUndefined()) return Quantity.MODERATE;
        return getQuantity(featureQuantityFewThreshold, featureQuantityModerateThreshold, col.getQuantity());
    }

    /**
     * Buckets by inclusive upper bounds. Example: with few 5 and moderate 20, a count of 5 gives
     * FEW, 6 and 20 give MODERATE, and 21 gives MANY. If the moderate bound is at or below the few
     * bound, MODERATE cannot occur.
     */
    public static Quantity getQuantity(double featureQuantityFewThreshold, double featureQuantityModerateThreshold, int numOfUniques) {
        if (numOfUniques <= featureQuantityFewThreshold) {
            return Quantity.FEW;
        }
        if (numOfUniques <= featureQuantityModerateThreshold) {
            return Quantity.MODERATE;
        }
        return Quantity.MANY;
    }

    public BasicType getFeatureType() {
        return type;
    }

    public void setAxis(AxisType axis) {
        this.axis = axis;
    }

    public void setType(BasicType type) {
        this.type = type;
    }

    public void setQuantity(Quantity q) {
        this.quantity = q;
    }

    public void setNumeric(Numeric n) {
        this.numeric = n;
    }

    public AxisType getAxis() {
        return axis;
    }

    public String getConcept() {
        return concept;
    }

    public String getColumnId() {
        return columnId;
    }

    public boolean isPositive() {
        return positive;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Compares strictly above 0.5; categorical readings keep a coefficient of 0 and so never count
     * as high variance.
     */
    public boolean isHighVariance() {
        return coefficientOfVariance > HIGH_VARIANCE_THRESHOLD;
    }

    /**
     * Flattens the reading into five strings. First come three quantity slots for category, date
     * and location; only the slot for this type carries the quantity, and the others hold
     * Quantity.NONE's string. Numeric and concept follow. MEASURE and NONE types fill all three
     * slots with NONE. Example: a DATE reading with quantity MANY gives NONE, MANY, NONE, numeric,
     * concept.
     */
    public List<String> toVector() {
        List<String> vector = new ArrayList<>();
        switch (type) {
            case CATEGORY:
                Collections.addAll(vector, quantity.toString(), Quantity.NONE.toString(), Quantity.NONE.toString(),
                        numeric.toString());
                break;
            case DATE:
                Collections.addAll(vector, Quantity.NONE.toString(), quantity.toString(), Quantity.NONE.toString(),
                        numeric.toString());
                break;
            case LOCATION:
                Collections.addAll(vector, Quantity.NONE.toString(), Quantity.NONE.toString(), quantity.toString(),
                        numeric.toString());
                break;
            default:
                Collections.addAll(vector, Quantity.NONE.toString(), Quantity.NONE.toString(), Quantity.NONE.toString(),
                        numeric.toString());
                break;
        }
        vector.add(concept);
        return vector;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public IDataColumn getColumn() {
        return column;
    }

    public void setChartElement(ChartElement element) {
        this.chartElement = element;
    }

    /**
     * Records the element with its mismatch warnings; the one-argument overload leaves earlier
     * warnings in place.
     */
    public void setChartElement(ChartElement element, Set<ChartElementFeatureMismatch> warnings) {
        this.chartElement = element;
        this.bindWarnings = warnings;
    }

    public ChartElement getChartElement() {
        return chartElement;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public int getDistinctCount() {
        return distinctCount;
    }

    public Set<ChartElementFeatureMismatch> getBindWarnings() {
        return bindWarnings;
    }

    public AutoGrouping getGrouping() {
        return grouping;
    }

    public void setGrouping(AutoGrouping grouping) {
        this.grouping = grouping;
    }

    public AggregationType getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationType aggregation) {
        this.aggregation = aggregation;
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    /**
     * Appends to the current filters rather than replacing them, so calling this twice keeps the
     * entries of both lists.
     */
    public void setFilters(List<BaseFilter> filters) {
        this.filters.addAll(filters);
    }

    /**
     * Compares every field, including column, bound chart element, warnings and filters, so two
     * readings of one column differ once any of these differ. The distinct steps in
     * extractFeatures rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExtractedFeatureSet)) return false;
        ExtractedFeatureSet that = (ExtractedFeatureSet) o;
        return instance == that.instance &&
                getDistinctCount() == that.getDistinctCount() &&
                isPositive() == that.isPositive() &&
                isNullable() == that.isNullable() &&
                Double.compare(that.coefficientOfVariance, coefficientOfVariance) == 0 &&
                Objects.equals(getColumnId(), that.getColumnId()) &&
                getAxis() == that.getAxis() &&
                type == that.type &&
                getQuantity() == that.getQuantity() &&
                numeric == that.numeric &&
                Objects.equals(getConcept(), that.getConcept()) &&
                Objects.equals(getColumn(), that.getColumn()) &&
                Objects.equals(getChartElement(), that.getChartElement()) &&
                Objects.equals(getBindWarnings(), that.getBindWarnings()) &&
                Objects.equals(getGrouping(), that.getGrouping()) &&
                getAggregation() == that.getAggregation() &&
                Objects.equals(getFilters(), that.getFilters());
    }

    /**
     * Hashes the same fields that equals compares, keeping the two consistent. Changing a field
     * after the object is placed in a hashed collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getColumnId(), instance, getAxis(), type, getQuantity(), getDistinctCount(), numeric, getConcept(), isPositive(), isNullable(), coefficientOfVariance, getColumn(), getChartElement(), getBindWarnings(), getGrouping(), getAggregation(), getFilters());
    }

    @Override
    public String toString() {
        return  "ExtractedFeatureSet{" +
                "columnId='" + columnId + '\'' +
                ", instance=" + instance +
                ", axis=" + axis +
                ", type=" + type +
                ", quantity=" + quantity +
                ", distinctCount=" + distinctCount +
                ", numeric=" + numeric +
                ", concept='" + concept + '\'' +
                ", positive=" + positive +
                ", nullable=" + nullable +
                ", coefficientOfVariance=" + coefficientOfVariance +
                ", column=" + column +
                ", chartElement=" + chartElement +
                ", bindWarnings=" + bindWarnings +
                ", grouping=" + grouping +
                ", aggregation=" + aggregation +
                ", filters=" + filters +
                '}';
    }
}
