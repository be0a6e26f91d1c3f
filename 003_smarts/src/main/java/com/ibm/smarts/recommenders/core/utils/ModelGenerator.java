/*
 * Trains a classifier on a CSV training set and its spec file, then writes the serialized
 * classifier as a gzip-compressed model file. main checks its five arguments and the two input
 * files, recreates the model file, and builds the classifier from the framework and classifier
 * names. It then opens the streams and hands them to generate, which trains, logs the training
 * time and writes the serialized bytes.
 */
package com.ibm.smarts.recommenders.core.utils;

import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.Classifiers;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetFeatureDescriptorException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;
import com.ibm.smarts.generic.recommender.api.java.classifiers.SupportedFileFormats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelGenerator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelGenerator.class);

	private static final String TRAININGSET_NOTFOUND_ERR = "trainingset file not found";
	private static final String TRAININGSET_SPEC_NOTFOUND_ERR = "trainingsetSpec file not found";
	private static final String MODEL_FILE_NOTFOUND_ERR = "model file cannot be created";
	private static final String INVALID_NUM_PARAMETERS_ERR = "Invalid number of parameters";

	/**
	 * generate recommender model from classifier and trainingset to model.
	 * 
	 */
	public static void generate(OutputStream model, Classifiers classifiersFactory, IClassifier classifier,
			InputStream trainingsetStream, InputStream trainingsetSpecStream) {
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		byte[] bytes;
		try {
			// A training failure is logged and rethrown, so no model is serialized or written.
			classifier.train(trainingsetStream, SupportedFileFormats.CSV, trainingsetSpecStream);
		} catch (ClassifierException | DatasetException | DatasetFeatureDescriptorException e) {
			LOGGER.error("Failed to train classifier {}", e);
			throw new IllegalStateException("Failed to train classifier", e);
		}
		endTime = System.currentTimeMillis();
		LOGGER.info("VisualizationRecommender - training classifier - end {} ms", endTime - startTime);
		try {
			bytes = classifiersFactory.serliazeClassifier(classifier);
			model.write(bytes);
		} catch (IOException e) {
			LOGGER.error("Failed to write recommender trained model {}", e);
		}
	}

	/**
	 * main: (args) -> args = trainingset trainingset schema model framework
	 * classifier.
	 * 
	 */
	public static void main(String[] params) {
		if (params.length < 5) {
			LOGGER.error(INVALID_NUM_PARAMETERS_ERR);
			return;
		}

		File trainingset = new File(params[0]);
		if (!trainingset.exists()) {
			LOGGER.error(TRAININGSET_NOTFOUND_ERR);
			return;
		}

		File trainingsetSpec = new File(params[1]);
		if (!trainingsetSpec.exists()) {
			LOGGER.error(TRAININGSET_SPEC_NOTFOUND_ERR);
			return;
		}

		File model = new File(params[2]);
		try {
			// Deleting first makes createNewFile return true in the normal case; false means the
			// file appeared again before it could be created.
			if (model.exists()) { // delete existing if need
				Files.delete(model.toPath());
			}

			if (!model.createNewFile()) {
				LOGGER.error(MODEL_FILE_NOTFOUND_ERR);
				return;
			}
			Classifiers classifiersFactory = new Classifiers(params[3]);
			IClassifier classifier = classifiersFactory.getClassifier(params[4]);

			// Resources close in reverse order, so the model stream closes first, flushing its
			// buffer and letting GZIPOutputStream write its trailer, without which the file is not
			// a complete gzip archive.
			try (BufferedInputStream trainingStream = new BufferedInputStream(new FileInputStream(trainingset));
					BufferedInputStream trainingSpecStream = new BufferedInputStream(
							new FileInputStream(trainingsetSpec));
					BufferedOutputStream modelStream = new BufferedOutputStream(
							new GZIPOutputStream(new FileOutputStream(model))) // the model is written gzip-compressed
			) {

				generate(modelStream, classifiersFactory, classifier, trainingStream, trainingSpecStream);
			}

		} catch (IOException e) {
			LOGGER.error(e.toString());
		}

	}
}
