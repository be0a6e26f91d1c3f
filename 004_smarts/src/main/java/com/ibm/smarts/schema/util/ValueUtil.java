package com.ibm.smarts.schema.util;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for value analysis data
 */
public class ValueUtil {

    /**
     * Private constructor of value utility
     */
    private ValueUtil() {

    }

    /**
     * Convert the value strings from columnInfo to Value
     * @param columnInfo The columnInfo object to get the strings from
     * @return the list of converted values
     */
    public static List<Value> getSampleValues(final ColumnInfo columnInfo) {
        // The column's data type decides the Value kind. The sample strings are parsed in their
        // original order.
        return getValues(columnInfo.getDataType(), columnInfo.getSamples());
    }

    /**
     * Convert the list of strings to Value instances using the given DataType type converter
     *
     * @param type The DataType instance to be used as converter
     * @param valueStrings The list of strings to be converted
     * @return a new list with the converted values
     */
    private static List<Value> getValues(final DataType type, final List<String> valueStrings) {
        final List<Value> values = new ArrayList<>();
        // An empty sample list yields an empty, modifiable list. A null list throws here.
        valueStrings.forEach(s -> {
            // Each string gets a fresh Value from the type, so entries never share an instance.
            // Parsing behaviour for malformed strings is left to assignFrom.
            final Value value = type.newValue();
            value.assignFrom(s);
            values.add(value);
        });
        return values;
    }
}
