package com.ibm.smarts.combinations.generator.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * All combinations of k items out of a list, without repetition, in lexicographic order of the
 * item positions: for [a, b, c] and k = 2 it gives [a, b], [a, c], [b, c]. Each call to iterator()
 * starts afresh, and combinations are produced one at a time, never all held in memory.
 */
public class CombinationIterable<T> implements Iterable<List<T>> {

	private final List<T> items;
	private final int k;

	/**
	 * @param items the items to combine
	 * @param k the size of each combination, between 0 and items.size()
	 */
	public CombinationIterable(List<T> items, int k) {
		this.items = items;
		this.k = k;
	}

	@Override
	public Iterator<List<T>> iterator() {
		return new Iterator<List<T>>() {
			// positions of the next combination, or null when all have been returned
			private int[] positions = initialPositions();

			private int[] initialPositions() {
				// An out-of-range k gives no combinations. k = 0 gives exactly one empty
				// combination.
				if (k < 0 || k > items.size())
					return null;
				int[] p = new int[k];
				for (int i = 0; i < k; i++)
					p[i] = i;
				return p;
			}

			@Override
			public boolean hasNext() {
				return positions != null;
			}

			@Override
			public List<T> next() {
				if (positions == null)
					throw new NoSuchElementException();
				// A new list each call, so callers may keep or change it.
				List<T> combination = new ArrayList<>(k);
				for (int p : positions)
					combination.add(items.get(p));
				// Advancing before returning lets hasNext answer without further work.
				advance();
				return combination;
			}

			// Moves to the next combination: the rightmost position that can still grow is
			// incremented and the positions after it restart right behind it.
			private void advance() {
				int n = items.size();
				int i = k - 1;
				// Position i is at its largest when it equals n - k + i. For n = 3 and k = 2, [0,
				// 2] moves to [1, 2], and [1, 2] is the last.
				while (i >= 0 && positions[i] == n - k + i)
					i--;
				if (i < 0) {
					positions = null;
					return;
				}
				positions[i]++;
				for (int j = i + 1; j < k; j++)
					positions[j] = positions[j - 1] + 1;
			}
		};
	}
}
