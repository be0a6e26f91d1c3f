package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns rows of categorical values into one-hot inputs: each distinct value of each column seen
 * in training gets its own input index, and a row becomes the indices of its values.
 */
public class OneHotEncoder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Map<String, Integer>> columns = new ArrayList<>();
	private int size;

	/**
	 * Learns the values of the training rows, which all have the same length, and returns them
	 * encoded.
	 */
	public int[][] fit(List<List<String>> rows) {
		// Refitting starts from scratch, so indices from an earlier fit are dropped.
		columns.clear();
		size = 0;
		// The column count comes from the first row, so rows must not be empty.
		for (int c = 0; c < rows.get(0).size(); c++) {
			columns.add(new HashMap<>());
		}
		int[][] encoded = new int[rows.size()][];
		for (int r = 0; r < rows.size(); r++) {
			List<String> row = rows.get(r);
			encoded[r] = new int[row.size()];
			for (int c = 0; c < row.size(); c++) {
				// Indices run across all columns in first-seen order, e.g. rows [a,x] and [b,x]
				// give [0,1] and [2,1], and size 3.
				encoded[r][c] = columns.get(c).computeIfAbsent(row.get(c), v -> size++);
			}
		}
		return encoded;
	}

	/**
	 * Encodes a row; a value not seen in training has no input and gets -1.
	 *
	 * @throws GenericTransformerException
	 *             if the row does not have one value per training column
	 */
	public int[] transform(List<String> row) throws GenericTransformerException {
		if (row.size() != columns.size()) {
			throw new GenericTransformerException(
					"Expected " + columns.size() + " feature values, got " + row.size()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int[] encoded = new int[row.size()];
		for (int c = 0; c < row.size(); c++) {
			// The score skips -1, so an unseen value adds nothing.
			encoded[c] = columns.get(c).getOrDefault(row.get(c), -1);
		}
		return encoded;
	}

	/**
	 * The number of inputs, one per distinct value of each column.
	 */
	public int size() {
		return size;
	}
}
