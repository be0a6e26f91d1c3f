/*
 * Describes one column placement in a chart recommendation: the column ids, the chart slot they
 * fill, an optional aggregation and any feature-mismatch warnings. It is built either from JSON
 * through Jackson or from a Binding, and it is written out again through toJSONObject. A column
 * counts as bound only when its slot is set, and equals and hashCode cover all four fields.
 */
package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VisColumn {

	/**
	 * Written even when null, so Jackson output always carries an id key.
	 */
	@JsonInclude(JsonInclude.Include.ALWAYS)
	private List<String>			id;
	private String					slot;
	private AggregationType			aggregation;
	private Set<ChartElementFeatureMismatch>
                                    warnings;

	/**
	 * Wraps a single id in a new mutable list and leaves slot, aggregation and warnings null,
	 * which gives an unbound column.
	 */
	public VisColumn(final String id) {
		this.id = new ArrayList<>();
		this.id.add(id);
	}

	public VisColumn(final List<String> id, final String slot, final AggregationType aggregation) {
		this(id, slot, aggregation, null);
	}

	/**
	 * Stores the given list and set as they are, so later changes made by the caller show through
	 * this object.
	 */
	@JsonCreator
	public VisColumn(@JsonProperty("id") final List<String> id, 
			@JsonProperty("slot") final String slot,
			@JsonProperty("aggregation") final AggregationType aggregation,
			@JsonProperty("warnings") 
				final Set<ChartElementFeatureMismatch> warnings) {
		this.id = id;
		this.slot = slot;
		this.aggregation = aggregation;
		this.warnings = warnings;
	}

	/**
	 * Shares the binding's column list and warnings rather than copying them, and leaves
	 * aggregation null.
	 */
	public VisColumn(final Binding columnBinding) {
		this.id = columnBinding.getColumns();
		this.slot = columnBinding.getSlot();
		this.warnings = columnBinding.getWarnings();
		this.aggregation = null;
	}

	/**
	 * Same as the binding form above, but with the aggregation supplied by the caller.
	 */
	public VisColumn(final Binding columnBinding, final AggregationType aggregationType) {
		this.id = columnBinding.getColumns();
		this.slot = columnBinding.getSlot();
		this.warnings = columnBinding.getWarnings();
		this.aggregation = aggregationType;
	}

	public List<String> getId() {
		return this.id;
	}

	public String getSlot() {
		return this.slot;
	}

	public AggregationType getAggregation() {
		return this.aggregation;
	}

	public Set<ChartElementFeatureMismatch> getWarnings() {
		return this.warnings;
	}

	/**
	 * A null or empty slot counts as unbound. Slot "" and slot null behave alike here even though
	 * equals tells them apart.
	 */
	@JsonIgnore
	public boolean isBound() {
		return this.slot != null && !this.slot.isEmpty();
	}

	@JsonIgnore
	public boolean isUnbound() {
		return !this.isBound();
	}

	/**
	 * Returns null instead of throwing when the id list is null or empty.
	 */
	@JsonIgnore
	public String getFirst() {
		if (this.id != null && !this.id.isEmpty()) {
			return this.id.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Combines the same four fields that equals compares, which keeps the two consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.aggregation == null ? 0 : this.aggregation.hashCode());
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		result = prime * result + (this.slot == null ? 0 : this.slot.hashCode());
		result = prime * result + (this.warnings == null ? 0 : this.warnings.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain VisColumn.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final VisColumn other = (VisColumn) obj;
		if (this.aggregation == null) {
			if (other.aggregation != null) {
				return false;
			}
		} else if (!this.aggregation.equals(other.aggregation)) {
			return false;
		}
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		if (this.slot == null) {
			if (other.slot != null) {
				return false;
			}
		} else if (!this.slot.equals(other.slot)) {
			return false;
		}
		if (this.warnings == null) {
			if (other.warnings != null) {
				return false;
			}
		} else if (!this.warnings.equals(other.warnings)) {
			return false;
		}
		return true;
	}

	/**
	 * Warnings are not written. id becomes an array only when non-null, slot is always put, and
	 * aggregation appears by its enum name only when set. A column with id ["a"] and no slot or
	 * aggregation therefore yields just the id and slot keys.
	 */
	public JSONObject toJSONObject() {
		final JSONObject json = new JSONObject();
		if (this.id != null) {
			final JSONArray jsonId = new JSONArray();
			this.id.stream().forEach(jsonId::add);
			json.put("id", jsonId);
		}
		json.put("slot", this.slot);
		if(this.aggregation != null) {
			json.put("aggregation", this.aggregation.name());
		}
		return json;
	}
}
