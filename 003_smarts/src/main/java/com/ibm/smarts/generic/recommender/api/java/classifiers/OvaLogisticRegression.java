package com.ibm.smarts.generic.recommender.api.java.classifiers;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.CsvTrainingSet;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.OneHotEncoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * One-vs-all logistic regression over one-hot encoded categorical features: one binary logistic
 * regression per label (that label against all others), trained by stochastic gradient descent
 * from zero weights, for a fixed number of passes over the rows in an order drawn from a fixed
 * seed, so the same training set always gives the same model. The probabilities of the labels
 * are the binary ones normalised to sum to 1.
 */
class OvaLogisticRegression implements IClassifier {
	private static final long serialVersionUID = 1L;

	static final String NAME = "OVA_LOGISTIC_REGRESSION"; //$NON-NLS-1$

	private static final int EPOCHS = 1000;
	private static final long SEED = 42;

	private String[] labels;
	private OneHotEncoder encoder;
	/**
	 * One row per label: a weight per one-hot input, then the bias.
	 */
	private double[][] weights;

	@Override
	public void train(InputStream data, SupportedFileFormats format, InputStream spec)
			throws ClassifierException, DatasetException, DatasetFeatureDescriptorException {
		CsvTrainingSet set = new CsvTrainingSet(data, spec);
		OneHotEncoder newEncoder = new OneHotEncoder();
		int[][] rows = newEncoder.fit(set.getRows());
		List<String> distinct = set.getLabels().stream().distinct().collect(Collectors.toList());
		// Labels are numbered by their first appearance in the rows.
		int[] rowLabels = set.getLabels().stream().mapToInt(distinct::indexOf).toArray();

		// Inputs are numbered 0 to size-1, so index size is free for the bias, the last weight of
		// each row.
		int bias = newEncoder.size();
		// Each row has one active input per column plus the bias, so one step moves a score by
		// at most the error.
		double rate = 1.0 / (rows[0].length + 1);
		// With 3 feature columns the rate is 1/4; with 7 distinct values, each label's weight row
		// has 8 entries.
		double[][] newWeights = new double[distinct.size()][bias + 1];
		Random random = new Random(SEED);
		int[] order = IntStream.range(0, rows.length).toArray();
		for (int epoch = 0; epoch < EPOCHS; epoch++) {
			// Fisher-Yates shuffle of the previous order; one seeded Random across all epochs
			// makes training repeatable.
			for (int i = order.length - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = order[i];
				order[i] = order[j];
				order[j] = swap;
			}
			for (int r : order) {
				for (int label = 0; label < newWeights.length; label++) {
					double[] w = newWeights[label];
					// Log loss gradient for this label's binary model: predicted probability minus
					// 1 for the row's own label, minus 0 for the others.
					double step = rate * (sigmoid(score(w, rows[r])) - (rowLabels[r] == label ? 1 : 0));
					for (int input : rows[r]) {
						w[input] -= step;
					}
					w[bias] -= step;
				}
			}
		}
		// The fields are set only after training ends, so a failure while reading leaves any
		// earlier model in place.
		this.labels = distinct.toArray(new String[0]);
		this.encoder = newEncoder;
		this.weights = newWeights;
	}

	@Override
	public List<LabelProbability> getProbabilityDistribution(List<String> featureVector, int max)
			throws GenericTransformerException, ClassifierException {
		if (weights == null) {
			throw new ClassifierException("The classifier is not trained"); //$NON-NLS-1$
		}
		// Unseen values encode as -1 and add nothing to the score; a vector with the wrong number
		// of values fails here.
		int[] row = encoder.transform(featureVector);
		double[] binary = new double[labels.length];
		double total = 0;
		for (int label = 0; label < labels.length; label++) {
			binary[label] = sigmoid(score(weights[label], row));
			total += binary[label];
		}
		List<LabelProbability> result = new ArrayList<>();
		for (int label = 0; label < labels.length; label++) {
			// Normalises so the probabilities sum to 1, e.g. binary values 0.8, 0.2 and 0.2 give
			// 0.67, 0.17 and 0.17.
			result.add(new LabelProbability(labels[label], binary[label] / total));
		}
		// The sort is stable, so ties keep label order; a max of 0 gives an empty list, and a
		// negative max makes limit throw IllegalArgumentException.
		return result.stream().sorted(Comparator.comparingDouble(LabelProbability::getProbability).reversed())
				.limit(max).collect(Collectors.toList());
	}

	/**
	 * The bias plus the weights of the active inputs; -1 marks a value unseen in training.
	 */
	private static double score(double[] w, int[] row) {
		double z = w[w.length - 1];
		for (int input : row) {
			if (input >= 0) {
				z += w[input];
			}
		}
		return z;
	}

	private static double sigmoid(double z) {
		return 1 / (1 + Math.exp(-z));
	}
}
