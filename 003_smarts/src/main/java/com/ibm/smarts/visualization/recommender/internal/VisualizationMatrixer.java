/*
 * Adds matrix layouts to chart recommendations, using category, date or location columns with a
 * FEW or MODERATE quantity as MATRIX_ROW and MATRIX_COLUMN slots. addMaxtrixBinding works on
 * binding results: when the first result fills every slot yet leaves columns unbound, it tries on
 * copies to absorb those columns into the matrix axes, and puts an improved copy at the front of
 * the list. addMatrixCharts works on a data group: getMatrixDataGroups splits each column
 * combination into axes and remaining columns, and for each split the first non-excluded chart
 * already recommended for the remaining columns is reused with the axes added as bindings, then
 * stored under the full combination. Both entry points read the quantity thresholds from the
 * Properties passed in.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.combinations.generator.api.ICombinationGenerator;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.api.IDataGroup;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.combinations.generator.api.IMatrixDataGroup;
import com.ibm.smarts.combinations.generator.internal.MatrixDataGroup;
import com.ibm.smarts.recommenders.core.utils.ChartDescriptorLoader;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationMatrixer {
    /**
     * Logs under the ChartDescriptorLoader category rather than this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChartDescriptorLoader.class);

    private VisualizationMatrixer() {
    }

    static List<IBindingResult> addMaxtrixBinding(SmartsModule dataModule, List<String> matrixExcludedCharts, String chart,
            List<IBindingResult> results, ICombinationGenerator generator, Map<String, IFilter> columnFilterMap, Properties config)
            throws BindingException {
        // results must be non-empty, since results.get(0) is read first; that first result is the
        // reference for the entry checks and for the comparisons in the loop.
        BindingResult firstBindingResult = new BindingResult(results.get(0));
        if (matrixExcludedCharts.contains(chart)) {
            return results;
        }
        // Matrix binding is tried only when the first result has filled every slot and still has
        // columns left unbound; otherwise the list is returned as is.
        if (firstBindingResult.getUnbindableColumns().isEmpty() || firstBindingResult.getNumberOfRemainingSlots() != 0) {
            return results;
        }
        // The first result's existing matrix row and column bindings, if any, are the starting
        // point for every result in the loop.
        Optional<Binding> row = firstBindingResult.getBinding().stream()
                .filter(b -> StdChartElements.MATRIX_ROW.name().equals(b.getSlot())).findFirst();
        Optional<Binding> column = firstBindingResult.getBinding().stream()
                .filter(b -> StdChartElements.MATRIX_COLUMN.name().equals(b.getSlot())).findFirst();

        for (IBindingResult result : results) {
            // Each attempt works on a new BindingResult, so the entries already in results are not
            // changed.
            BindingResult resultCopy = new BindingResult(result);
            // Both thresholds are read and parsed on each iteration; a missing or non-numeric
            // property makes Integer.valueOf throw NumberFormatException.
            boolean isBound = VisualizationMatrixer.attemptBindingMatrixRowAndColumn(dataModule, resultCopy, generator,
                    Integer.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityFewThreshold")),
                    Integer.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityModerateThreshold")),
                    row, column, columnFilterMap);

            if (!isBound) {
                continue;
            }
            int attemptedBindingUnboundSize = resultCopy.getUnbindableColumns().size();
            int firstBindingUnboundSize = firstBindingResult.getUnbindableColumns().size();
            // Compared against the first result's unbound count: more stops the search with the
            // list unchanged, fewer puts the copy at index 0 and stops, and equal moves on. For
            // example, with 3 unbound in the first result and 1 in the copy, the copy is inserted
            // first.
            if (attemptedBindingUnboundSize > firstBindingUnboundSize) {
                return results;
            }
            if (attemptedBindingUnboundSize < firstBindingUnboundSize) {
                results.add(0, resultCopy);
                return results;
            }
        }
        return results;
    }

    static void addMatrixCharts(IDataGroup<IDataColumn> group, Map<String, List<RecommendedVisualization>> chartsPerCombination,
            List<String> matrixExcludedCharts, Properties config) {

        // Splits each combination of the group into matrix axes and remaining columns.
        List<IMatrixDataGroup> matrices = getMatrixDataGroups(group,
                Integer.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityFewThreshold")),
                Integer.valueOf(config.getProperty("smarts.visualization.recommender.featureQuantityModerateThreshold")));
        int counter = 0;
        for (IMatrixDataGroup matrix : matrices) {
            List<String> remainingColumns = new ArrayList<>();
            // Sorted names of the non-axis columns; their toString, such as [a, b], is the key
            // that charts for them are looked up under.
            for (IDataColumn c : matrix.getChatDataGroup()) {
                remainingColumns.add(c.getName());
            }
            Collections.sort(remainingColumns);
            // The full column set including the axes, sorted, which becomes the new
            // recommendation's combination id.
            List<String> entireMatrixColumns = new ArrayList<>(remainingColumns);
            matrix.getMatrixRow().ifPresent(row -> entireMatrixColumns.add(row.getName()));
            matrix.getMatrixColumn().ifPresent(column -> entireMatrixColumns.add(column.getName()));
            Collections.sort(entireMatrixColumns);
            List<RecommendedVisualization> recChartsForRemainingColCombination = chartsPerCombination
                    .get(remainingColumns.toString());
            if (recChartsForRemainingColCombination == null || recChartsForRemainingColCombination.isEmpty()) {
                continue;
            }
            // Counts matrices with any candidate chart, even when every such chart is later
            // excluded.
            counter++;
            IRecommendedVisualization firstChoice = null;
            String label = null;
            Iterator<RecommendedVisualization> iterator = recChartsForRemainingColCombination.iterator();
            // Takes the first chart in list order whose label is not excluded from matrices.
            while (iterator.hasNext() && firstChoice == null) {
                IRecommendedVisualization rec = iterator.next();
                String chart = rec.getLabel();
                if (matrixExcludedCharts.contains(chart)) {
                    continue;
                }
                firstChoice = rec;
                label = chart;
            }
            if (firstChoice == null) {
                continue;
            }
            // Starts from the chosen chart's bindings and appends one MATRIX_ROW and one
            // MATRIX_COLUMN binding for each axis present.
            List<Binding> colbind = new ArrayList<>(firstChoice.getColumnBindings());
            matrix.getMatrixRow().ifPresent(row -> colbind.add(new Binding(Arrays.asList(new String[] { row.getName() }),
                    StdChartElements.MATRIX_ROW.name())));
            matrix.getMatrixColumn().ifPresent(col -> colbind.add(new Binding(Arrays.asList(new String[] { col.getName() }),
                    StdChartElements.MATRIX_COLUMN.name())));

            // Gets the configured minimum score, rank -1 and the chosen chart's features; the cast
            // holds because the map only stores RecommendedVisualization lists.
            RecommendedVisualization vis = new RecommendedVisualization(label,
                    Double.valueOf(config.getProperty("smarts.visualization.recommender.minRequiredScore")), -1, ((RecommendedVisualization)firstChoice).getFeatures(),
                    entireMatrixColumns.toString());
            vis.setColumnBindings(colbind);
            vis.setMatrixFlag(true);

            // Appended to any charts already under the getColNamesCombinationId key; put is needed
            // because a fresh list from getOrDefault is not yet in the map.
            String id = VisualizationRecommender.getColNamesCombinationId(entireMatrixColumns.stream());
            List<RecommendedVisualization> recChartsForEntireColumnCombination = chartsPerCombination.getOrDefault(id,
                    new ArrayList<RecommendedVisualization>());
            recChartsForEntireColumnCombination.add(vis);
            chartsPerCombination.put(id, recChartsForEntireColumnCombination);

        }
        LOGGER.debug("out of {} matrix combinations {} were matched", matrices.size(), counter);
    }

    private static void getValidMatrixColumns(List<IDataColumn> combo, List<IDataColumn> validMatrixColumns,
            List<IDataColumn> remainingColumns, int featureQuantityFewThreshold, int featureQuantityModerateThreshold) {
        // Both output lists keep combo order; a column is an axis candidate only if it has a
        // category, date or location concept and a FEW or MODERATE quantity.
        for (IDataColumn c : combo) {
            if (c.hasAnyOfTheseConcepts(Arrays.asList(new String[] { BasicType.CATEGORY.getOntologyConcept(),
                    BasicType.DATE.getOntologyConcept(), BasicType.LOCATION.getOntologyConcept() })) &&
                    isFewOrModerateCheck(c, featureQuantityFewThreshold, featureQuantityModerateThreshold)) {
                validMatrixColumns.add(c);
            } else {
                remainingColumns.add(c);
            }
        }
    }

    private static List<IMatrixDataGroup> getMatrixDataGroups(IDataGroup<IDataColumn> dataGroup, int featureQuantityFewThreshold,
            int featureQuantityModerateThreshold) {
        List<IMatrixDataGroup> res = new LinkedList<IMatrixDataGroup>();
        List<List<IDataColumn>> combos = dataGroup.getCombintions();

        for (List<IDataColumn> combo : combos) {
            // Single-column combinations are skipped.
            if (combo.size() < 2) {
                continue;
            }
            List<IDataColumn> validMatrixColumns = new LinkedList<IDataColumn>();
            List<IDataColumn> remainingColumns = new LinkedList<IDataColumn>();
            getValidMatrixColumns(combo, validMatrixColumns, remainingColumns, featureQuantityFewThreshold,
                    featureQuantityModerateThreshold);

            if (!validMatrixColumns.isEmpty()) {
                // Groups candidates by quantity, treating an undefined quantity as the moderate
                // threshold, then orders the groups by descending quantity. Example with moderate
                // threshold 20: a=3, b=12 and c undefined give keys 3, 12 and 20, so the order is
                // c, b, a.
                Map<Integer, List<IDataColumn>> map = validMatrixColumns.stream().collect(Collectors
                        .groupingBy(c -> c.isQuantityUndefined() ? featureQuantityModerateThreshold : c.getQuantity()));
                validMatrixColumns = map.entrySet().stream()
                        .sorted((e1, e2) -> Integer.compare(e2.getKey().intValue(), e1.getKey().intValue()))
                        .flatMap(e -> e.getValue().stream()).collect(Collectors.toCollection(LinkedList::new));
                IDataColumn column = null;
                IDataColumn row = null;

                // The highest-quantity candidate becomes the matrix column and the next, if any,
                // the row; with one candidate the row is null. In the example, c is the column, b
                // the row, and a goes back to the remaining columns.
                if (validMatrixColumns.size() >= 2) {
                    column = validMatrixColumns.remove(0);
                    row = validMatrixColumns.remove(0);
                } else {
                    column = validMatrixColumns.remove(0);
                }
                remainingColumns.addAll(validMatrixColumns);
                // Remaining columns can be empty when every column qualified as an axis.
                res.add(new MatrixDataGroup(remainingColumns, row, column));
            }
        }
        return res;
    }

    private static boolean isFewOrModerateCheck(IDataColumn column, int featureQuantityFewThreshold,
            int featureQuantityModerateThreshold) {
        Quantity q = ExtractedFeatureSet.getQuantity(featureQuantityFewThreshold, featureQuantityModerateThreshold,
                column);
        // Any quantity other than FEW or MODERATE rules the column out.
        switch (q) {
        case FEW:
        case MODERATE:
            return true;
        default:
            return false;
        }
    }

    private static boolean attemptBindingMatrixRowAndColumn(SmartsModule dataModule, BindingResult result,
            ICombinationGenerator generator, int featureQuantityFewThreshold, int featureQuantityModerateThreshold,
            Optional<Binding> opRow, Optional<Binding> opColumn, Map<String, IFilter> columnFilterMap) throws BindingException {
        // Works on copies of the existing row and column bindings, with their own column lists, so
        // extending them here leaves the first result's bindings untouched.
        Binding row = opRow.map(VisualizationMatrixer::copyOf).orElse(null);
        Binding column = opColumn.map(VisualizationMatrixer::copyOf).orElse(null);

        // Recorded so updateResults can tell whether any column got bound.
        int originalSize = result.getUnbindableColumns().size();
        // Removing through this iterator changes the result's unbindable set directly, which is
        // why addMaxtrixBinding passes a copy.
        Iterator<String> itr = result.getUnbindableColumns().iterator();
        while (itr.hasNext()) {
            String columnID = itr.next();
            IDataColumn unboundCol = generator.getColumn(dataModule, columnID, columnFilterMap, false);
            // Columns without a category, date or location concept stay unbound.
            if (!unboundCol.hasAnyOfTheseConcepts(Arrays.asList(new String[] { BasicType.CATEGORY.getOntologyConcept(),
                    BasicType.DATE.getOntologyConcept(), BasicType.LOCATION.getOntologyConcept() }))) {
                continue;
            }
            Quantity q = ExtractedFeatureSet.getQuantity(featureQuantityFewThreshold, featureQuantityModerateThreshold,
                    unboundCol);
            // For a FEW or MODERATE column the order is: extend the existing column axis as a
            // hierarchy, then the existing row axis, then create a column axis if none exists,
            // then a row axis. If both axes exist and no hierarchy forms, the column stays
            // unbound. Only axes present before this call are extended.
            switch (q) {
            case FEW:
            case MODERATE:
                // Can we create hierarchical column?
                if (opColumn.isPresent() && tryHierarchicalBinding(column, unboundCol, generator, columnFilterMap, dataModule)) {
                    itr.remove();
                } else if (opRow.isPresent() && tryHierarchicalBinding(row, unboundCol, generator, columnFilterMap, dataModule)) {
                    itr.remove();
                } else if (column == null) {
                    column = new Binding(Arrays.asList(new String[] { columnID }), StdChartElements.MATRIX_COLUMN.name());
                    itr.remove();
                } else if (row == null) {
                    row = new Binding(Arrays.asList(new String[] { columnID }), StdChartElements.MATRIX_ROW.name());
                    itr.remove();
                }
                break;
            default:
                break;
            }
        }
        // An existing axis that gained columns replaces the binding with the same slot. Example:
        // column [region] gaining country becomes [region, country]; size 2 is greater than 1, so
        // it is swapped in.
        if (opRow.isPresent() && row.getColumns().size() > opRow.get().getColumns().size()) {
            replaceBinding(result.getBinding(), row);
        }
        if (opColumn.isPresent() && column.getColumns().size() > opColumn.get().getColumns().size()) {
            replaceBinding(result.getBinding(), column);
        }
        // Newly created axes are added inside updateResults.
        return updateResults(result, opRow.isPresent(), row, opColumn.isPresent(), column, originalSize);
    }

    private static Binding copyOf(Binding binding) {
        // The column list goes into a new ArrayList so tryHierarchicalBinding can append to it
        // without touching the source binding.
        return new Binding(new ArrayList<>(binding.getColumns()), binding.getSlot(), binding.getConcept(), binding.getWarnings());
    }

    private static void replaceBinding(List<Binding> bindings, Binding binding) {
        // Replaces the first binding with the same slot, or appends when none matches.
        for (int i = 0; i < bindings.size(); i++) {
            if (binding.getSlot().equals(bindings.get(i).getSlot())) {
                bindings.set(i, binding);
                return;
            }
        }
        bindings.add(binding);
    }

    private static boolean updateResults(BindingResult result, boolean inRowPresent, Binding outRow,
            boolean inColumnPresent, Binding outColumn, int originalSize) {
        // Success means at least one column left the unbound set. Only newly created row or column
        // bindings are added; existing ones that gained columns were already replaced by copies.
        if (result.getUnbindableColumns().size() < originalSize) {
            List<Binding> bindings = result.getBinding();
            if (!inRowPresent && outRow != null) {
                bindings.add(outRow);
            }
            if (!inColumnPresent && outColumn != null) {
                bindings.add(outColumn);
            }
            return true;
        }
        return false;
    }

    private static boolean tryHierarchicalBinding(Binding binding, IDataColumn unboundCol, ICombinationGenerator gen, Map<String, IFilter> columnFilterMap, SmartsModule dataModule)
            throws BindingException {
        List<IDataColumn> columns = new ArrayList<IDataColumn>();
        // Resolves each already-bound column id; an id the generator cannot find aborts the whole
        // attempt with BindingException.
        for (String c : binding.getColumns()) {
            IDataColumn aCol = gen.getColumn(dataModule, c, columnFilterMap, false);
            if (aCol == null) {
                throw new BindingException("Column not found: " + c);
            } else {
                columns.add(aCol);
            }
        }
        columns.add(unboundCol);
        // Accepted only if the bound columns plus the candidate form exactly one hierarchy.
        if (IDataColumn.formHierarchy(columns).size() == 1) {
            // Changes the Binding passed in, a copy made for this attempt.
            binding.getColumns().add(unboundCol.getIdForExpression());
            return true;
        }
        return false;
    }
}
