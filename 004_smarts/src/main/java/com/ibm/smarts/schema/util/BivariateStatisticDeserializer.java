/*
 * Reads a BivariateStatistics from JSON by loading the whole value as a tree. It requires
 * non-blank column1 and column2 values and converts each element of an optional statistics array
 * to a Statistic through JAXBHelper.parseJson. A missing column throws IllegalArgumentException,
 * while a missing or null statistics field adds nothing to the list.
 */
package com.ibm.smarts.schema.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.Statistic;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BivariateStatisticDeserializer extends StdDeserializer<BivariateStatistics> {

	private static final long serialVersionUID = -6747734684045772114L;
	
	public static final String FIELD_NAME_COLUMN_1 = "column1";
	public static final String FIELD_NAME_COLUMN_2 = "column2";

	protected BivariateStatisticDeserializer() {
		super(BivariateStatistics.class);
	}

	protected BivariateStatisticDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public BivariateStatistics deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonNode node = p.getCodec().readTree(p);
		BivariateStatistics bivariateStatistics = new BivariateStatistics();
		bivariateStatistics.setColumn1(validateValue(node, FIELD_NAME_COLUMN_1));
		bivariateStatistics.setColumn2(validateValue(node, FIELD_NAME_COLUMN_2));
		
		// Iterating a JsonNode visits array elements; on an object node it visits the field values
		// instead.
		JsonNode fieldNode = node.get("statistics");
		
		if (fieldNode != null && !fieldNode.isNull()) {
			List<Statistic> statistics = bivariateStatistics.getStatistics();

			for (JsonNode statNode : fieldNode) {
				Statistic statistic = JAXBHelper.parseJson(Statistic.class, statNode);
				statistics.add(statistic);
			}
		}
		return bivariateStatistics;
	}
	
	/**
	 * A missing field and a JSON null both arrive here as null and fail, with the message printing
	 * null. Non-text values go through asText, so the number 7 becomes "7" and passes, while an
	 * object node gives an empty string and fails.
	 */
	private String validateValue(JsonNode node, final String field) {
		final String column = getJSONValue(node, field);
		if (StringUtils.isBlank(column)) {
			String errorMsg = String.format("Failed to deserialize BivariateStatistic's %s for value %s", field, column);
			throw new IllegalArgumentException(errorMsg);
		}
		
		return column;
	}

	private String getJSONValue(JsonNode node, final String field) {
		final JsonNode fieldNode = node.get(field);
		if (fieldNode != null && !fieldNode.isNull()) {
			return fieldNode.asText();
		}
		return null;
	}

}
