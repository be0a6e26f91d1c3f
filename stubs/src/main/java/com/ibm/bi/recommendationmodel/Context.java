// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// a learned context of a chart.
package com.ibm.bi.recommendationmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.smarts.common.learning.Sentiment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A chart used on data with given numbers of category, location, measure and date columns (as
 * bins, see {@link ContextKey}): the user's preference score and last sentiment for it, how often it
 * was learned, and the slot fillings seen.
 */
public class Context {

    private Categorical categorical;
    private Geography geography;
    private Measure measure;
    private Temporal temporal;
    private double score;
    private Sentiment sentiment = Sentiment.NONE;
    private int frequency;
    private List<SlotMapping> slotMappings = new ArrayList<>();

    private Context() {
    }

    Context(Categorical categorical, Geography geography, Measure measure, Temporal temporal) {
        this.categorical = categorical;
        this.geography = geography;
        this.measure = measure;
        this.temporal = temporal;
    }

    public Categorical getCategorical() {
        return categorical;
    }

    public Geography getGeography() {
        return geography;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Temporal getTemporal() {
        return temporal;
    }

    @JsonIgnore
    public ContextKey getContextKey() {
        return new ContextKey(categorical, geography, measure, temporal);
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public Sentiment getSentiment() {
        return sentiment;
    }

    public void setSentiment(Sentiment sentiment) {
        this.sentiment = sentiment;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void incrementFrequency() {
        frequency++;
    }

    public List<SlotMapping> getSlotMappings() {
        return slotMappings;
    }

    /**
     * The slot mapping with exactly these slot names and column counts; a new one, with a slot for
     * each entry, when there is none.
     */
    public SlotMapping putIfAbsentAndReturn(Map<String, Integer> slotColumnCounts) {
        for (SlotMapping slotMapping : slotMappings) {
            if (slotMapping.slotColumnCounts().equals(slotColumnCounts)) {
                return slotMapping;
            }
        }
        SlotMapping slotMapping = new SlotMapping(slotColumnCounts);
        slotMappings.add(slotMapping);
        return slotMapping;
    }
}
