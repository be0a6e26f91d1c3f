/*
 * Builds a DateValue from JSON: the root node is read, a DateValue is created in the node's time
 * zone when one is given, and setFields fills it in.
 */
package com.ibm.smarts.model.value;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.icu.util.TimeZone;

import java.io.IOException;

public class DateValueDeserializer extends DateTimeValueDeserializerBase<DateValue>
{

	@Override
	public DateValue deserialize(JsonParser jsonparser,
			DeserializationContext context) throws IOException,
			JsonProcessingException
	{
		JsonNode node = getRootNode(jsonparser);
		JsonNode timeZone = getTimeZone(node);
		// A null time zone node selects the default-zone constructor.
		DateValue timeStamp = (timeZone == null) ? 
				new DateValue() : new DateValue(TimeZone.getTimeZone(timeZone.asText()));
		return setFields(node, timeStamp);
	}

}
