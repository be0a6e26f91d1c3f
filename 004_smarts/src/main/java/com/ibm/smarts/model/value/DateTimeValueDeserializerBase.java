package com.ibm.smarts.model.value;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Base class for the {@link DateTimeValue} deserializers. Provides various
 * utility methods that are common to all DateTimeValue implementations.
 *
 * @param <T> The particular DateTimeValue class being deserialized
 */
public abstract class DateTimeValueDeserializerBase<T extends DateTimeValue> extends JsonDeserializer<T> {

    /**
     * Sets various date and time fields on the given instance of the {@link DateTimeValue} subclass.
     *
     * @param node        The node from which the date and time fields will be read
     * @param timeStamp   The actual value that will be populated with the date, time and status information
     * @return The given timeStamp
     */
    public T setFields(JsonNode node, T timeStamp) {

        // Every field is optional. A missing field leaves that calendar field as the instance
        // already had it.
        JsonNode year = node.get("year");
        if (year != null) {
            // asInt() returns 0 for non-numeric text.
            timeStamp.setYear(year.asInt());
        }

        JsonNode month = node.get("month");
        if (month != null) {
            // The JSON month is 1-based, and setMonth converts it.
            timeStamp.setMonth(month.asInt());
        }

        JsonNode day = node.get("day");
        if (day != null) {
            timeStamp.setDay(day.asInt());
        }

        JsonNode hour = node.get("hour");
        if (hour != null) {
            timeStamp.setHour(hour.asInt());
        }

        JsonNode minute = node.get("minute");
        if (minute != null) {
            timeStamp.setMinute(minute.asInt());
        }

        JsonNode second = node.get("second");
        if (second != null) {
            timeStamp.setSecond(second.asInt());
        }

        JsonNode milliSecond = node.get("millisecond");
        if (milliSecond != null) {
            timeStamp.setMillisecond(milliSecond.asInt());
        }

        // Status is applied after the fields, and the fields are set whatever the status is.
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // text.
        JsonNode valueStatus = node.get("status");
        if (valueStatus != null) {
            timeStamp.setStatus(ValueStatus.valueOf(valueStatus.asText()));
        }

        return timeStamp;
    }

    /**
     * Reads the root JSON node from the given parser.
     *
     * @param jsonParser The parser from which the JsonNode will be read
     * @return The actual JsonNode, or null if there is no more data to be read
     * @throws IOException If the tree cannot be read
     */
    protected static JsonNode getRootNode(JsonParser jsonParser) throws IOException {
        // The parser's codec must be set, since readTree is called on it.
        return jsonParser.getCodec().readTree(jsonParser);
    }

    /**
     * Convenience method for getting the timeZoneId field off of a JSON node that represents a date, time or
     * dateTime.
     *
     * @param node The JSON node from which the timeZoneId will be read
     * @return The "timeZoneId" field if the field exists; null otherwise.
     */
    protected static JsonNode getTimeZone(JsonNode node) {
        // Returns null when the node has no "timeZoneId" field.
        return node.get("timeZoneId");
    }
}
