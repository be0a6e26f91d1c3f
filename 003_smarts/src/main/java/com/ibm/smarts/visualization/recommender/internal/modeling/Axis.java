/*
 * Models what one chart axis (X, Y, series or size) can hold as three sets (data types, quantities
 * and concepts) plus three requirement flags that start as ANY. Set-style operations work on each
 * set separately: superset, intersection, combine and subtract. permute expands an axis into one
 * single-valued Axis per type, quantity and concept triple. generateExamples turns an axis into
 * rows of four comma-separated columns paired with concepts. Getters return the live sets, so
 * callers that mutate them change the axis and its hash code.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An Axis Specify the types of configuration for a specific configuration axis: x,y,series,size
 *
 */
public class Axis {
	private static final String COMMA_SEP = ",";
	private static final String SPACE_SEP = " ";
	private final AxisType axisType;
	final Set<BasicType> types;
	final Set<Quantity> quantities;
	final Set<String> concepts;
	/**
	 * Only the seven-argument constructor and the copy constructor set these flags to anything
	 * other than ANY.
	 */
	private Requirment nullable = Requirment.ANY;
	private Requirment positive = Requirment.ANY;
	private Requirment highVariance = Requirment.ANY;

	/**
	 * Builds a single-valued axis. A null quantity becomes Quantity.NONE, while a null concept
	 * leaves the concept set empty. The type is added as given.
	 */
	public Axis(AxisType axisType, BasicType type, Quantity quantity, String concept) {
		this.axisType = axisType;
		types = new HashSet<>();
		types.add(type);
		quantities = new HashSet<>();
		if (quantity == null) {
			quantities.add(Quantity.NONE);
		} else {
			quantities.add(quantity);
		}

		concepts = new HashSet<>();
		if (concept != null) {
			concepts.add(concept);
		}
	}

	/**
	 * The type and concept sets are stored, not copied, so the caller and this axis share them.
	 * Null or empty quantities become {NONE}, null concepts become an empty set, and types2 is
	 * kept even if it is null.
	 */
	public Axis(AxisType axisType, Set<BasicType> types2, Set<Quantity> quantities2, Set<String> concepts2) {
		this.axisType = axisType;
		types = types2;
		if (quantities2 == null || quantities2.isEmpty()) {
			this.quantities = new HashSet<>();
			this.quantities.add(Quantity.NONE);
		} else {
			this.quantities = quantities2;
		}
		if (concepts2 == null) {
			this.concepts = new HashSet<>();
		} else {
			this.concepts = concepts2;
		}
	}

	public Axis(AxisType axisType, Set<BasicType> types2, Set<Quantity> quantities2, Set<String> concepts2, Requirment nullable,
			Requirment positive, Requirment highVariance) {
		// A null requirement argument keeps the ANY default.
		this(axisType, types2, quantities2, concepts2);
		if (nullable != null) {
			this.nullable = nullable;
		}
		if (positive != null) {
			this.positive = positive;
		}
		if (highVariance != null) {
			this.highVariance = highVariance;
		}
	}

	/**
	 * All three sets start empty and are filled by callers such as emptyAxis and getIntersection.
	 */
	public Axis(AxisType type) {
		axisType = type;
		types = new HashSet<>();
		quantities = new HashSet<>();
		concepts = new HashSet<>();
	}

	/**
	 * Holds NONE in every set, to mark an axis slot that takes no data. makeRow turns its NONE
	 * type into an all-NONE row.
	 */
	public static Axis emptyAxis(AxisType type) {
		Axis axis = new Axis(type);
		axis.types.add(BasicType.NONE);
		axis.quantities.add(Quantity.NONE);
		axis.concepts.add("NONE");
		return axis;
	}

	/**
	 * Copies into new sets, so combine can add to the copy without touching the source.
	 */
	public Axis(Axis other) {
		this.axisType = other.axisType;
		this.types = new HashSet<>();
		this.quantities = new HashSet<>();
		this.concepts = new HashSet<>();
		this.types.addAll(other.types);
		this.quantities.addAll(other.quantities);
		this.concepts.addAll(other.concepts);
		this.nullable = other.nullable;
		this.positive = other.positive;
		this.highVariance = other.highVariance;

	}

	public Requirment getNullable() {
		return nullable;
	}

	public Requirment getPositive() {
		return positive;
	}

	public AxisType getAxisType() {
		return axisType;
	}

	/**
	 * Returns the live set: adding to it changes this axis and its hashCode.
	 */
	public Set<BasicType> getTypes() {
		return types;
	}

	public Requirment getHighVariance() {
		return highVariance;
	}

	public Set<Quantity> getQuantities() {
		return quantities;
	}

	public Set<String> getConcepts() {
		return concepts;
	}

	/**
	 * Works like equals but ignores the nullable, positive and high-variance flags, and accepts
	 * subclasses through instanceof.
	 */
	public boolean equaluivelant(Object other) {
		if (!(other instanceof Axis)) {
			return false;
		}
		Axis oAxis = (Axis) other;
		return this.axisType == oAxis.getAxisType() && this.types.equals(oAxis.types)
				&& this.quantities.equals(oAxis.quantities) && this.concepts.equals(oAxis.concepts);

	}

	/**
	 * Covers all seven fields, matching equals. Because the sets are mutable, an axis changed
	 * after being put in a HashSet can no longer be found there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((axisType == null) ? 0 : axisType.hashCode());
		result = prime * result + ((concepts == null) ? 0 : concepts.hashCode());
		result = prime * result + ((highVariance == null) ? 0 : highVariance.hashCode());
		result = prime * result + ((nullable == null) ? 0 : nullable.hashCode());
		result = prime * result + ((positive == null) ? 0 : positive.hashCode());
		result = prime * result + ((quantities == null) ? 0 : quantities.hashCode());
		result = prime * result + ((types == null) ? 0 : types.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Axis other = (Axis) obj;
		if (axisType != other.axisType)
			return false;
		if (concepts == null) {
			if (other.concepts != null)
				return false;
		} else if (!concepts.equals(other.concepts))
			return false;
		if (highVariance != other.highVariance)
			return false;
		if (nullable != other.nullable)
			return false;
		if (positive != other.positive)
			return false;
		if (quantities == null) {
			if (other.quantities != null)
				return false;
		} else if (!quantities.equals(other.quantities))
			return false;
		if (types == null) {
			if (other.types != null)
				return false;
		} else if (!types.equals(other.types))
			return false;
		return true;
	}

	/**
	 * Adds one single-valued Axis per element of inTypes × inQuantities × this axis's concepts, so
	 * 1 type, 2 quantities and 3 concepts give 6 axes. The new axes carry the default ANY flags,
	 * and an empty concept set adds nothing.
	 */
	private void permute(Set<BasicType> inTypes, Set<Quantity> inQuantities, Set<Axis> collector) {
		collector.addAll(inTypes.stream().flatMap(
				t -> inQuantities.stream().flatMap(q -> concepts.stream().map(c -> new Axis(axisType, t, q, c))))
				.collect(Collectors.toSet())

		);

	}

	/**
	 * Needs the same axis type, and each set must contain all of other's; an empty set in other
	 * always passes.
	 */
	boolean isSupersetOf(Axis other) {
		return this.axisType == other.axisType && this.types.containsAll(other.types)
				&& this.quantities.containsAll(other.quantities) && this.concepts.containsAll(other.concepts);
	}

	boolean isSubsetOf(Axis other) {
		return other.isSupersetOf(this);
	}

	/*
	 * Implement set subtraction. Because the resulting types attached to quantities and concepts are related this cannot be achieved using simple azis subtarction.
	 */
	public List<Axis> subtract(Axis other) {
		Set<BasicType> subTypes = new HashSet<>();
		subTypes.addAll(types);
		subTypes.removeAll(other.types);
		Set<Quantity> subQuantities = new HashSet<>();
		subQuantities.addAll(quantities);
		subQuantities.removeAll(other.quantities);
		Set<String> subConcepts = new HashSet<>();
		subConcepts.addAll(concepts);
		subConcepts.removeAll(other.concepts);
		List<Axis> result = new ArrayList<>();

		// The HashSet drops duplicate triples produced by the overlapping permute calls, so the
		// returned list has no repeats and no fixed order.
		Set<Axis> set = new HashSet<>();
		permute(subTypes, quantities, set);
		permute(types, subQuantities, set);
		permute(types, quantities, set);

		result.addAll(set);
		return result;

	}

	/**
	 * True only when the axis types match and all three pairs of sets share at least one element;
	 * an empty set on either side gives false.
	 */
	boolean isInersecting(Axis other) {
		return this.axisType == other.axisType && !Collections.disjoint(this.types, other.types)
				&& !Collections.disjoint(this.quantities, other.quantities)
				&& !Collections.disjoint(this.concepts, other.concepts);
	}

	/**
	 * Keeps this axis type without comparing it to other's, and leaves the flags at ANY. Any set
	 * with nothing in common comes back empty.
	 */
	public Axis getIntersection(Axis other) {
		Axis intersection = new Axis(axisType);
		intersection.types.addAll(this.types);
		intersection.quantities.addAll(this.quantities);
		intersection.concepts.addAll(this.concepts);
		intersection.types.retainAll(other.types);
		intersection.quantities.retainAll(other.quantities);
		intersection.concepts.retainAll(other.concepts);
		return intersection;
	}

	/**
	 * A categorical axis may consist of DATE/LOCATION/Categories. However, the CATEGORY is only categorical.
	 */
	public boolean isCategorical() {
		return this.types.contains(BasicType.CATEGORY) || this.types.contains(BasicType.DATE)
				|| this.types.contains(BasicType.LOCATION);
	}

	/**
	 * Same types, same concepts => Aggregate into member.
	 */
	public boolean isCombinable(Axis other) {
		// Quantities, axis type and flags are not compared. containsAll is one-way: {MEASURE}/{c}
		// is combinable with {MEASURE}/{} but not the reverse.
		return this.concepts.containsAll(other.concepts) && this.types.equals(other.types);
	}

	/**
	 * Unions the three sets into a copy of this axis and keeps this axis type and flags; neither
	 * input is changed.
	 */
	public Axis combine(Axis other) {
		Axis combined = new Axis(this);
		combined.types.addAll(other.types);
		combined.quantities.addAll(other.quantities);
		combined.concepts.addAll(other.concepts);
		return combined;

	}

	@Override
	public String toString() {
		return axisType + SPACE_SEP + types.toString() + SPACE_SEP + quantities + SPACE_SEP + concepts;
	}

	/**
	 * Transform a list of parts of an Axis specification into a row in the configuration data set.
	 */
	private static String makeRow(List<String> combination) {
		// combination holds a type name at index 0 and a quantity name at index 1. The row has one
		// column each for CATEGORY, DATE and LOCATION, then a numeric column, and the quantity
		// goes in its type's column. For example, [DATE, q] gives
		// Quantity.NONE,q,Quantity.NONE,Quantity.NONE.
		StringBuilder sb = new StringBuilder();
		String feature = combination.get(0);

		if (BasicType.NONE.toString().equals(feature)) {
			sb.append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE).append(COMMA_SEP)
					.append(Quantity.NONE);
		} else if (BasicType.CATEGORY.toString().equals(feature)) {
			sb.append(combination.get(1)).append(COMMA_SEP).append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE)
					.append(COMMA_SEP).append(Quantity.NONE);
		} else if (BasicType.DATE.toString().equals(feature)) {
			sb.append(Quantity.NONE).append(COMMA_SEP).append(combination.get(1)).append(COMMA_SEP).append(Quantity.NONE)
					.append(COMMA_SEP).append(Quantity.NONE);
		} else if (BasicType.LOCATION.toString().equals(feature)) {
			sb.append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE).append(COMMA_SEP).append(combination.get(1))
					.append(COMMA_SEP).append(Quantity.NONE);
		} else if (BasicType.MEASURE.toString().equals(feature)) {
			// A measure ignores its quantity and fills only the last column, with Numeric.NUMERIC.
			sb.append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE).append(COMMA_SEP).append(Quantity.NONE)
					.append(COMMA_SEP).append(Numeric.NUMERIC);
		}
		// A type name that matches no branch yields an empty string.
		return sb.toString();

	}

	/**
	 * Generate example rows for this axis: every type/quantity row combined with every concept.
	 */
	public List<List<String>> generateExamples() {
		List<List<String>> rows = new ArrayList<>();

		/*
		 * Deal with type / quantity
		 */
		List<List<String>> mix = new ArrayList<>();
		// mix is ordered types first, then quantities, so each product combination reaches makeRow
		// with the type at index 0 as it expects.
		List<String> typesAsStr = types.stream().map(e -> e.toString()).collect(Collectors.toList());
		mix.add(typesAsStr);

		List<String> quantitiesAsStr = quantities.stream().map(Quantity::toString).collect(Collectors.toList());
		mix.add(quantitiesAsStr);
		List<List<String>> featureQuantity = VisRecommenderUtils.cartesianProduct(mix);
		List<String> expandedFeatureQuantity = new ArrayList<>();
		for (List<String> combination : featureQuantity) {
			expandedFeatureQuantity.add(makeRow(combination));
		}
		rows.add(expandedFeatureQuantity);

		// Concepts form the second list, so each final example is a row string followed by one
		// concept.
		List<String> conceptsAsStr = concepts.stream().collect(Collectors.toList());
		rows.add(conceptsAsStr);

		return VisRecommenderUtils.cartesianProduct(rows);
	}

}
