/*
 * Adds one string row and one null row to a one-column sample, then checks the four counts
 * reported for column 0.
 */
package com.ibm.smarts.common.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.smarts.model.value.StringValue;
import com.ibm.smarts.model.value.Value;

import org.junit.jupiter.api.Test;

/**
 * The per-column statistics that a sample gathers as its rows are added.
 */
public class SampleDataTest {

    @Test
    public void aNullIsCountedAsNullOnly() {
        SampleData sample = new SampleData("orders", new String[] { "Region" });
        sample.addSampleTuple(new Value[] { new StringValue("EMEA") });
        sample.addSampleTuple(new Value[] { null });
        IQueryItemStats stats = sample.getSampleStats(0);
        assertEquals(1, stats.count());
        assertEquals(1, stats.nullCount());
        assertEquals(2, stats.totalCount());
        // A density of 0.5 matches 1 counted value among 2 rows. The float is compared exactly,
        // which holds here because 0.5 is exactly representable.
        assertEquals(0.5f, stats.density());
    }
}
