package com.ibm.smarts.combinations.generator.api;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.decor.ValueDecoration;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A column of a data set as used by the combination generator.
 */
public interface IDataColumn {

    /**
     * Getter for the IDataSet the column belongs to.
     * @return Parent IDataSet the column belong to.
     */
    IDataSet getDataSet();

    /**
     * Getter for the id of the column in the model..
     * @return column id in the model.
     */
    String getId();

    /**
     * Get the qualified ID when data set is defined, like 'dsid'.'colid'
     * @return qualified ID
     */
    String getIdForExpression();
    /**
     * Getter for the name of the column.
     * @return column name.
     */
    String getName();

    /**
     * Getter for the simple description of the column (label without text info metadata).
     * @return simple description.
     */
    String getDescription();

    /**
     * Getter for the label of the column.
     * @return column label.
     */
    TextInfo getLabel();

    /**
     * Getter for the data type of the column.
     * @return column data type.
     */
    DataType getDataType();

    /**
     * Getter for the usage type of the column.
     * @return column usage type.
     */
    UsageType getUsageType();

    /**
     * Getter for the semantic info of the column.
     * @return column semantic info.
     */
    SemanticInfo getSemanticInfo();

    /**
     * Getter for the list of the sample values of the column.
     * @return column values sample.
     */
    List<String> getSamples();

    /**
     * Distinct values of the sample; the list below gives counts for these values.
     */
    List<String> getSampleDistinctValues();

    List<Integer> getSampleDistinctValueCounts();
    /**
     * Getter for all the statistics of the column.
     * @return column statistics.
     */
    List<Statistic> getStatistics();

    /**
     * Getter for all the sample statistics of the column.
     * @return column statistics.
     */
    List<Statistic> getSampleStatistics();

    List<ValueDecoration> getValueDecorations();

    /**
     * Getter for the expression of the column.
     * @return column expression.
     */
    String getExpression();

    /**
     * See {@link DefinedExpression#getFlatListOfConcepts()}
     */
    List<String> getFlatListOfConcepts();

    /**
     * See {@link DefinedExpression#hasConcept(String)}
     */
    boolean hasConcept(String conceptName);

    boolean hasAnyOfTheseConcepts(List<String> concepts);

    /**
     * @return Does Sherlock have an inferred statistic for this column
     */
    boolean hasStatistic(StatisticType statisticType);

    /**
     * Getter for the quantity of the column.
     * quantity = (unique / mass) * 100
     * @return column quantity.
     */
    int getQuantity();
    /**
     * When this is true, the value of getQuantity should not be relied on.
     */
    boolean isQuantityUndefined();

    Value getMean();

    Value getStdDev();

    double getDensity();

    Value getMax();

    Value getMin();


    /**
     * Getter for the nullability of the column.
     * @return column nullability.
     */
    boolean isNullable();

    /**
     * Does this hold a hierarchy. If so, a hierarchy must exist on the same data set id, (it IS on the same DataSet) and must be {@code column.hierarchy()}
     */
    boolean isHierchical();


    boolean isPrimary();

    /**
     * Get the hierarchy for this column, if one exists, else {@code emptyList}
     */
    List<IDataColumn> getHierarchy();

    /**
     * Replaces the hierarchy list of this column; formHierarchy calls this on a shallow copy so
     * the original column keeps its own list.
     */
    void setHierarchy(List<IDataColumn> hierarchy);

    /**
     * Return a new instance of the data column with all the same internal data. Useful for updating a column where the state should be stored independently.
     * WARNING: a shallow copy only copies lists references, not the elements them selves.
     */
    IDataColumn shallowCopy();


    /**
     * The hierarchy this column belongs to, or an empty list if it belongs to none. It is used as
     * the grouping key in formHierarchy.
     */
    List<IDataColumn> getParentHierarchy();

    /**
     * Merges the columns that share a parent hierarchy into one column, which is a copy of the
     * lowest member and holds all of them as its hierarchy. A group with only one member is kept
     * as a plain column. Columns without a parent hierarchy pass through unchanged, and the input
     * list is never changed.
     */
    static List<IDataColumn> formHierarchy(List<IDataColumn> input) {
        // The logger is fetched here but its result is discarded, so nothing is logged.
        LoggerFactory.getLogger(IDataColumn.class);
        //make copy of list is to be modified.
        List<IDataColumn> columns = new LinkedList<>(input);
        //map columns to their parent hierarchy
        Map<List<IDataColumn>, List<IDataColumn> > hToCMap = new HashMap<>();
        // An explicit iterator is needed so that grouped columns can be removed while the list is
        // being walked.
        Iterator<IDataColumn> i = columns.iterator();
        while (i.hasNext()) {
            IDataColumn column = i.next();
            if (!column.getParentHierarchy().isEmpty()) {
                // The parent hierarchy list serves as a HashMap key, so its equals and hashCode
                // must stay stable while the loop runs.
                hToCMap.putIfAbsent(column.getParentHierarchy(), new ArrayList<>());
                // A column that is already present in its group is skipped and stays in the output
                // as it is.
                if (!hToCMap.get(column.getParentHierarchy()).contains(column)) {
                    if (column.isHierchical()) {
                        // A hierarchical column adds the members of its hierarchy that the group
                        // does not hold yet, rather than adding itself.
                        for (IDataColumn member : column.getHierarchy()) {
                            if (!hToCMap.get(column.getParentHierarchy()).contains(member)) {
                                hToCMap.get(column.getParentHierarchy()).add(member);
                            }
                        }
                    } else {
                        hToCMap.get(column.getParentHierarchy()).add(column);
                    }
                    // Grouped columns are removed here and are added back later as a single merged
                    // column.
                    i.remove();
                }
            }
        }
        // A group can end up empty if a hierarchical column had an empty hierarchy, and such
        // groups are dropped.
        hToCMap.values().removeIf(List::isEmpty);
        hToCMap.forEach((key, value) -> {
            // Merged columns are appended after the ungrouped ones, in HashMap iteration order, so
            // the output order is not stable.
            if (value.size() == 1) {
                //add column with parent hierarchy, if there is only a single column map to that hierarchy.
                columns.add(value.get(0));
            }else {
                //sort columns based on order to apear in hierarchy
                value.sort((o1, o2) -> {
                    // Columns missing from the key get index -1 and so sort ahead of every member
                    // of the key. For example, indexes 4 and 1 give 3, which is reduced to 1.
                    int val = key.indexOf(o1) - key.indexOf(o2);
                            //see that val is only -1, 0, 1
                            if (val != 0) {
                                // This limits the result to -1, 0 or 1. The comparator contract
                                // only needs the sign.
                                val = val / Math.abs(val);
                            }
                            return val;
                        }
                );
                //get lowest set column in the hierarchy and add
                IDataColumn leaf = value.get(value.size() - 1).shallowCopy();
                // The group list itself becomes the hierarchy of the new leaf, so the two share
                // one list instance.
                leaf.setHierarchy(value);
                columns.add(leaf);
            }
        });
        return columns ;

    }

    void setParentHierarchy(List<IDataColumn> parentHierarchy);
}
