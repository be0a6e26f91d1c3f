/*
 * Builds one recommender and one SmartsModule, both held in static fields and shared by every
 * test. The module's only dataset holds four columns assembled by the column helper from a data
 * type and raw statistics. Recommendations are requested through VisRecommenderSupport and
 * compared by chart label, binding text and natural-language strings. Binding, like and recommend
 * are called on the recommender directly. A final test feeds every English phrase and every NLG
 * pattern through the realiser and passes if none of them throws.
 */
package com.ibm.smarts.visualization.recommender.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bi.recommendationmodel.Chart;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;
import com.ibm.smarts.recommenders.core.utils.VisNLGUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.UnknownChartException;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGCodeElement;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.SmartsResult;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The visualization recommender built as S8 and S5 build it (RecommenderFactory on the service
 * config; no field recommender when the system has no knowledge discovery) on the chart resources
 * and the model that the build makes, called as VisRecommender calls it, on a module as S1 analyses
 * it: a category, a date and two measures.
 */
public class VisualizationRecommenderTest {

	/**
	 * English is used for both locales, so the natural-language labels and titles are compared as
	 * English text.
	 */
	private static final RequestContext CONTEXT = new RequestContext(Locale.ENGLISH, Locale.ENGLISH);
	private static IVisualizationRecommender recommender;
	private static SmartsModule module;

	@BeforeAll
	public static void build() throws Exception {
		// Given an empty Properties and a null second argument, the recommender receives no
		// configuration from the test itself.
		recommender = RecommenderFactory.createVisualizationRecommender(new Properties(), null);
		DatasetInfo sales = new DatasetInfo();
		sales.setId("sales");
		// Product_line has 5 distinct values and Order_date has 24. Revenue and Profit each get
		// four statistics, and Profit's minimum is negative.
		for (ColumnInfo column : Arrays.asList(column("Product_line", DataTypes.getStringType(20), 5),
				column("Order_date", DataTypes.getDateType(), 24),
				column("Revenue", DataTypes.getDoubleType(), 1200, 98000, 31000, 12000),
				column("Profit", DataTypes.getDoubleType(), -800, 21000, 6400, 4100))) {
			// Each column is wrapped in its own ItemType and added at the top level of the
			// dataset, with no folders.
			ItemType item = new ItemType();
			item.setColumn(column);
			sales.getItem().add(item);
		}
		// The module holds only this dataset and has no id set.
		module = new SmartsModule();
		module.getDatasets().add(sales);
	}

	/**
	 * A category column with its distinct count, or a measure with minimum, maximum, mean and
	 * standard deviation, summed by default.
	 */
	private static ColumnInfo column(String id, DataType type, double... statistics) {
		// The id serves both as id and as idForExpression, so bindings report bare ids such as
		// "Product_line".
		ColumnInfo column = new ColumnInfo();
		column.setId(id);
		column.setIdForExpression(id);
		// Underscores become spaces in the name, so "Product_line" becomes "Product line", which
		// is the form the natural-language labels show.
		column.setName(id.replace('_', ' '));
		column.setDataType(type);
		// The number of values chooses their meaning. One value is a distinct count; otherwise the
		// values are taken in order as min, max, mean and stddev. Two or three values fill only
		// the first types, and more than four throw IndexOutOfBoundsException.
		List<StatisticType> types = statistics.length == 1 ? Arrays.asList(StatisticType.DISTINCT_COUNT)
				: Arrays.asList(StatisticType.MIN_VALUE, StatisticType.MAX_VALUE, StatisticType.MEAN, StatisticType.STDDEV);
		for (int i = 0; i < statistics.length; i++) {
			Statistic statistic = new Statistic();
			statistic.setType(types.get(i));
			statistic.setValue(new DoubleValue(statistics[i]));
			column.getStatistics().add(statistic);
		}
		// Usage follows the data type rather than the statistics: numeric columns become FACT with
		// SUM as their default aggregation, and all others become ATTRIBUTE.
		if (type.isNumeric()) {
			column.setUsage(UsageType.FACT);
			column.setSemanticInfo(new SemanticInfo());
			column.getSemanticInfo().setDefaultAggregation(AggregationType.SUM);
		} else {
			column.setUsage(UsageType.ATTRIBUTE);
		}
		return column;
	}

	private static List<String> slots(List<Binding> bindings) {
		// Renders each binding as slot, "=", then the list's toString, for example
		// "CATEGORY=[Product_line]". List order is kept, so the assertions also check the order of
		// bindings.
		return bindings.stream().map(b -> b.getSlot() + "=" + b.getColumns()).collect(Collectors.toList());
	}

	private static List<IRecommendedVisualization> recommend(String... columns) {
		// Each column id goes into its own VisColumn. The numeric, null and collection arguments
		// are fixed at zeros, nulls and empty mutable collections for every call.
		SmartsResult result = new VisRecommenderSupport(recommender).generateRecommendations(CONTEXT, module,
				Arrays.stream(columns).map(c -> new VisColumn(Arrays.asList(c), null, null)).collect(Collectors.toList()),
				0, 0, null, null, new HashMap<>(), new ArrayList<>(), new ArrayList<>());
		// The status is checked before the recommendations are returned, so a failed request stops
		// the test here rather than surfacing as an empty list.
		assertEquals(SmartsStatus.OK, result.getSmartsStatus());
		return result.getRecommendations();
	}

	@Test
	public void recommendsChartsForColumns() {
		List<IRecommendedVisualization> charts = recommend("Product_line", "Revenue");
		// The model's charts for a few categories and a measure (Pie pays its medium preference),
		// then the list that takes any columns.
		assertEquals(Arrays.asList("Column", "Bar", "Pie", "List"),
				charts.stream().map(IRecommendedVisualization::getLabel).collect(Collectors.toList()));
		// Index 0 is the Column chart, as the assertion just above has fixed the order of labels.
		IRecommendedVisualization column = charts.get(0);
		assertTrue(column.getScore() >= 0.6, "score " + column.getScore());
		assertEquals(Arrays.asList("CATEGORY=[Product_line]", "VALUE=[Revenue]"), slots(column.getColumnBindings()));
		// Both strings use the column names with spaces, which come from the column helper's
		// underscore replacement.
		assertEquals("Revenue by Product line", column.getNaturalLanguageLabel());
		assertEquals("Column chart of Revenue by Product line", column.getNaturalLanguageTitle());

		// Over a date: the model's line, and the area chart of /external_charts.
		Map<String, IRecommendedVisualization> overDate = recommend("Order_date", "Revenue").stream()
				.collect(Collectors.toMap(IRecommendedVisualization::getLabel, Function.identity()));
		// toMap throws on a duplicate label, so the date request must also return each chart at
		// most once.
		assertTrue(overDate.containsKey("Line"), overDate.keySet().toString());
		assertEquals("Revenue by Order date", overDate.get("Area").getNaturalLanguageLabel());
	}

	@Test
	public void bindsColumnsToChosenChartAndItsCompatibleOne() throws Exception {
		// Column is the chosen chart, with no previous chart and no existing bindings; both
		// columns still have to be bound. The lists are mutable ArrayLists.
		List<IBindingResult> results = recommender.bind(null, module, Locale.ENGLISH, "Column", null, new ArrayList<>(),
				new ArrayList<>(Arrays.asList("Product_line", "Revenue")), new HashMap<>(), false, new ArrayList<>());

		// Bar is Column's compatible chart in ChartCompatibility.json.
		assertEquals(Arrays.asList("Column", "Bar"), results.subList(0, 2).stream().map(IBindingResult::getChart)
				.collect(Collectors.toList()));
		// The chosen chart's own result comes first, ahead of its compatible one.
		IBindingResult best = results.get(0);
		assertEquals(Arrays.asList("CATEGORY=[Product_line]", "VALUE=[Revenue]"), slots(best.getBinding()));
		// An empty list means both columns found a slot on Column.
		assertTrue(best.getUnbindableColumns().isEmpty());
		assertEquals("Revenue by Product line", best.getNaturalLanguageLabel());
	}

	@Test
	public void switchingChartKeepsBindingsOnlyWithinCompatibleSet() throws Exception {
		// Each bind call below gets its own ArrayList copy of these bindings.
		List<Binding> bound = Arrays.asList(new Binding(Arrays.asList("Product_line"), "CATEGORY"),
				new Binding(Arrays.asList("Revenue"), "VALUE"));

		// Column and Bar share a set in CompatibleChartsForBindingSets.json: the bindings carry over.
		List<IBindingResult> bar = recommender.bind(null, module, Locale.ENGLISH, "Bar", "Column", new ArrayList<>(bound),
				new ArrayList<>(), new HashMap<>(), false, new ArrayList<>());
		// Switching within a compatible set yields exactly one result, the target chart carrying
		// the old bindings.
		assertEquals(1, bar.size());
		assertEquals(Arrays.asList("CATEGORY=[Product_line]", "VALUE=[Revenue]"), slots(bar.get(0).getBinding()));

		// Scatter is in no set with Column: the columns are bound afresh, and the category finds no slot.
		List<IBindingResult> scatter = recommender.bind(null, module, Locale.ENGLISH, "Scatter", "Column",
				new ArrayList<>(bound), new ArrayList<>(), new HashMap<>(), false, new ArrayList<>());
		assertEquals("Scatter", scatter.get(0).getChart());
		// Revenue is bound somewhere on Scatter, while Product_line is reported back as
		// unbindable.
		assertEquals(Arrays.asList("Product_line"), scatter.get(0).getUnbindableColumns());
	}

	@Test
	public void learnsAChartThatBindsOneColumnToTwoSlots() throws Exception {
		// Revenue against itself: one feature on X and one on Y, not two measures on one slot.
		RecommendationModel model = new RecommendationModel();
		// like records into the given model the chart together with the selected columns and both
		// bindings, Revenue on X and Revenue on Y.
		recommender.like(model, module, Arrays.asList("Revenue"), "Scatter", Arrays.asList(
				new Binding(Arrays.asList("Revenue"), "X"), new Binding(Arrays.asList("Revenue"), "Y")));
		// Exactly one chart is learned, and it is the Scatter chart.
		assertEquals(Arrays.asList("Scatter"), model.getCharts().stream().map(Chart::getName).collect(Collectors.toList()));
	}

	@Test
	public void unknownChartTypeAndNoColumns() throws Exception {
		// An unknown chart name surfaces as a BindingException whose cause is the
		// UnknownChartException.
		BindingException unknown = assertThrows(BindingException.class, () -> recommender.bind(null, module,
				Locale.ENGLISH, "Sunburst", null, new ArrayList<>(), new ArrayList<>(Arrays.asList("Revenue")),
				new HashMap<>(), false, new ArrayList<>()));
		assertInstanceOf(UnknownChartException.class, unknown.getCause());

		// An empty column list gives an empty list rather than an exception.
		assertEquals(Collections.emptyList(), recommender.recommend(null, module, Locale.ENGLISH, new ArrayList<>(), null));
	}

	@Test
	public void nlgTemplatesParse() throws Exception {
		// Four lists of phrases serve as the realiser's arguments for every template. The results
		// are discarded, so only whether a template realises without throwing is checked.
		List<Object> args = Arrays.asList(Arrays.asList("Revenue", "Profit"), Arrays.asList("Product line"),
				Arrays.asList("Order date"), Arrays.asList("Region"));
		// Every key of the English bundle is tried, so adding a phrase to that bundle also adds it
		// to this test.
		ResourceBundle phrases = ResourceBundle.getBundle("strings.nlgRecommender", Locale.ENGLISH);
		for (String key : phrases.keySet()) {
			SmartsNLGFactory.createRealiser().realise(phrases.getString(key), args);
		}
		// Both the label text and the title text of each loaded pattern go through a fresh
		// realiser.
		for (ChartNLGCodeElement pattern : VisNLGUtils.loadNLGCode().getPatterns()) {
			SmartsNLGFactory.createRealiser().realise(pattern.getLabel().getText(), args);
			SmartsNLGFactory.createRealiser().realise(pattern.getTitle().getText(), args);
		}
	}
}
