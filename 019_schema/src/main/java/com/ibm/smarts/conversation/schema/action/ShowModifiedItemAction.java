/*
 * Builds the reply that shows a single column, possibly modified by an aggregate, sort order or
 * limit, as one chart. getSections picks the first explicit item from the list, decides between a
 * singleton value chart and a list chart, and builds localized labels for it. It wraps that choice
 * in one recommendation with a generated description, then emits an info sentence, a charts
 * section and any global search sections. Module info and sources are registered once, in the
 * constructor.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.List;

public class ShowModifiedItemAction extends Action {

    private List<Column> items;
    private String moduleId;
    private String moduleType;
    private String moduleName;

    private static final String SINGLETON = "Singleton";
    private static final String LIST = "List";

    /**
     * Slot names that the single VisColumn is placed in: VALUE for singleton charts, ANY for
     * lists.
     */
    private static final String VALUE_SLOT = "VALUE";
    private static final String LIST_SLOT = "ANY";

    public ShowModifiedItemAction(List<Column> items, String moduleName, String moduleId, String moduleType,
            List<Source> sources, String sentence) {
        super("show_modified_column_info");

        this.items = items;
        this.moduleName = moduleName;
        this.moduleId = moduleId;
        this.moduleType = moduleType;

        addModuleInfo(moduleId, moduleName, moduleType);
        addSources(sources, sentence, "show");
    }

    @Override
    public List<Section> getSections() {
        List<Section> sections = new ArrayList<>();

        // Only the first explicit item drives the chart and labels; the whole list still goes to
        // the charts section below.
        Column item = getFirstExplicitItem(items);
        String itemName = item.getName();
        String chartType;
        String slot;
        String label;
        String infoLabel;
        ColumnInfo columnInfo = item.getColumnInfo();

        if (item.isModified()) {
            // An aggregated item becomes one value; the message key ends with the aggregator name.
            if (item.isAggregated()) {
                chartType = SINGLETON;
                slot = VALUE_SLOT;
                String modifiedSingleton =
                        Messages.getString("ShowModifiedItemAction.Singleton." + item.getAggregator());
                label = String.format(modifiedSingleton, itemName);
                // The template is lowercased before formatting, so the item name keeps its case: a
                // template of Total %s gives the label Total Sales and the info label total Sales.
                infoLabel = String.format(modifiedSingleton.toLowerCase(), itemName);
            } else {
                chartType = LIST;
                slot = LIST_SLOT;
                // Without a limit the NoLimit message takes just the name; with one, the order
                // message takes the limit number first, then the name.
                if (item.getLimit() == null) {
                    String modifiedList = Messages.getString("ShowModifiedItemAction.List." + item.getOrder() + ".NoLimit");
                    label = String.format(modifiedList, itemName);
                    infoLabel = String.format(modifiedList.toLowerCase(), itemName);
                } else {
                    String modifiedList = Messages.getString("ShowModifiedItemAction.List." + item.getOrder());
                    label = String.format(modifiedList, item.getLimit().getNumber(), itemName);
                    infoLabel = String.format(modifiedList.toLowerCase(), item.getLimit().getNumber(), itemName);
                }
            }
        } else {
            label = itemName;
            // An unmodified fact column whose default aggregation is anything but NONE is shown as
            // a single value; every other unmodified column is shown as a list.
            if (UsageType.FACT == columnInfo.getUsage() && AggregationType.NONE != columnInfo.getDefaultAggregation()) {
                chartType = SINGLETON;
                slot = VALUE_SLOT;
                infoLabel = String.format(Messages.getString("ShowModifiedItemAction.Singleton"), itemName);
            } else {
                chartType = LIST;
                slot = LIST_SLOT;
                infoLabel = String.format(Messages.getString("ShowModifiedItemAction.List"), itemName);
            }
        }

        List<String> ids = new ArrayList<String>(1);
        ids.add(item.getId());
        VisColumn visCol = new VisColumn(ids, slot, null);
        List<VisColumn> visCols = new ArrayList<VisColumn>(1);
        visCols.add(visCol);

        VisRecommendation visRec =
                new VisRecommendation(chartType, label, "", getDescription(columnInfo), visCols, 1.0);
        List<VisRecommendation> visRecs = new ArrayList<VisRecommendation>(1);
        visRecs.add(visRec);
        // The info sentence key ends with the chart type, Singleton or List, and both inserted
        // labels are markdown-escaped.
        sections.add(new TextSection(String.format(Messages.getString("ShowModifiedItemAction.InfoSentence." + chartType),
                EscapeUtils.markdown(infoLabel), EscapeUtils.markdown(moduleName))));
        sections.add(new ChartsSection(visRecs, items, moduleId, moduleType));

        addGlobalSearchSections(sections);

        return sections;
    }


    /**
     * Returns null when no item is explicit.
     */
    private Column getFirstExplicitItem(List<Column> items) {
        for (Column item : items) {
            if (item.isExplicit()) {
                return item;
            }
        }

        return null;
    }


    /**
     * Scans the statistics once, keeping the last value seen for each of nullable, distinct count,
     * min and max; entries with a null value are ignored and missing ones stay at false or 0.
     */
    private String getDescription(ColumnInfo columnInfo) {
        boolean isNullable = false;
        long uniqueValues = 0;
        long minValue = 0;
        long maxValue = 0;
        String measureConcept = "Measure";
        String categoryConcept = "Category";

        for (Statistic stat : columnInfo.getStatistics()) {
            if (stat.getType().equals(StatisticType.NULLABLE) && stat.getValue() != null) {
                isNullable = stat.getValue().booleanValue();
            } else if (stat.getType().equals(StatisticType.DISTINCT_COUNT) && stat.getValue() != null) {
                uniqueValues = stat.getValue().longValue();
            } else if (stat.getType().equals(StatisticType.MIN_VALUE) && stat.getValue() != null) {
                minValue = stat.getValue().longValue();
            } else if (stat.getType().equals(StatisticType.MAX_VALUE) && stat.getValue() != null) {
                maxValue = stat.getValue().longValue();
            }

        }
        String ret;
        // Fact columns describe their range, others their distinct count. Example: a non-nullable
        // fact column with min 3 and max 40 formats ChartDescription.Measure with its name,
        // Measure, 3 and 40; the WithNulls variant is used only when the nullable statistic is
        // true.
        if (columnInfo.getUsage().equals(UsageType.FACT)) {
            if (isNullable) {
                ret = String.format(Messages.getString("ChartDescription.MeasureWithNulls"), columnInfo.getName(),
                        measureConcept, minValue, maxValue);
            } else {
                ret = String.format(Messages.getString("ChartDescription.Measure"), columnInfo.getName(), measureConcept,
                        minValue, maxValue);
            }
        } else {
            if (isNullable) {
                ret = String.format(Messages.getString("ChartDescription.CategoryWithNulls"), columnInfo.getName(),
                        categoryConcept, uniqueValues);
            } else {
                ret = String.format(Messages.getString("ChartDescription.Category"), columnInfo.getName(), categoryConcept,
                        uniqueValues);
            }
        }

        return ret;
    }
}
