/*
 * Runs TrainingSetGenerator once before any test, writing a CSV training set and a JSON label
 * mapping into a JUnit temporary directory. It then loads that mapping into a static
 * LabelChartsMapper that every test uses to turn a label into a set of chart names. One test
 * splits each CSV row into its label (before the first comma) and its feature vector (the rest),
 * and checks which charts each vector maps to. Another test trains a model from the same two files
 * with ModelGenerator, reads it back through gzip, and asks for the best label of a vector. A
 * third builds chart descriptors directly and inspects the axes that ModelChartDescriptor derives.
 */
package com.ibm.smarts.recommenders.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.generic.recommender.api.java.classifiers.Classifiers;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;
import com.ibm.smarts.generic.recommender.api.java.classifiers.LabelProbability;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.LabelChartsMapper;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.modeling.Axis;
import com.ibm.smarts.visualization.recommender.internal.modeling.AxisType;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelChartDescriptor;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two model tools run on their command-line arguments as the build runs them:
 * TrainingSetGenerator on two chart specs (a column chart of a few categories or dates, a line
 * chart of dates), then ModelGenerator on what it wrote.
 */
public class ModelToolsTest {

	/**
	 * Vectors are written exactly as the CSV holds them after the label: a first group of five
	 * fields, then MEASURE's five, then EMPTY_AXES's ten, twenty fields in all.
	 */
	private static final String MEASURE = "NONE,NONE,NONE,NUMERIC,NONE";
	private static final String EMPTY_AXES = "NONE,NONE,NONE,NONE,NONE,NONE,NONE,NONE,NONE,NONE";
	/**
	 * The three vectors differ only in their first group: FEW in the first field, FEW in the
	 * second, or MANY in the second. They are compared as whole strings with the CSV text, so
	 * field order and spelling must match the generator's output.
	 */
	private static final String CATEGORY_FEW = "FEW,NONE,NONE,NONE,NONE," + MEASURE + "," + EMPTY_AXES;
	private static final String DATE_FEW = "NONE,FEW,NONE,NONE,NONE," + MEASURE + "," + EMPTY_AXES;
	private static final String DATE_MANY = "NONE,MANY,NONE,NONE,NONE," + MEASURE + "," + EMPTY_AXES;

	/**
	 * A static TempDir is created before the BeforeAll method runs and is shared by every test in
	 * the class, so the files written there stay readable by all of them.
	 */
	@TempDir
	static Path dir;
	private static Path trainingSet;
	private static LabelChartsMapper labels;

	@BeforeAll
	public static void generateTrainingSet() throws Exception {
		trainingSet = dir.resolve("trainingSet.csv");
		Path labelMap = dir.resolve("labelMappings.json");
		// Argument positions matter here: the spec resource comes first, the two output paths come
		// last, and the middle two are left empty.
		TrainingSetGenerator.main(new String[] { "/two_charts", "", "", trainingSet.toString(), labelMap.toString() });
		try (InputStream in = Files.newInputStream(labelMap)) {
			// The mapping is parsed only after the generator has returned, because main writes the
			// file that is read here.
			labels = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(in), LabelChartsMapper.class);
		}
	}

	/**
	 * Builds a set so that the expected charts compare with mapLabel's result regardless of order.
	 */
	private static Set<String> charts(String... names) {
		return new HashSet<>(Arrays.asList(names));
	}

	@Test
	public void trainingSetGivesEachFeatureVectorOneLabelOfItsCharts() throws Exception {
		List<String> rows = Files.readAllLines(trainingSet);
		// Row 0 must be the generator's own header; the data rows start at index 1.
		assertEquals(TrainingSetGenerator.HEADER, rows.get(0));
		// One label per vector (a second one would fail toMap); overlapping specs share a label.
		Map<String, Set<String>> chartsOfVector = rows.subList(1, rows.size()).stream().collect(Collectors.toMap(
				row -> row.substring(row.indexOf(',') + 1), row -> labels.mapLabel(row.substring(0, row.indexOf(',')))));
		// A vector that never appears in the CSV gives null from get, which fails against the
		// expected set. DATE_FEW maps to both charts because the line chart and the column chart
		// both cover a few dates.
		assertEquals(charts("Column"), chartsOfVector.get(CATEGORY_FEW));
		assertEquals(charts("Column", "Line"), chartsOfVector.get(DATE_FEW));
		assertEquals(charts("Line"), chartsOfVector.get(DATE_MANY));
	}

	/**
	 * Each element name becomes a ChartElement with every other constructor argument null, and the
	 * descriptor's other arguments are null as well.
	 */
	private static ChartDescriptor chart(String name, String... elements) {
		return new ChartDescriptor(name, null, null, Arrays.stream(elements)
				.map(e -> new ChartElement(e, null, null, null, null, null)).collect(Collectors.toList()),
				null, null, null, null, null, null);
	}

	@Test
	public void measureOnTheCategoryAxisOfItsConceptKeepsIt() throws Exception {
		// Three measures: the planned one spills onto X, which its concept then keeps.
		ModelChartDescriptor.getModelChartDescriptor(chart("Bullet", "VALUE", "SIZE", "PLANNED"));
		// The Bullet descriptor is built first and its result is dropped. The assertions are made
		// only on Target's axes, which are read by list index.
		List<Axis> axes = ModelChartDescriptor.getModelChartDescriptor(chart("Target", "PLANNED", "CATEGORY")).getAxes();
		// Each AxisType's getPosition gives the index of that axis in the list returned by
		// getAxes.
		assertEquals(Collections.singleton(StdChartConcepts.PLANNED.getId()), axes.get(AxisType.X.getPosition()).getConcepts());
		assertEquals(Collections.singleton(BasicType.CATEGORY), axes.get(AxisType.SERIES.getPosition()).getTypes());
	}

	@Test
	public void modelRanksTheChartOfABinding() throws Exception {
		Path model = dir.resolve("ml_model");
		// The arguments are the training set, the label mapping, the output path, the "native"
		// string and the algorithm name, in that order.
		ModelGenerator.main(new String[] { trainingSet.toString(), dir.resolve("labelMappings.json").toString(),
				model.toString(), "native", "OVA_LOGISTIC_REGRESSION" });

		IClassifier classifier;
		try (InputStream in = new GZIPInputStream(Files.newInputStream(model))) {
			// The model file is gzip-compressed, and its bytes are read back by a Classifiers
			// built with the same "native" string that ModelGenerator was given.
			classifier = new Classifiers("native").deserliazeClassifier(in.readAllBytes());
		}
		// The vector is split into its twenty fields. With 1 as the second argument, get(0) takes
		// the first entry of the returned distribution.
		LabelProbability best = classifier.getProbabilityDistribution(Arrays.asList(DATE_MANY.split(",")), 1).get(0);
		// The first test shows that DATE_MANY's only training label maps to Line alone, so the top
		// prediction must map to exactly that set.
		assertEquals(Collections.singleton("Line"), labels.mapLabel(best.getLabel()));
		// Over the recommender's default minRequiredScore.
		assertTrue(best.getProbability() >= 0.6, "probability " + best.getProbability());
	}
}
