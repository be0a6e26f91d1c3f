/*
 * Contract for charts whose binding, validation and recommendation are carried out by the
 * descriptor itself over IDataColumn lists. Its default methods turn a BindingResult's column ids
 * into display names, grouped per slot and under one combined key. They pass that map to the
 * abstract getLabel, getTitle and getDescription and store the three results back on the binding.
 * The score defaults to the chart's minimum acceptable score.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface IExternalChartDescriptor extends IBaseChartDescriptor {

    Logger LOGGER = LoggerFactory.getLogger(IExternalChartDescriptor.class);
    int MAX_DISTINCT_COUNT = 100;

    /**
     * With no override, the score equals getMinChartScore (0.63 by default), so the chart sits
     * exactly at its own threshold.
     */
    default double getScore() {
        return getMinChartScore();
    }

    /**
     * Builds an id-to-name lookup over every column, with each hierarchical column replaced by its
     * levels.
     */
    default Map<String, String> getMapColumnIdForExpresionToColumnName(List<IDataColumn> columns) {


        List<IDataColumn> allColumns = columns.stream().flatMap(c -> {
            // A hierarchical column adds only its levels, not itself, so an id that appears only
            // as a parent gets no name entry.
            if (c.isHierchical()) return c.getHierarchy().stream();
            return Stream.of(c);
        }).collect(Collectors.toList());

        // The merge function keeps the first name when two columns share an id, instead of letting
        // toMap throw IllegalStateException.
        return allColumns.stream().collect(
                Collectors.toMap(
                        IDataColumn::getIdForExpression,
                        IDataColumn::getName, (c1, c2) -> c1));
    }

    default void addNaturalLanguageToBinding(Locale locale, List<IDataColumn> columns, BindingResult binding) {
        final String ALL = "_ALL";
        // With a null locale nothing is generated, and the binding's existing text stays as it is.
        if (locale != null) {

            //These dynamic params are column name
            Map<String, String> dynamicParams = getMapColumnIdForExpresionToColumnName(columns);

            // Keys are slot names plus the combined key; each value lists column display names,
            // falling back to the raw id when no name is known.
            Map<String, List<String>> parameters = new HashMap<>();

            // slot columns
            parameters.putAll
                    (
                            binding.getBinding().stream()
                                    .collect(
                                            Collectors.toMap
                                                    (
                                                            Binding::getSlot,
                                                            b -> b.getColumns().stream()
                                                                    .map(c -> dynamicParams.getOrDefault(c, c))
                                                                    .collect(Collectors.toList()),
                                                            (l1, l2) -> {
                                                                // Runs when two bindings share a slot: the second
                                                                // list's names are appended to the first, keeping
                                                                // binding order.
                                                                l1.addAll(l2);
                                                                return l1;
                                                            }
                                                    )
                                    )
                    );

            // put all the columns together
            parameters
                    .put
                            (
                                    ALL,
                                    binding.getBinding().stream()
                                            .flatMap(b ->
                                                    b.getColumns()
                                                            .stream()
                                                            .map(c ->
                                                                    dynamicParams.getOrDefault(c, c)
                                                            )).collect(Collectors.toList())
                            );


            // Label, title and description are built from the same parameter map, and all three
            // replace any text already on the binding.
            binding.setNaturalLanguage(
                    getLabel(parameters, locale)
                    , getTitle(parameters, locale)
                    , getDescription(parameters, locale)
                    , locale);
        }
    }

    /**
     * Get Label of the visualization
     *
     * @param dataBindings to use
     * @return the NL Label
     */
    String getLabel(Map<String, List<String>> dataBindings, Locale locale);


    /**
     * Get Title of the visualization
     *
     * @param dataBindings to use
     * @return the NL Title
     */
    String getTitle(Map<String, List<String>> dataBindings, Locale locale);

    /**
     * Get Description of the visualization
     *
     * @param dataBindings to use
     * @return the NL Description
     */
    String getDescription(Map<String, List<String>> dataBindings, Locale locale);


    /**
     * Get the List of the Available Slot for this Visualization
     *
     * @return a list of Slot
     */
    List<String> getSlots();


    ExternalRecommendedVisualization recommend(String locale, List<IDataColumn> dataColumns, List<Binding> binding,
                                               VisualizationParameters vizParams)
            throws RecommendationException;

    List<IBindingResult> bind(final Locale locale, List<Binding> columnBinding,
                              final Map<String, IDataColumn> columnsById, final List<IDataColumn> columns,
                              boolean strict)
            throws BindingException;

    boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings);

    long getNumberOfChartsElements();

}
