package com.ibm.smarts.semanticsearch.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SemanticHelper {

	private SemanticHelper() { }

	/*
	 * compute permutations of passed in data matrix
	 * (one element from each row, in row order)
	 * matrix is:
	 *   
	 *   [A1 A2 A3]
	 *   [B1 B2 B3]
	 *   [C1 C2 C3]
	 *   
	 *   returns:
	 *   
	 *   [A1 B1 C1]
	 *   [A1 B1 C2]
	 *   [A1 B1 C3]
	 *   [A1 B2 C1]
	 *   [A1 B2 C2]
	 *   [A1 B2 C3]
	 *   ...
	 */
	public static <T> List<List<T>> computePermutations(List<List<T>> matrix) {

		// A null or empty matrix gives an immutable empty list rather than a single empty
		// combination.
		if (null == matrix || matrix.isEmpty()) {
			return Collections.emptyList();
		}

		List<List<T>> out = new LinkedList<>();

		computePermutations(matrix, out, 0, new LinkedList<>());

		return out;
	}

	private static <T> void computePermutations (List<List<T>> matrix, List<List<T>> out, int pt, List<T> current) {

		// Every row has been used, so current holds one element per row. Any empty row makes its
		// branch produce nothing, so the whole result is empty.
		if (pt == matrix.size()) {
			out.add(current);
			return;
		}

		for (T t: matrix.get(pt)) {
			// Each branch copies the prefix, so the lists added to out never share state.
			List<T> copy = new LinkedList<>(current);
			copy.add(t);

			computePermutations(matrix, out, pt+1, copy);
		}
	}

}
