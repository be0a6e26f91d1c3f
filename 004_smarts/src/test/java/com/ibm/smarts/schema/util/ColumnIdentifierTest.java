/*
 * Builds schema beans with only ids set and checks that identity follows dataset id and column id
 * alone. The checks cover a HashMap lookup, a HashSet lookup and a null idForExpression.
 */
package com.ibm.smarts.schema.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ColumnIdentifier as a map and set key: an identifier rebuilt from ids (as the content
 * recommender does) must find the entries stored under the identifier of the indexed column.
 */
public class ColumnIdentifierTest {

	/**
	 * Only id and idForExpression are set, the two column fields the identifier constructor reads.
	 */
	private static ColumnInfo column(String id, String idForExpression) {
		ColumnInfo column = new ColumnInfo();
		column.setId(id);
		column.setIdForExpression(idForExpression);
		return column;
	}

	private static DatasetInfo dataset(String id) {
		DatasetInfo dataset = new DatasetInfo();
		dataset.setId(id);
		return dataset;
	}

	@Test
	public void identifierRebuiltFromIdsFindsIndexedColumn() {
		ColumnInfo revenue = column("revenue", "[sales].[revenue]");
		ColumnIdentifier indexed = new ColumnIdentifier(dataset("sales"), revenue);
		Map<ColumnIdentifier, String> bivariates = new HashMap<>();
		bivariates.put(indexed, "revenue x region");

		// The three-string constructor leaves columnInfo null until setColumnInfo is called.
		ColumnIdentifier rebuilt = new ColumnIdentifier("sales", "revenue", "[sales].[revenue]");
		// The attached ColumnInfo is not part of the key, even when it is another instance.
		rebuilt.setColumnInfo(column("revenue", "[sales].[revenue]"));

		assertEquals(indexed, rebuilt);
		assertEquals(indexed.hashCode(), rebuilt.hashCode());
		// The lookup works only because equals and hashCode both ignore idForExpression and
		// columnInfo.
		assertEquals("revenue x region", bivariates.get(rebuilt));
		// The bean constructor keeps the very ColumnInfo instance passed in.
		assertSame(revenue, indexed.getColumnInfo());
	}

	@Test
	public void columnIdsAreUniqueOnlyWithinTheirDataset() {
		ColumnIdentifier sales = new ColumnIdentifier("sales", "region", "[sales].[region]");
		ColumnIdentifier returns = new ColumnIdentifier("returns", "region", "[returns].[region]");
		ColumnIdentifier otherColumn = new ColumnIdentifier("sales", "country", "[sales].[country]");

		// The same column id in another dataset, or another column id in the same dataset, gives a
		// distinct key.
		assertNotEquals(sales, returns);
		assertNotEquals(sales, otherColumn);

		Set<ColumnIdentifier> inView = new HashSet<>();
		inView.add(sales);
		assertTrue(inView.contains(new ColumnIdentifier("sales", "region", "[sales].[region]")));
		assertFalse(inView.contains(returns));
	}

	@Test
	public void columnWithoutIdForExpressionIsStillAKey() {
		// idForExpression is never compared, so a null one neither blocks construction nor changes
		// equality.
		ColumnIdentifier indexed = new ColumnIdentifier(dataset("sales"), column("notes", null));

		assertEquals(new ColumnIdentifier("sales", "notes", null), indexed);
		assertEquals(new ColumnIdentifier("sales", "notes", null).hashCode(), indexed.hashCode());
	}
}
