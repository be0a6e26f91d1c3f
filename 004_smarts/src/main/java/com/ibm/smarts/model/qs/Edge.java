/*
 * Maps one entry of a query result's "edges" list: Jackson fills the package-private fields from
 * the matching JSON keys, skips unknown keys, and the getters expose the fields read-only.
 * Identifiers are keyed by number, so JSON object keys there must parse as longs.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Edge {
	
	@JsonProperty("ord")
	long ord;
	
	@JsonProperty("identifiers")
	Map<Long, Identifier> identifiers;
	
	@JsonProperty("name")
	String name;
	
	@JsonProperty("itemClasses")
	List<ItemClass> itemClasses;
	
	@JsonProperty("items")
	List<Item> items;

	public long getOrd() {
		return ord;
	}

	public Map<Long, Identifier> getIdentifiers() {
		return identifiers;
	}

	public String getName() {
		return name;
	}

	public List<ItemClass> getItemClasses() {
		return itemClasses;
	}

	public List<Item> getItems() {
		return items;
	}
	
}
