/*
 * Provides the shared base for multi-measure slot charts: it sorts candidate columns into entity,
 * measure or mixed groups by the ontology concepts each column carries, and turns a column into
 * the expression ids a binding needs, expanding hierarchical columns into one id per level.
 * Subclasses such as ClusteredColumn call classifyColumns on their candidate columns and read each
 * group with getOrDefault, because a group is present only when some column falls into it. The
 * static quantity set is shared by the subclasses' chart elements.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.ExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class BaseMultiMeasureSlotChart extends ExternalChartDescriptor {


    protected static final long MIN_MEASURES = 2;

    protected static final long MAX_MEASURES = 10;

    /**
     * A mutable static set shared by every subclass, for example by all three of ClusteredColumn's
     * chart elements.
     */
    protected static Set<Quantity> quantities
            = new HashSet<>(Arrays.asList(Quantity.NONE, Quantity.FEW, Quantity.MODERATE, Quantity.MANY));


    /**
     * Package-private, so only chart classes in this package can extend it.
     */
    BaseMultiMeasureSlotChart(String name,
                              String labelId,
                              String titleId,
                              String descriptionId,
                              List<ChartElement> elements,
                              PreferenceLevel preference

    ) {
        // The three trailing numeric arguments are fixed at 0.0 for every subclass.
        super(name, labelId, titleId, descriptionId, elements, preference, 0.0, 0.0, 0.0);
    }

    /**
     * Classifies columns by feature type: columns carrying both the entity and the
     * measure concept are MIXED, columns carrying the measure concept are MEASURE,
     * and all other columns are ENTITY.
     *
     * @param unboundColumns columns to be classified
     */
    protected Map<FeatureType, List<IDataColumn>> classifyColumns(List<IDataColumn> unboundColumns) {
        // An empty input yields an empty map, and a group appears only once a column is added to
        // it.
        Map<FeatureType, List<IDataColumn>> classifications = new EnumMap<>(FeatureType.class);

        unboundColumns.forEach(c -> {
                    List<String> concepts = c.getFlatListOfConcepts();
                    // The combined test must come first, or a column with both concepts would land
                    // in MEASURE; for example, concepts [entity, measure] go to MIXED, [measure]
                    // to MEASURE, and none to ENTITY.
                    if (concepts.contains(BasicType.ENTITY.getOntologyConcept()) && concepts.contains(BasicType.MEASURE.getOntologyConcept())) {

                        List<IDataColumn> columns = classifications.computeIfAbsent(FeatureType.MIXED, t -> new ArrayList<>());
                        columns.add(c);

                    } else if (concepts.contains(BasicType.MEASURE.getOntologyConcept())) {
                        List<IDataColumn> columns = classifications.computeIfAbsent(FeatureType.MEASURE, t -> new ArrayList<>());
                        columns.add(c);
                    } else {
                        List<IDataColumn> columns = classifications.computeIfAbsent(FeatureType.ENTITY, t -> new ArrayList<>());
                        columns.add(c);
                    }
                }
        );

        return classifications;
    }

    protected List<String> getIdForExpression(IDataColumn col) {
        if (col.isHierchical()) {
            // A hierarchy of three columns yields three ids, in the hierarchy's order.
            return col.getHierarchy().stream().map(IDataColumn::getIdForExpression).collect(Collectors.toList());
        }
        // A fixed-size single-element list, so callers cannot add to it.
        return Arrays.asList(col.getIdForExpression());
    }


}
