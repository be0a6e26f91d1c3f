/*
 * Holds one chart-axis assignment for a column combination. It keeps a four-slot list of readings,
 * one per axis, which starts as placeholder readings and is filled by bindFeatureSet.
 * buildFeatureVector joins each slot's vector in slot order, and getFeatureSets returns only slots
 * holding a real reading.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.BasicType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FeatureBinding {
    /**
     * Holds four entries after reset, in X, Y, SERIES, SIZE order; bound slots hold the caller's
     * own reading objects.
     */
    private List<ExtractedFeatureSet> axes = new ArrayList<>();
    private List<IDataColumn> combination;

    public FeatureBinding() {
        reset();
    }

    public FeatureBinding(List<IDataColumn> combination) {
        this();
        this.combination = combination;
    }

    /**
     * Stamps the axis onto the given reading itself, then replaces the slot at the axis position.
     * The list keeps its size, so a position outside 0 to 3 makes List.set throw.
     */
    public void bindFeatureSet(ExtractedFeatureSet feature, AxisType axis) {
        feature.setAxis(axis);
        axes.set(axis.getPosition(), feature);
    }

    /**
     * Copies each slot's reading through the ExtractedFeatureSet copy constructor, so readings in
     * the copy can be rebound without touching the original; the combination list is shared.
     */
    public FeatureBinding(FeatureBinding other) {
        axes.addAll(other.axes.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        combination = other.combination;
    }

    /**
     * Four slots of five strings each give 20 entries, with placeholders contributing their NONE
     * values.
     */
    public List<String> buildFeatureVector() {
        return axes.stream().flatMap(a -> a.toVector().stream()).collect(Collectors.toList());
    }

    void reset() {
        this.axes.clear();

        ExtractedFeatureSet xDefault = new ExtractedFeatureSet(AxisType.X);
        ExtractedFeatureSet yDefault = new ExtractedFeatureSet(AxisType.Y);
        ExtractedFeatureSet seriesDefault = new ExtractedFeatureSet(AxisType.SERIES);
        ExtractedFeatureSet sizeDefault = new ExtractedFeatureSet(AxisType.SIZE);

        Collections.addAll(axes, xDefault, yDefault, seriesDefault, sizeDefault);
    }

    public List<IDataColumn> getCombination() {
        return combination;
    }

    public List<String> getCombinationIDs() {
        // Needs a combination, which only the list constructor sets.
        return combination.stream().map(IDataColumn::getName).collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FeatureBinding other = (FeatureBinding) obj;
        if (axes == null) {
            if (other.axes != null) {
                return false;
            }
        } else if (!axes.equals(other.axes)) {
            return false;
        }
        if (combination == null) {
            if (other.combination != null) {
                return false;
            }
        } else if (!combination.equals(other.combination)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((axes == null) ? 0 : axes.hashCode());
        result = prime * result + ((combination == null) ? 0 : combination.hashCode());
        return result;
    }

    public List<ExtractedFeatureSet> getFeatureSets() {
        // Placeholder slots keep type NONE and are dropped, as is any bound reading whose type is
        // NONE.
        return axes.stream().filter(a->a.getFeatureType() != BasicType.NONE).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "FeatureBinding [axes=" + axes + ", combination=" + combination + "]";
    }

}
