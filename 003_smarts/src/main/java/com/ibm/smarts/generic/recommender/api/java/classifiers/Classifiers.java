package com.ibm.smarts.generic.recommender.api.java.classifiers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Makes the classifiers of one implementation, and turns them into bytes and back. The only
 * implementation is "native", whose only classifier is "OVA_LOGISTIC_REGRESSION".
 */
public class Classifiers {

	private static final String NATIVE = "native"; //$NON-NLS-1$

	/**
	 * @throws IllegalArgumentException
	 *             if the implementation is unknown
	 */
	public Classifiers(String implementationName) {
		// Comparing with the constant first makes a null name fail with IllegalArgumentException
		// rather than NullPointerException.
		if (!NATIVE.equals(implementationName)) {
			throw new IllegalArgumentException("Unknown classifiers implementation: " + implementationName); //$NON-NLS-1$
		}
	}

	/**
	 * Returns a new, untrained classifier of the given type.
	 *
	 * @throws IllegalArgumentException
	 *             if the type is unknown
	 */
	public IClassifier getClassifier(String type) {
		// A null type also ends in IllegalArgumentException.
		if (OvaLogisticRegression.NAME.equals(type)) {
			return new OvaLogisticRegression();
		}
		throw new IllegalArgumentException("Unknown classifier type: " + type); //$NON-NLS-1$
	}

	/**
	 * Serializes a classifier with Java serialization.
	 */
	public byte[] serliazeClassifier(IClassifier classifier) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes it, so toByteArray is read only after the try block.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(classifier);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads back a classifier written by {@link #serliazeClassifier(IClassifier)}.
	 */
	public IClassifier deserliazeClassifier(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// Throws ClassCastException when the bytes hold an object that is not an IClassifier.
			return (IClassifier) in.readObject();
		}
	}
}
