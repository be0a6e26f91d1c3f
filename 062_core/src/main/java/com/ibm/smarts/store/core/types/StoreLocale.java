package com.ibm.smarts.store.core.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Models the Template and Index Postfix for a particular locale configured
 * in Elasticsearch.
 * 
 * We use the Jackson annotation library to perform deserialization from 
 * the json models. Hence, any new changes to the underlying json model
 * will require changes to this class. 
 * 
 * @see Type
 * 
 *
 */
public class StoreLocale {
	private final ObjectNode template;
	private final String indexPostfix;
	
	/**
	 * Both values come from a locale entry of a type definition; either is null when the key is
	 * absent from the JSON.
	 */
	public StoreLocale (@JsonProperty("template") final ObjectNode template,
		                @JsonProperty("indexPostfix") final String indexPostfix ) {
		// The template is kept as raw JSON and rendered as the schema by Type.getSchema.
		this.template = template; 
		this.indexPostfix = indexPostfix;
	}

	public ObjectNode getTemplate() {
		return template;
	}

	public String getIndexPostfix() {
		return indexPostfix;
	}

}
