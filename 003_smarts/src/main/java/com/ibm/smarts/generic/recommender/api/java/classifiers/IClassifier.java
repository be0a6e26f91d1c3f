package com.ibm.smarts.generic.recommender.api.java.classifiers;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A classifier that learns labels from a training set and then gives the likely labels of a
 * feature vector. It is serializable, so a trained classifier can be stored as a model (see
 * {@link Classifiers#serliazeClassifier(IClassifier)}).
 */
public interface IClassifier extends Serializable {

	/**
	 * Trains the classifier, replacing what it learnt before.
	 *
	 * @param data
	 *            the training set; each row holds a label and the feature values
	 * @param format
	 *            the format of the training set
	 * @param spec
	 *            the descriptor of the training set, naming its labels
	 */
	void train(InputStream data, SupportedFileFormats format, InputStream spec)
			throws ClassifierException, DatasetException, DatasetFeatureDescriptorException;

	/**
	 * Gives the labels of a feature vector with their probabilities, most likely first.
	 *
	 * @param featureVector
	 *            one value per feature column of the training set, in its order
	 * @param max
	 *            the largest number of labels to return
	 */
	List<LabelProbability> getProbabilityDistribution(List<String> featureVector, int max)
			throws GenericTransformerException, ClassifierException;
}
