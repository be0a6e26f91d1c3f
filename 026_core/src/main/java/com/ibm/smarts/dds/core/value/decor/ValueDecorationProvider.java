/*
 * Builds value decorations from a column's sample strings, and the only decoration produced is an
 * ordering one. getOrderedDecoration turns each string into a value of the column's data type and
 * checks whether the sequence runs in one direction throughout. Comparisons are made on these
 * typed values, not on the raw strings.
 */
package com.ibm.smarts.dds.core.value.decor;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.decor.OrderedDecoration;
import com.ibm.smarts.model.value.decor.ValueDecoration;

import java.util.ArrayList;
import java.util.List;

public class ValueDecorationProvider {

    private ValueDecorationProvider() {}

    public static List<ValueDecoration> getValueDecorations(final DataType dataType, final List<String> samples) {
        final List<ValueDecoration> result = new ArrayList<>();
        final OrderedDecoration ordered = getOrderedDecoration(dataType, samples);
        if (ordered != null) {
            result.add(ordered);
        }
        return result;
    }

    /**
     * Given a set of samples, determines if the samples are sorted and if so returns an
     * instance of OrderedDecoration, otherwise null.
     */
    public static OrderedDecoration getOrderedDecoration(final DataType dataType, final List<String> samples) {
        if (dataType.isUnknown()) {
            return null;
        }
        final int sampleSize = samples.size();
        if (sampleSize < 2) {
            // Nothing to do; every item would be ordered
            return null;
        }

        Value first = dataType.newValue();
        first.assignFrom(samples.get(0));
        Value next = dataType.newValue();
        next.assignFrom(samples.get(1));

        // Skips the leading run of values equal to the first one; the first differing value fixes
        // the direction.
        int i = 2;
        while (next.equals(first) && i < sampleSize) {
            next = dataType.newValue();
            next.assignFrom(samples.get(i++));
        }

        // The column counts as constant only when the scan reached the end while still equal, e.g.
        // 5,5,5. With 5,5,7 the loop ends with next at 7, which is taken as ascending.
        if (i == sampleSize && first.equals(next)) {
            // The samples contain all the same value (e.g. key column)
            return null;
        }

        final boolean isOrderAscending = next.compareTo(first) > 0;

        boolean isOrdered = true;
        // Equal neighbours are skipped, so repeats are allowed: 1,1,2,2,3 is ascending. By
        // contrast 3,1,2 first descends and then rises from 1 to 2, so it returns null.
        for (; i < sampleSize && isOrdered; i++) {
            final Value value = dataType.newValue();
            value.assignFrom(samples.get(i));
            final int comp = value.compareTo(next);
            if (comp != 0) {
                isOrdered = (isOrderAscending && comp > 0) || (!isOrderAscending && comp < 0);
                next = value;
            }
        }

        return isOrdered ? new OrderedDecoration(isOrderAscending) : null;
    }

}
