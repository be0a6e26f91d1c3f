package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Formats a training set can be given in.
 */
public enum SupportedFileFormats {
	/**
	 * Comma-separated values with a header row; the first column holds the label.
	 */
	CSV
}
