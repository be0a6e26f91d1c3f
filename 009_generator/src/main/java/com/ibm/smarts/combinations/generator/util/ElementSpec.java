package com.ibm.smarts.combinations.generator.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One element of a combination: a concept and how many columns of the combination carry it.
 */
public class ElementSpec {
	private final String concept;
	/**
	 * A primitive int, so a missing "numberOfColumns" key reads as 0.
	 */
	private final int numberOfColumns;

	/*
	 * Used by Jackson to deserialize an element of a valid combination.
	 */
	@JsonCreator
	public ElementSpec(@JsonProperty("concept") String concept,
			@JsonProperty("numberOfColumns") int numberOfColumns) {
		this.concept = concept;
		this.numberOfColumns = numberOfColumns;
	}

	/**
	 * @return the concept of this element
	 */
	public String getConcept() {
		return concept;
	}

	/**
	 * @return the number of columns that carry the concept
	 */
	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	/*
	 * Two elements are equal when both the concept and the number of columns match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ElementSpec))
			return false;
		ElementSpec other = (ElementSpec) o;
		// concept is compared null-safely. equals and hashCode use the same two fields.
		return numberOfColumns == other.numberOfColumns && Objects.equals(concept, other.concept);
	}

	@Override
	public int hashCode() {
		return Objects.hash(concept, numberOfColumns);
	}

	@Override
	public String toString() {
		// For example "time:2". A null concept prints as "null:2".
		return concept + ":" + numberOfColumns;
	}
}
