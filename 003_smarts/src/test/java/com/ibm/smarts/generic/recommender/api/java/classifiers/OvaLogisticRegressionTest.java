/*
 * Round-trips a trained classifier through the same byte path it takes in use, then classifies a
 * new row. The row is built from the same five-field groups as the training data. Only the
 * deserialised classifier is queried, so the assertions test the model as stored and not the
 * trained instance.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The native one-vs-all logistic regression, trained and stored gzip-serialised as ModelGenerator
 * does it (training set and label map as TrainingSetGenerator writes them) and read back as
 * VisualizationRecommender does, classifies a feature vector that is not in the training set.
 */
public class OvaLogisticRegressionTest {

	/**
	 * Each constant is one five-field group in header order CATEGORY, DATE, LOCATION, NUMERIC,
	 * CONCEPT; NONE marks a role with no column.
	 */
	private static final String NONE = "NONE,NONE,NONE,NONE,NONE";
	private static final String MEASURE = "NONE,NONE,NONE,NUMERIC,NONE";
	private static final String CATEGORY_FEW = "FEW,NONE,NONE,NONE,NONE";
	private static final String CATEGORY_MODERATE = "MODERATE,NONE,NONE,NONE,NONE";

	/**
	 * Each row is a CHART label and then 20 features (groups X, Y, SERIES, SIZE); labels 1 and 2
	 * have three rows and labels 3 and 4 have two. The trailing newline ends the last row.
	 */
	private static final String TRAINING_SET = String.join("\n",
			"CHART,X_CATEGORY,X_DATE,X_LOCATION,X_NUMERIC,X_CONCEPT,Y_CATEGORY,Y_DATE,Y_LOCATION,Y_NUMERIC,Y_CONCEPT,"
					+ "SERIES_CATEGORY,SERIES_DATE,SERIES_LOCATION,SERIES_NUMERIC,SERIES_CONCEPT,SIZE_CATEGORY,SIZE_DATE,"
					+ "SIZE_LOCATION,SIZE_NUMERIC,SIZE_CONCEPT",
			"1," + CATEGORY_FEW + "," + MEASURE + "," + NONE + "," + NONE,
			"1," + CATEGORY_MODERATE + "," + MEASURE + "," + NONE + "," + NONE,
			"1," + CATEGORY_FEW + "," + MEASURE + "," + CATEGORY_FEW + "," + NONE,
			"2,NONE,MANY,NONE,NONE,NONE," + MEASURE + "," + NONE + "," + NONE,
			"2,NONE,MODERATE,NONE,NONE,NONE," + MEASURE + "," + NONE + "," + NONE,
			"2,NONE,MANY,NONE,NONE,NONE," + MEASURE + "," + CATEGORY_FEW + "," + NONE,
			"3,NONE,NONE,MODERATE,NONE,NONE," + MEASURE + "," + NONE + "," + NONE,
			"3,NONE,NONE,MANY,NONE,NONE," + MEASURE + "," + CATEGORY_FEW + "," + NONE,
			"4," + MEASURE + "," + MEASURE + "," + NONE + "," + NONE,
			"4," + MEASURE + "," + MEASURE + "," + NONE + "," + MEASURE) + "\n";

	/**
	 * Keys are the CHART labels of the training rows; label 1 maps to two charts, but the test
	 * checks only labels.
	 */
	private static final String LABEL_MAP = "{\"labelChartsMap\":{\"1\":[\"column\",\"bar\"],\"2\":[\"line\"],"
			+ "\"3\":[\"map\"],\"4\":[\"scatter\"]}}";

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void trainedModelClassifiesUnseenVector() throws Exception {
		Classifiers classifiers = new Classifiers("native");
		IClassifier trained = classifiers.getClassifier("OVA_LOGISTIC_REGRESSION");
		trained.train(stream(TRAINING_SET), SupportedFileFormats.CSV, stream(LABEL_MAP));
		ByteArrayOutputStream model = new ByteArrayOutputStream();
		// The gzip stream must be closed before model.toByteArray() is read, since closing writes
		// the gzip trailer that GZIPInputStream needs.
		try (GZIPOutputStream gzip = new GZIPOutputStream(model)) {
			gzip.write(classifiers.serliazeClassifier(trained));
		}
		IClassifier classifier;
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(model.toByteArray()))) {
			classifier = classifiers.deserliazeClassifier(in.readAllBytes());
		}

		// A moderate category on X with a series: no training row has both.
		List<String> unseen = Arrays.asList(
				String.join(",", CATEGORY_MODERATE, MEASURE, CATEGORY_FEW, NONE).split(","));
		// The 3 limits the result; the assertions expect exactly three entries in non-increasing
		// probability order.
		List<LabelProbability> labels = classifier.getProbabilityDistribution(unseen, 3);

		assertEquals(3, labels.size());
		// Label 1 is expected because only its rows have a category on X, as the unseen row does;
		// labels 2, 3 and 4 put a date, a location or a measure there.
		assertEquals("1", labels.get(0).getLabel());
		assertTrue(labels.get(0).getProbability() > 0.5, "probability " + labels.get(0).getProbability());
		assertTrue(labels.get(0).getProbability() >= labels.get(1).getProbability()
				&& labels.get(1).getProbability() >= labels.get(2).getProbability());
	}
}
