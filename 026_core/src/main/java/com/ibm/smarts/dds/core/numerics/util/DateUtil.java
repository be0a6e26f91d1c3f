package com.ibm.smarts.dds.core.numerics.util;

import com.ibm.smarts.model.value.DateTimeValue;
import com.ibm.smarts.model.value.DateValue;
import com.ibm.smarts.model.value.TimeValue;
import com.ibm.smarts.model.value.TimestampValue;
import com.ibm.smarts.model.value.Value;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the string samples of a temporal column (date, time or timestamp) into values.
 */
public class DateUtil {
    private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);

    /**
     * Convert the samples of a temporal column. Each sample is read as a timestamp
     * ("2020-03-01 13:05:00", "2020-03-01T13:05:00.250+02:00"), a date ("2020-03-01") or a time
     * ("13:05:00"), in that order, whatever the declared type of the column, so a column that mixes
     * them still gets values.
     *
     * @param stringSamples the samples, as given by the data provider
     * @return one value per sample, in the same order; null for a null sample or one that cannot
     *         be read as any of the three forms
     */
    public List<Value> getProcessedSamples(List<String> stringSamples) {
        // One entry per sample, nulls included, so result.get(i) always matches
        // stringSamples.get(i). A null list throws a NullPointerException here.
        List<Value> result = new ArrayList<>(stringSamples.size());
        int unreadable = 0;
        for (String sample : stringSamples) {
            Value value = toValue(sample);
            // Null samples are expected and are not counted; only text that none of the three
            // forms accepts is.
            if (value == null && sample != null) {
                unreadable++;
            }
            result.add(value);
        }
        if (unreadable > 0) {
            logger.debug("{} of {} temporal samples could not be read and count as null", unreadable, stringSamples.size());
        }
        return result;
    }

    /**
     * Returns null for a null sample, and for text that no form accepts.
     */
    private static Value toValue(String sample) {
        if (sample == null) {
            return null;
        }
        // DateValue.stringValue pads the year with spaces, so the text is trimmed first.
        String text = sample.trim();
        // New value objects on every call, because assignFrom changes their state and the one that
        // accepts is returned to the caller. The first form that accepts the text wins.
        for (DateTimeValue value : new DateTimeValue[] { new TimestampValue(), new DateValue(), new TimeValue() }) {
            value.assignFrom(text);
            if (value.isOK()) {
                return value;
            }
        }
        return null;
    }
}
