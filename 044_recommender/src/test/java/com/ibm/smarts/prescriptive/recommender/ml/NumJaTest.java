package com.ibm.smarts.prescriptive.recommender.ml;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The matrix arithmetic NnRegressor and Adam rest on: data is [features][samples], so the
 * products are checked with non-square shapes, where a swapped index would fail.
 */
public class NumJaTest {

	/**
	 * Expected values are exact or come from the same Math call, so only rounding needs tolerance.
	 */
	private static final double DELTA = 1e-12;

	private static void assertMatrix(double[][] expected, double[][] actual) {
		// Checking lengths first catches extra or missing rows that the per-row loop alone would
		// not see.
		assertEquals(expected.length, actual.length, "rows");
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], actual[i], DELTA, "row " + i);
	}

	@Test
	public void matrixProducts() {
		// w [2][3] · x [3][2] + b [2][1], b added to every column
		double[][] w = { { 1, 0, 2 }, { 0, 1, -1 } };
		double[][] x = { { 1, 2 }, { 3, 4 }, { 5, 6 } };
		// Worked: row 0 is 1·1 + 2·5 + 1 = 12 and 1·2 + 2·6 + 1 = 15; row 1 is 3 - 5 - 1 = -3 in
		// both columns.
		double[][] b = { { 1 }, { -1 } };
		// a [1][3] · bᵀ with b [2][3] gives [1][2]; aᵀ with a [1][2] times [1][3] gives [2][3]
		assertAll(
				() -> assertMatrix(new double[][] { { 12, 15 }, { -3, -3 } }, NumJa.addDot(w, x, b)),
				() -> assertMatrix(new double[][] { { 4, 2 } },
						NumJa.dotT(new double[][] { { 1, 2, 3 } }, new double[][] { { 1, 0, 1 }, { 0, 1, 0 } })),
				() -> assertMatrix(new double[][] { { 2, -2, 4 }, { 3, -3, 6 } },
						NumJa.tDot(new double[][] { { 2, 3 } }, new double[][] { { 1, -1, 2 } })));
	}

	@Test
	public void elementWise() {
		double[][] a = { { 1, 2, 3 }, { 4, 0, -1 } };
		double[][] c = { { 2, 2, 2 }, { 1, 4, 2 } };
		assertAll(
				() -> assertMatrix(new double[][] { { 2, 4, 6 }, { 4, 0, -2 } }, NumJa.multiply(a, c)),
				() -> assertMatrix(new double[][] { { 0.5, 1, 1.5 }, { 2, 0, -0.5 } }, NumJa.multiply(0.5, a)),
				() -> assertMatrix(new double[][] { { 3, 4, 5 }, { 5, 4, 1 } }, NumJa.add(a, c)),
				() -> assertMatrix(new double[][] { { 1.5, 2.5, 3.5 }, { 4.5, 0.5, -0.5 } }, NumJa.add(a, 0.5)),
				() -> assertMatrix(new double[][] { { -1, 0, 1 }, { 3, -4, -3 } }, NumJa.subtract(a, c)),
				// 1 - a², the tanh derivative as NnRegressor forms it
				() -> assertMatrix(new double[][] { { 0, -3, -8 }, { -15, 1, 0 } },
						NumJa.subtract(1, NumJa.power(a, 2))),
				() -> assertMatrix(new double[][] { { 0.5, 1, 1.5 }, { 4, 0, -0.5 } }, NumJa.divide(a, c)),
				() -> assertMatrix(new double[][] { { 0.25, 0.5, 0.75 }, { 1, 0, -0.25 } }, NumJa.divide(a, 4)),
				() -> assertMatrix(new double[][] { { 3, 0 } }, NumJa.sqrt(new double[][] { { 9, 0 } })),
				() -> assertMatrix(new double[][] { { 0, Math.tanh(1) } }, NumJa.tanh(new double[][] { { 0, 1 } })));
	}

	@Test
	public void reductionsAndInitialWeights() {
		// The same seed 17 is drawn again below, and equal matrices show that the seed alone fixes
		// the weights.
		double[][] first = NumJa.simiRandom(3, 2, 17);
		// mae: |1 - 2| + |2 - 0| = 3, divided by n = 2, gives 1.5.
		assertAll(
				// row sums over the samples divided by their number: [2][3] gives [2][1]
				() -> assertMatrix(new double[][] { { 2 }, { 5 } },
						NumJa.sumDivide(new double[][] { { 1, 2, 3 }, { 4, 5, 6 } }, 3)),
				() -> assertEquals(1.5, NumJa.mae(2, new double[][] { { 1, 2 } }, new double[][] { { 2, 0 } }), DELTA),
				() -> assertEquals(2, first[0].length),
				() -> assertMatrix(first, NumJa.simiRandom(3, 2, 17)));
	}
}
