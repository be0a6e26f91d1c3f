/*
 * Holds the outcome of binding columns to one chart: the slot bindings, the columns left unbound,
 * the count of unfilled slots, two flags, a score and three natural-language strings. The main
 * constructor sorts the bindings by slot and then computes the score once through calculateScore.
 * The copy constructor copies the score instead of recomputing it. The text is filled either by
 * generateNaturalLanguage, which delegates to ChartDescriptionGenerator, or by setNaturalLanguage,
 * which overwrites it. equals and hashCode include the score and the text but not the preference
 * level or the learned flag.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartDescriptionGenerator;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 *
 * Representation of Binding Result for a Visualization
 */
public class BindingResult implements IBindingResult {

    private final String chart;
    private final List<Binding> binding;
    private final List<String> unbindableColumns;
    private final int numberOfRemainingSlots;
    private final PreferenceLevel preferenceLevel;
    private boolean isMandatorySlotsMissing;
    private boolean isLearnedBinding;
    /**
     * Set only by calculateScore or copied by the copy constructor; capped above at 1.0 but not
     * floored, so heavy penalties can make it negative.
     */
    private double bindingScore;

    /**
     * An empty string means the text has not been generated yet; generateNaturalLanguage tests all
     * three strings for emptiness to decide whether to run.
     */
    private String naturalLanguageLabel = "";
    private String naturalLanguageTitle = "";
    private String naturalLanguageDescription = "";
    /**
     * Replaced by setNaturalLanguage, so it records the locale of the current text rather than
     * always the one given at construction.
     */
    private Locale locale;

    // Scoring constants
    private static final double BASE_SCORE = 0.5;
    /**
     * Scaled by the share of unbound columns, so the penalty runs from 0 (everything bound) to 0.4
     * (nothing bound).
     */
    private static final double BINDING_WEIGHT = 0.4;
    /**
     * A flat penalty, applied once however many mandatory slots are empty.
     */
    private static final double MANDATORY_SLOT_MISSING_WEIGHT = 0.1;
    /**
     * Applied per remaining slot, so three unfilled slots cost 0.15.
     */
    private static final double REMAINING_SLOT_WEIGHT = 0.05;
    /**
     * Large enough that BASE_SCORE plus this bonus already exceeds the 1.0 cap, so a learned
     * binding with few penalties scores 1.0.
     */
    private static final double LEARNING_WEIGHT = 0.6;
    private static final double SLOT_BINDING_WEIGHT = 0.1;
    private static final double CONCEPT_WEIGHT = 0.1;


    /**
     * Copies both lists into new LinkedLists and takes the score as-is, without calling
     * calculateScore.
     */
    public BindingResult(IBindingResult other) {
        this.chart = other.getChart();
        this.binding = new LinkedList<>(other.getBinding());
        this.unbindableColumns = new LinkedList<>(other.getUnbindableColumns());
        this.numberOfRemainingSlots = other.getNumberOfRemainingSlots();
        this.bindingScore = other.getBindingScore();
        preferenceLevel = other.gePreferenceLevel();
        locale = other.getLocale();
        naturalLanguageLabel = other.getNaturalLanguageLabel();
        naturalLanguageTitle = other.getNaturalLanguageTitle();
        naturalLanguageDescription = other.getNaturalLanguageDescription();
        isMandatorySlotsMissing = other.isMandatorySlotsMissing();
        isLearnedBinding = other.isLearnedBinding();
    }

    /**
     * Every field that calculateScore reads must be assigned before its call at the end;
     * preferenceLevel must be non-null because the switch on a null enum throws
     * NullPointerException.
     */
    public BindingResult(Locale locale, String chart, List<Binding> binding, List<String> unbindaleColumns, int numberofRemainingSlots, PreferenceLevel preferenceLevel, boolean isMandatorySlotsMissing, boolean isLearnedBinding) {
        super();
        // Sorts a new list by slot, so the stored order does not depend on the caller's order;
        // bindings that share a slot keep their input order.
        this.binding = binding.stream().sorted(Comparator.comparing(Binding::getSlot)).collect(Collectors.toList());
        // Stored as the caller's list, not a copy, unlike the copy constructor.
        this.unbindableColumns = unbindaleColumns;
        this.numberOfRemainingSlots = numberofRemainingSlots;
        this.chart = chart;
        this.locale = locale;
        this.isMandatorySlotsMissing = isMandatorySlotsMissing;
        this.isLearnedBinding = isLearnedBinding;
        this.preferenceLevel = preferenceLevel;

        // Must stay last: it reads binding, unbindableColumns, numberOfRemainingSlots, both flags
        // and preferenceLevel.
        calculateScore();
    }

    /**
     * Treats the binding as not learned.
     */
    public BindingResult(Locale locale, String chart, List<Binding> binding, List<String> unbindaleColumns, int numberofRemainingSlots, PreferenceLevel preferenceLevel, boolean isMandatorySlotsMissing) {
        this(locale, chart, binding, unbindaleColumns, numberofRemainingSlots, preferenceLevel, isMandatorySlotsMissing, false);
    }

    /**
     * Treats mandatory slots as present and the binding as not learned.
     */
    public BindingResult(Locale locale, String chart, List<Binding> binding, List<String> unbindaleColumns, int numberofRemainingSlots, PreferenceLevel preferenceLevel) {
        this(locale, chart, binding, unbindaleColumns, numberofRemainingSlots, preferenceLevel, false, false);
    }


    /**
     * Generate Natural Language for the Result Binding if not already performed
     *
     * @param locale                             to translate the Natural Language
     * @param chart                              in cause
     * @param features                           where bind the chart
     * @param columnBinding                      result of Binding
     * @param mapColumnIdForExpressionToColumnName mapping between ID For EXPRESSION and Name for Natural language description
     */
    public void generateNaturalLanguage(Locale locale, IChartDescriptor chart, List<ExtractedFeatureSet> features, List<Binding> columnBinding, Map<String, String> mapColumnIdForExpressionToColumnName) {
        // Returns only when all three strings are already set; if any one is empty, all three are
        // regenerated and overwritten.
        if (!naturalLanguageLabel.isEmpty() && !naturalLanguageTitle.isEmpty() && !naturalLanguageDescription.isEmpty())
            return;
        // Passes isMandatorySlotsMissing so the generated text can reflect a chart with empty
        // mandatory slots.
        ChartDescription description = ChartDescriptionGenerator.generateNaturalLanguage(locale, chart, features, columnBinding, mapColumnIdForExpressionToColumnName, isMandatorySlotsMissing);
        this.naturalLanguageLabel = description.getLabel();
        this.naturalLanguageTitle = description.getTitle();
        this.naturalLanguageDescription = description.getDescription();
    }


    /* (non-Javadoc)
     * @see com.ibm.smarts.visualization.recommender.api.IBindingResult#getBinding()
     */
    @Override
    public List<Binding> getBinding() {
        // Returns the stored list, not a copy; changes made through it do not update the score
        // already computed.
        return binding;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.visualization.recommender.api.IBindingResult#getBindingScore()
     */
    @Override
    public double getBindingScore() {
        return bindingScore;
    }

    /**
     * Calculates the binding score based on the following factors:
     * - the ratio between the unbindable columns and all the columns
     * - the number of remaining slots
     * - if any mandatory slot is missing
     * - the sum of the scores of the feature chart element matches
     * - the ratio between the number of slot binding with non-null concept
     * and the number of slot bindings
     * - if the binding is a learned one
     * - the preference level of the chart
     */
    private void calculateScore() {
        // Total columns across all bindings, or 0 when there are no bindings.
        double boundCount = binding.stream()
                .map(b -> b.getColumns().size())
                .reduce((a, b) -> a + b)
                .orElse(0);
        double allColumns = (double) unbindableColumns.size() + boundCount;
        double finalScore = BASE_SCORE;

        // Example: 1 unbound column out of 4 in total gives 0.25 * 0.4 = 0.1 off.
        finalScore -= (unbindableColumns.size() / allColumns) * BINDING_WEIGHT;

        // Example: 2 remaining slots give 2 * 0.05 = 0.1 off.
        finalScore -= (double) getNumberOfRemainingSlots() * REMAINING_SLOT_WEIGHT;

        if (isMandatorySlotsMissing)
            finalScore -= MANDATORY_SLOT_MISSING_WEIGHT;

        // The guard is needed because get() on the reduce result of an empty stream throws.
        if (binding.size() > 0) {
            double bindingScoreTotal = (double) binding.stream()
                    .map(Binding::getScore)
                    .reduce((a, b) -> a + b).get();

            // Counts the same columns as boundCount; it is the divisor for the match-score ratio.
            int boundColumnTotalNumber = (binding.stream()
                    .flatMap(b -> b.getColumns().stream())
                    .collect(Collectors.toList())).size();

            double maxScore = boundColumnTotalNumber * ChartElementFeatureMismatch.getMaxMatchScore();
            // The summed binding scores, measured against the best possible score for every bound
            // column, yield up to 0.1; example: half the maximum adds 0.05.
            finalScore += ((bindingScoreTotal / maxScore) * SLOT_BINDING_WEIGHT);

            // A binding counts as having a concept when its concept is not the literal string
            // "NONE"; getConcept must not return null.
            List<Binding> bindingWithValidConcepts = binding.stream()
                    .filter(b -> !b.getConcept().equals("NONE"))
                    .collect(Collectors.toList());

            // Example: 3 of 4 bindings with a concept add 0.75 * 0.1 = 0.075.
            finalScore += ((double) bindingWithValidConcepts.size() / binding.size()) * CONCEPT_WEIGHT;
        }
        if (isLearnedBinding)
            finalScore += LEARNING_WEIGHT;

        // HIGH adds 0.1, MEDIUM adds 0.05, any other level adds nothing.
        switch (preferenceLevel) {
        case HIGH:
            finalScore += 0.1;
            break;
        case MEDIUM:
            finalScore += 0.05;
            break;
        default:
            break;

        }

        // Example: nothing unbound, no remaining slots, one binding at full match score with a
        // concept, HIGH preference: 0.5 + 0.1 + 0.1 + 0.1 = 0.8.
        bindingScore = Math.min(finalScore, 1.0);
    }

    @Override
    public List<String> getUnbindableColumns() {
        return unbindableColumns;
    }

    @Override
    public int getNumberOfRemainingSlots() {
        return numberOfRemainingSlots;
    }

    @Override
    public String getChart() {
        return chart;
    }

    @Override
    public boolean isLearnedBinding() {
        return isLearnedBinding;
    }

    @Override
    public boolean isWarningsPresent() {
        // True as soon as any one binding has at least one warning.
        return binding.stream().anyMatch(b -> !b.getWarnings().isEmpty());
    }

    @Override
    public String toString() {
        return "BindingResult [chart=" + chart + ", binding=" + binding + ", unbindableColumns=" + unbindableColumns
                + ", numberOfRemainingSlots=" + numberOfRemainingSlots + ", isMandatorySlotsMissing="
                + isMandatorySlotsMissing + ", bindingScore=" + bindingScore + ", naturalLanguageLabel="
                + naturalLanguageLabel + ", naturalLanguageTitle=" + naturalLanguageTitle + ", naturalLanguageDescription="
                + naturalLanguageDescription + ", locale=" + locale + "]";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BindingResult that = (BindingResult) o;
        // The score is compared with exact equality, so results whose scores differ only by
        // rounding are not equal.
        return numberOfRemainingSlots == that.numberOfRemainingSlots &&
                isMandatorySlotsMissing == that.isMandatorySlotsMissing &&
                bindingScore == that.bindingScore &&
                Objects.equals(chart, that.chart) &&
                Objects.equals(binding, that.binding) &&
                Objects.equals(unbindableColumns, that.unbindableColumns) &&
                Objects.equals(naturalLanguageLabel, that.naturalLanguageLabel) &&
                Objects.equals(naturalLanguageTitle, that.naturalLanguageTitle) &&
                Objects.equals(naturalLanguageDescription, that.naturalLanguageDescription) &&
                Objects.equals(locale, that.locale);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two consistent.
        return Objects.hash(chart, binding, unbindableColumns, numberOfRemainingSlots, isMandatorySlotsMissing, naturalLanguageLabel, naturalLanguageTitle, naturalLanguageDescription, locale, bindingScore);
    }

    @Override
    public String getNaturalLanguageLabel() {
        return naturalLanguageLabel;
    }

    @Override
    public String getNaturalLanguageTitle() {
        return naturalLanguageTitle;
    }

    @Override
    public String getNaturalLanguageDescription() {
        return naturalLanguageDescription;
    }

    @Override
    public void setNaturalLanguage(String label, String title, String description, Locale loc) {
        // Overwrites unconditionally, unlike generateNaturalLanguage; setting three non-empty
        // strings makes later generateNaturalLanguage calls do nothing.
        naturalLanguageLabel = label;
        naturalLanguageTitle = title;
        naturalLanguageDescription = description;
        locale = loc;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public PreferenceLevel gePreferenceLevel() {
        // Returns the level used by calculateScore for its preference bonus.
        return preferenceLevel;
    }

    @Override
    public boolean isMandatorySlotsMissing() {
        return isMandatorySlotsMissing;
    }

}
