/*
 * Describes one header entry of a stats item class, keeping the "u", "d" and "aggregate" values as
 * untyped objects whatever JSON shape they have.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsDescriptor {
	@JsonProperty("u")
	public Object use;
	@JsonProperty("d")
	public Object display;
	@JsonProperty("aggregate")
	public Object aggregate;
}
