package com.ibm.smarts.visualization.recommender.internal.learning;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A representation to describe the preference of a type of chart in a given context of a column
 */
public class PreferedChart {

    /**
     * New observations weigh 20%. Each coordinate becomes 0.8 × old + 0.2 × new, e.g. old 1.0 and
     * new 0.0 give 0.8.
     */
    private static final double LEARNING_RATE = .2;

    // the name of the chart of this particular preference
    private String chartName;

    // map of slots to the vectors representing the contexts of this chart for the user
    private Map<String, List<List<Double>>> bindings;

    // the preference value for this particular chart in this particular context
    private double preference;

    private Set<String> flexibleSlotCapacitySet;

    private Sentiment sentiment = Sentiment.NONE;

    public PreferedChart() {
        bindings = new HashMap<>();
        flexibleSlotCapacitySet = new HashSet<>();
    }

    public PreferedChart(String chartName, Map<String, List<List<Double>>> bindings, double preference) {
        this.chartName = chartName;
        this.bindings = bindings;
        this.preference = preference;
        // A mutable empty set, so later additions through setFlexibleSlotCapacitySet succeed.
        this.flexibleSlotCapacitySet = new HashSet<>();
    }

    public PreferedChart(String chartName, Map<String, List<List<Double>>> bindings, double preference, Set<String> flexibleSlotCapacitySet) {
        this(chartName, bindings, preference);
        // Copies the given set into a mutable one, so later additions through the setter succeed.
        this.flexibleSlotCapacitySet = new HashSet<>();
        this.flexibleSlotCapacitySet.addAll(flexibleSlotCapacitySet);
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public double getPreference() {
        return preference;
    }

    public void setPreference(double preference) {
        this.preference = preference;
    }

    @JsonAnyGetter
    public Map<String, List<List<Double>>> getBindings() {
        return bindings;
    }

    /**
     * Any-setter: each JSON property not matched to a field is read as a slot name with its
     * vectors.
     */
    @JsonAnySetter
    public void addBindings(String slot, List<List<Double>> vectors) {
        bindings.put(slot, vectors);
    }

    public Set<String> getFlexibleSlotCapacitySet() {
        return flexibleSlotCapacitySet;
    }

    /**
     * Adds to the existing set rather than replacing it.
     */
    public void setFlexibleSlotCapacitySet(Set<String> slots) {
        this.flexibleSlotCapacitySet.addAll(slots);
    }

    public Sentiment getSentiment() {
        return sentiment;
    }

    public void setSentiment(Sentiment sentiment) {
        this.sentiment = sentiment;
    }

    @JsonIgnore
    public List<List<Double>> getSlotBinding(String slot) {
        // Unknown slots get an immutable empty list.
        return bindings.getOrDefault(slot, Collections.emptyList());
    }

    @JsonIgnore
    public Set<String> getSlots() {
        return bindings.keySet();
    }

    /**
     * Update the bindings using weights
     *
     * @param bindings The bindings info to derive context vectors
     */
    public void update(Map<String, List<List<Double>>> bindings) {

        BiFunction<Double, Double, Double> weightedSum = (d1, d2) -> (1 - LEARNING_RATE) * d1 + LEARNING_RATE * d2;

        bindings.entrySet().forEach((e) -> {

            List<List<Double>> updatedVectors = new ArrayList<>();

            List<List<Double>> vectors = new ArrayList<>();
            // Works on a copy so that removing matched vectors does not change the stored
            // bindings. Each stored vector can be matched at most once per slot.
            vectors.addAll(getSlotBinding(e.getKey()));

            e.getValue().stream().forEach(v -> {

                //Find a vector from the bindings that is most similar to this vector
                double maxSim = 0;
                int maxIndex = 0;
                for (int index = 0; index < vectors.size(); index++) {
                    double sim = RecommenderUtil.cosineSimilarity(v, vectors.get(index));
                    // Strictly greater, so ties keep the lowest index. When no similarity is above
                    // 0, index 0 is chosen.
                    if (sim > maxSim) {
                        maxSim = sim;
                        maxIndex = index;
                    }
                }
                //get the vector
                if (vectors.isEmpty()) {
                    updatedVectors.add(new ArrayList<>(v));
                    return;
                }
                List<Double> contextVector = vectors.remove(maxIndex);

                // add a new vector thats a weighted combination of old and new
                updatedVectors.add(IntStream.range(0, contextVector.size()).mapToObj(i -> weightedSum.apply(contextVector.get(i), v.get(i))).collect(Collectors.toList()));

            });
            this.bindings.put(e.getKey(), updatedVectors);
        });

    }

    /**
     * Update the bindings using weights along with prefererce
     *
     * @param bindings The bindings info to derive context vectors
     * @param preference The preference value for the context
     */
    public void update(Map<String, List<List<Double>>> bindings, double preference) {
        // The new preference replaces the old value outright rather than being blended like the
        // vectors.
        this.preference = preference;
        update(bindings);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreferedChart)) {
            return false;
        }
        PreferedChart that = (PreferedChart) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Double.compare(that.getPreference(), getPreference()) == 0
                && Objects.equals(getChartName(), that.getChartName())
                && Objects.equals(getBindings(), that.getBindings())
                && Objects.equals(getFlexibleSlotCapacitySet(), that.getFlexibleSlotCapacitySet())
                && getSentiment() == that.getSentiment();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getChartName(), getBindings(), getPreference(), getFlexibleSlotCapacitySet(), getSentiment());
    }

    @Override
    public String toString() {
        return "PreferedChart{"
                + "chartName='" + chartName + '\''
                + ", bindings=" + bindings
                + ", preference=" + preference
                + ", flexibleSlotCapacitySet=" + flexibleSlotCapacitySet
                + ", sentiment=" + sentiment
                + '}';
    }

    public static PreferedChart fromJSON(String json) {
        return CommonJAXBHelper.unmarshalFromJSON(PreferedChart.class, json);
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

}
