package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The columns bound to one chart slot, with the concept they were bound as and the feature
 * mismatches found while binding them. Bindings are compared and grouped by value.
 */
public class Binding {

	/**
	 * The concept of a binding made without one; scoring counts such bindings as having no valid
	 * concept.
	 */
	private static final String NO_CONCEPT = "NONE";

	private final List<String>		columns;
	private final String			slot;
	private final String			concept;
	private final Set<ChartElementFeatureMismatch>
									warnings;

	/**
	 * Binds the columns without a concept ("NONE") and without warnings.
	 */
	public Binding(final List<String> columns, final String slot) {
		this(columns, slot, NO_CONCEPT);
	}

	public Binding(final List<String> columns, final String slot, final String concept) {
		// Collections.emptySet() is immutable, so warnings cannot be added to such a binding.
		this(columns, slot, concept, Collections.emptySet());
	}

	/**
	 * The column list and warnings set are kept as the same references, not copied.
	 */
	@JsonCreator
	public Binding(@JsonProperty("columns") final List<String> columns,
			@JsonProperty("slot") final String slot,
			@JsonProperty("concept") final String concept,
			@JsonProperty("warnings")
				final Set<ChartElementFeatureMismatch> warnings) {
		this.columns = columns;
		this.slot = slot;
		this.concept = concept;
		this.warnings = warnings;
	}

	public List<String> getColumns() {
		return this.columns;
	}

	public String getSlot() {
		return this.slot;
	}

	public String getConcept() {
		return this.concept;
	}

	public Set<ChartElementFeatureMismatch> getWarnings() {
		return this.warnings;
	}

	/**
	 * The match score of every bound column: the maximum match score plus the (negative) weights
	 * of the warnings, times the number of columns. Without warnings it is the best possible
	 * score for that many columns, e.g. 3 columns give 3 * 9 = 27.
	 */
	@JsonIgnore
	public int getScore() {
		// Null columns or warnings count as empty, and no columns always give 0.
		final int columnCount = this.columns == null ? 0 : this.columns.size();
		final int penalty = this.warnings == null ? 0
				: this.warnings.stream().mapToInt(ChartElementFeatureMismatch::getWeight).sum();
		// Every column takes the same penalty, e.g. 2 columns with warnings weighing -3 in total
		// give 2 * (9 - 3) = 12.
		return columnCount * (ChartElementFeatureMismatch.getMaxMatchScore() + penalty);
	}

	/**
	 * Covers all four fields; the order of the columns matters.
	 */
	@Override
	public int hashCode() {
		// Must agree with equals. The list and set are kept as given, so changing them alters the
		// hash of a binding already used as a key.
		return Objects.hash(this.columns, this.slot, this.concept, this.warnings);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match, so a subclass never equals a Binding.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		final Binding other = (Binding) obj;
		// Warnings compare as sets, so their order does not matter. Columns compare as lists, so
		// theirs does.
		return Objects.equals(this.columns, other.columns)
				&& Objects.equals(this.slot, other.slot)
				&& Objects.equals(this.concept, other.concept)
				&& Objects.equals(this.warnings, other.warnings);
	}
}
