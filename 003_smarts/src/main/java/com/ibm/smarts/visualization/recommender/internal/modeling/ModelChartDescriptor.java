/*
 * Describes a chart as four axis slots (X, Y, SERIES, SIZE), builds that model from a high-level
 * chart descriptor, checks and scores recommended visualizations against it, and supports
 * set-style operations (subset, intersection, subtraction, combining) over descriptors. Building a
 * descriptor first places elements by remembered concept affinity, then places categories before
 * measures. It records each new placement in a class-wide concept map that later builds and the
 * feature binder read, so the order in which descriptors are built changes where later elements
 * land. validate decides hard fit and updateScore lowers a recommendation's score for soft
 * mismatches, while all pairwise operations compare axes by list index.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ModelChartDescriptor {

	/**
	 * Score penalties: each soft requirement mismatch costs 0.1, and LOW and MEDIUM preference
	 * descriptors pay a flat 0.4 or 0.15, while HIGH pays nothing.
	 */
	static final double PREFERENCE_MISMATCH_COST = 0.1;
	static final double LOW_PREFERENCE_COST = 0.4;
	static final double MEDIUM_PREFERENCE_COST = 0.15;
	/**
	 * Shared by every descriptor and by the feature binder: maps a concept name to the axis types
	 * its elements were given, in placement order and with repeats. Filled only in
	 * assignElementsToAxisTypes and never cleared, so it grows over the life of the class.
	 */
	static final Map<String, List<AxisType>> conceptAxisAffinity;
	/**
	 * Default fill order for category elements (X, then SERIES) and, below, for measures (Y, then
	 * SIZE); callers copy these lists before removing from them.
	 */
	static final List<AxisType> preferedCategoryAxes;
	static final List<AxisType> preferedMeasureAxes;
	static {
		conceptAxisAffinity = new HashMap<>();
		preferedCategoryAxes = new ArrayList<>();
		preferedCategoryAxes.add(AxisType.X);
		preferedCategoryAxes.add(AxisType.SERIES);
		preferedMeasureAxes = new ArrayList<>();
		preferedMeasureAxes.add(AxisType.Y);
		preferedMeasureAxes.add(AxisType.SIZE);
	}

	/**
	 * Class-wide counter giving each new descriptor a sequential numeric label; the copy
	 * constructor reuses the source label instead.
	 */
	private static int id = 0;

	private static int getId() {
		return id++;
	}

	private String name;
	private List<Axis> axes;
	private PreferenceLevel preference = PreferenceLevel.HIGH;
	private String label;
	private final Set<String> equivelants;
	private IChartDescriptor descHl;

	/**
	 * A null preference keeps the HIGH default, which means no preference penalty in scoring.
	 */
	public ModelChartDescriptor(IChartDescriptor descHl, String name, List<Axis> axes, PreferenceLevel preference) {
		this.equivelants = new HashSet<>();
		this.descHl = descHl;
		this.name = name;
		this.axes = axes;
		if (preference != null) {
			this.preference = preference;
		}
		this.label = "" + getId();
	}

	/**
	 * Starts with no axes and no high-level descriptor; subtract, getIntersection and
	 * subtractIntersection fill the axes directly after construction.
	 */
	public ModelChartDescriptor(String name) {
		this.equivelants = new HashSet<>();
		this.name = name;
		this.axes = new ArrayList<>();
		this.label = "" + getId();
	}

	/**
	 * Keeps the source label, so copy and source match on label; axes go into a new list built
	 * from new Axis objects, so combine can replace slots in the copy without touching the source
	 * list.
	 */
	public ModelChartDescriptor(ModelChartDescriptor other) {
		this.equivelants = new HashSet<>();
		this.label = other.label;
		this.name = other.name;
		this.equivelants.addAll(other.equivelants);
		this.axes = other.axes.stream().map(x -> new Axis(x)).collect(Collectors.toList());
	}

	/**
	 * Places each element on the next type from preferedAxistypes, falling back to
	 * remainingAxisTypes, and removes the chosen type from its list so later elements and the
	 * later call see only what is left. Throws InvalidChartDescriptor when both lists are empty,
	 * that is, with more elements than free axis slots. Each placement whose concept is not "NONE"
	 * is appended to conceptAxisAffinity.
	 */
	private static void assignElementsToAxisTypes(IChartDescriptor chart, List<Axis> axes, List<ChartElement> elements,
			List<AxisType> preferedAxistypes, List<AxisType> remainingAxisTypes) throws InvalidChartDescriptor {
		AxisType axisType;
		for (ChartElement element : elements) {
			if (!preferedAxistypes.isEmpty()) {
				axisType = preferedAxistypes.remove(0);
				axes.set(axisType.getPosition(), element.mapOnAxis(axisType));
			} else {
				if (!remainingAxisTypes.isEmpty()) {
					axisType = remainingAxisTypes.remove(0);
					axes.set(axisType.getPosition(), element.mapOnAxis(axisType));
				} else {
					throw new InvalidChartDescriptor(chart);
				}
			}
			if (!element.getConcept().equals("NONE")) {
				conceptAxisAffinity.computeIfAbsent(element.getConcept(), k -> new ArrayList<>()).add(axisType);
			}
		}
	}

	/**
	 * Builds the model in three steps: elements whose concept already has a remembered axis type
	 * take the first such type still free; the rest are split into measures and categories; then
	 * categories fill X and SERIES and overflow into Y and SIZE, and measures fill whatever
	 * remains. Example: with no affinity, two categories and one measure yield X, SERIES and Y; a
	 * third category would take Y and push the measure to SIZE.
	 */
	public static ModelChartDescriptor getModelChartDescriptor(IChartDescriptor chart) throws InvalidChartDescriptor {
		List<Axis> axes = new ArrayList<>();
		// Slots start empty in X, Y, SERIES, SIZE order and are replaced by index via getPosition;
		// slots nobody fills stay empty axes, which validate and updateScore treat as unused.
		Collections.addAll(axes, Axis.emptyAxis(AxisType.X), Axis.emptyAxis(AxisType.Y),
				Axis.emptyAxis(AxisType.SERIES), Axis.emptyAxis(AxisType.SIZE));
		List<ChartElement> categoryElements = new ArrayList<>();
		List<ChartElement> measureElements = new ArrayList<>();
		List<AxisType> availCatAxisTypes = new ArrayList<>(preferedCategoryAxes);
		List<AxisType> availMeasureAxisTypes = new ArrayList<>(preferedMeasureAxes);
		AxisType axisType = null;
		List<AxisType> axisTypes = null;
		List<AxisType> types = null;

		for (ChartElement element : chart.getChartElements()) {
			axisType = null;
			if (!element.getConcept().equals("NONE")) {
				// An affinity type is taken only while it is still free in either list; otherwise
				// the element falls through to normal placement below.
				axisTypes = conceptAxisAffinity.getOrDefault(element.getConcept(), Collections.emptyList());
				if (!axisTypes.isEmpty()) {
					types = axisTypes.stream().filter(
							aType -> availCatAxisTypes.contains(aType) || availMeasureAxisTypes.contains(aType))
							.collect(Collectors.toList());
					if (!types.isEmpty()) {
						axisType = types.get(0);
						axes.set(axisType.getPosition(), element.mapOnAxis(axisType));
					}
				}
			}
			// An affinity-placed element removes its type from both lists so neither pass can
			// reuse it; such placements are not appended to conceptAxisAffinity again.
			if (element.getBasicTypes().contains(BasicType.MEASURE)) {
				if (axisType != null) {
					availMeasureAxisTypes.remove(axisType);
					availCatAxisTypes.remove(axisType);
				} else
					measureElements.add(element);
			} else {
				if (axisType != null) {
					availCatAxisTypes.remove(axisType);
					availMeasureAxisTypes.remove(axisType);
				} else
					categoryElements.add(element);
			}
		}

		// Sort key: elements with a concept first (0 before 1), then the DATE, LOCATION, CATEGORY,
		// MANY and MODERATE flags in turn, where false sorts before true. Example: two
		// concept-less elements, one DATE and one plain CATEGORY, compare (1,false,...) with
		// (1,true,...), so the non-DATE element comes first and gets X.
		categoryElements = categoryElements.stream()
				.sorted(Comparator.comparing((ChartElement c) -> c.getConcept().equals("NONE") ? 1 : 0)
						.thenComparing(c -> (c.getBasicTypes().contains(BasicType.DATE)))
						.thenComparing(c -> (c.getBasicTypes().contains(BasicType.LOCATION)))
						.thenComparing(c -> (c.getBasicTypes().contains(BasicType.CATEGORY)))
						.thenComparing(c -> (c.getQuantities().contains(Quantity.MANY)))
						.thenComparing(c -> (c.getQuantities().contains(Quantity.MODERATE))))
				.collect(Collectors.toList());

		// Order matters: categories run first and consume measure types on overflow, and the
		// measure pass then draws on whatever category types are left.
		assignElementsToAxisTypes(chart, axes, categoryElements, availCatAxisTypes, availMeasureAxisTypes);
		assignElementsToAxisTypes(chart, axes, measureElements, availMeasureAxisTypes, availCatAxisTypes);

		// descHl keeps the source chart, whose minimum distinct count validateTypeAndQuantity
		// reads later.
		return new ModelChartDescriptor(chart, chart.getName(), axes, chart.getPreferenceLevel());
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live set; callers that add to it change this descriptor's equals and hashCode.
	 */
	public Set<String> getEquivelants() {
		return equivelants;
	}

	@Override
	public String toString() {
		return label + " " + name + " " + equivelants + " " + axes;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private enum ValidationResult {
		PASS, FAIL, NOT_PREFERED;
	}

	/**
	 * Maps a requirement and the observed flag to a result: MUST and MUST_NOT give FAIL when
	 * broken, PREFERED and PREFERED_NOT give NOT_PREFERED when broken, and any other requirement
	 * value passes.
	 */
	private static ValidationResult validateRequirment(Requirment req, boolean actual) {
		ValidationResult result = ValidationResult.PASS;
		switch (req) {
		case MUST:
			if (!actual) {
				result = ValidationResult.FAIL;
			}
			break;
		case MUST_NOT:
			if (actual) {
				result = ValidationResult.FAIL;
			}
			break;
		case PREFERED:
			if (!actual) {
				result = ValidationResult.NOT_PREFERED;
			}
			break;
		case PREFERED_NOT:
			if (actual) {
				result = ValidationResult.NOT_PREFERED;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Lowers the score by 0.1 per mismatch plus the preference cost, then truncates to two
	 * decimals toward zero: a raw 0.567 becomes 0.56 and a raw -0.123 becomes -0.12. Example:
	 * three mismatches on a MEDIUM descriptor cost 0.3 + 0.15 = 0.45.
	 */
	private void updateRecommendationScore(RecommendedVisualization recommendation, int violationCount) {
		double score = recommendation.getScore();
		if (violationCount > 0) {
			score -= violationCount * PREFERENCE_MISMATCH_COST;
		}
		switch (preference) {
		case LOW:
			score -= LOW_PREFERENCE_COST;
			break;
		case MEDIUM:
			score -= MEDIUM_PREFERENCE_COST;
			break;
		default:
			break;
		}
		recommendation.setScore(((int) (score * 100)) / (double) 100);
	}

	/**
	 * Counts soft mismatches only; FAIL results are ignored here and reject only in validate.
	 * Leaves the score untouched when the number of features differs from the number of non-empty
	 * axes.
	 */
	public void updateScore(RecommendedVisualization recommendation) {
		List<ExtractedFeatureSet> features = new ArrayList<>();
		features.addAll(recommendation.getFeatures());
		// An axis counts as used when it differs from the empty axis of its own type.
		if (features.size() != this.axes.stream().filter(a -> !Axis.emptyAxis(a.getAxisType()).equals(a)).count())
			return;
		int index;
		int axis;
		boolean nullable;
		boolean positive;
		Requirment nullReq;
		Requirment posReq;
		ValidationResult result;
		ExtractedFeatureSet feature;
		DataType dType;
		int mismatches = 0;
		for (index = 0; index < features.size(); index++) {
			// Each feature is checked against the slot its bound axis type points to, not against
			// its position in the feature list.
			axis = features.get(index).getAxis().getPosition();
			feature = features.get(index);
			nullReq = this.axes.get(axis).getNullable();
			nullable = feature.isNullable();
			result = validateRequirment(nullReq, nullable);
			if (ValidationResult.NOT_PREFERED == result) {
				mismatches++;
			}
			posReq = this.axes.get(axis).getPositive();
			positive = features.get(index).isPositive();
			result = validateRequirment(posReq, positive);
			if (ValidationResult.NOT_PREFERED == result) {
				mismatches++;
			}
			Requirment varianceReq = this.axes.get(axis).getHighVariance();
			boolean highVariance = feature.isHighVariance();
			result = validateRequirment(varianceReq, highVariance);
			if (ValidationResult.NOT_PREFERED == result) {
				mismatches++;
			}
			// One extra mismatch for a feature bound as CATEGORY whose column type is numeric; a
			// null data type adds nothing.
			if (feature.getFeatureType() == BasicType.CATEGORY) {
				dType = feature.getColumn().getDataType();
				if (dType != null && dType.isNumeric()) {
					mismatches++;
				}
			}
		}
		updateRecommendationScore(recommendation, mismatches);
	}

	/**
	 * Requires the axis to list the feature type, the feature's concept and its quantity class.
	 * Then the column's distinct count must reach the high-level minimum, unless the feature's
	 * quantity is NONE or the column's count is undefined; those two exceptions are checked before
	 * descHl is consulted.
	 */
	private boolean validateTypeAndQuantity(BasicType type, int axis, ExtractedFeatureSet feature) {
		if (this.axes.get(axis).getTypes().contains(type) && this.axes.get(axis).getConcepts().contains(feature.getConcept())
				&& this.axes.get(axis).getQuantities().contains(feature.getQuantity())) {
			int quantity = feature.getColumn().getQuantity();
			return ((feature.getQuantity() == Quantity.NONE) || (feature.getColumn().isQuantityUndefined())
					|| (quantity >= descHl.getMinDistinctCount()));
		}
		return false;
	}

	/**
	 * Hard check: the feature count must equal the number of used axes, then every feature must
	 * pass the type, concept and quantity test and break no MUST or MUST_NOT requirement. The
	 * first failure returns false, and PREFERED mismatches never reject.
	 */
	public boolean validate(RecommendedVisualization recommendation) {
		List<ExtractedFeatureSet> features = new ArrayList<>();
		features.addAll(recommendation.getFeatures());
		if (features.size() !=  this.axes.stream().filter(a -> !Axis.emptyAxis(a.getAxisType()).equals(a)).count())
			return false;
		BasicType type;
		int index;
		int axis;
		boolean nullable;
		boolean positive;
		Requirment nullReq;
		Requirment posReq;
		ValidationResult result;
		ExtractedFeatureSet feature;
		for (index = 0; index < features.size(); index++) {
			type = features.get(index).getFeatureType();
			axis = features.get(index).getAxis().getPosition();
			feature = features.get(index);
			if (!validateTypeAndQuantity(type, axis, feature)) {
				return false;
			}
			nullReq = this.axes.get(axis).getNullable();
			nullable = feature.isNullable();
			result = validateRequirment(nullReq, nullable);
			if (ValidationResult.FAIL == result) {
				return false;
			}
			posReq = this.axes.get(axis).getPositive();
			positive = features.get(index).isPositive();
			result = validateRequirment(posReq, positive);
			if (ValidationResult.FAIL == result) {
				return false;
			}
			Requirment varianceReq = this.axes.get(axis).getHighVariance();
			boolean highVariance = feature.isHighVariance();
			result = validateRequirment(varianceReq, highVariance);
			if (ValidationResult.FAIL == result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Axis-wise by list index over this descriptor's axes, so other must have at least as many
	 * axes; the same holds for isSubsetOf and isIntersecting.
	 */
	public boolean isSupersetOf(ModelChartDescriptor other) {
		for (int index = 0; index < this.axes.size(); index++) {
			if (!this.axes.get(index).isSupersetOf(other.axes.get(index))) {
				return false;
			}
		}
		return true;
	}

	public boolean isSubsetOf(ModelChartDescriptor other) {
		for (int index = 0; index < this.axes.size(); index++) {
			if (!this.axes.get(index).isSubsetOf(other.axes.get(index))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each axis subtraction yields a list of pieces, and the cartesian product picks one piece per
	 * axis to form a candidate. Example: if X splits into two pieces and the other three axes give
	 * one each, two candidates result. Candidates equivalent to this descriptor are dropped, and
	 * each kept one has this name and equivalents but a fresh label.
	 */
	public List<ModelChartDescriptor> subtract(ModelChartDescriptor other) {
		List<ModelChartDescriptor> descriptors = new ArrayList<>();
		List<List<Axis>> subtracts = new ArrayList<>();
		for (int index = 0; index < this.axes.size(); index++) {
			List<Axis> sub = (this.axes.get(index).subtract(other.axes.get(index)));
			subtracts.add(sub);
		}
		List<List<Axis>> products = VisRecommenderUtils.cartesianProduct(subtracts);
		ModelChartDescriptor desc;
		for (List<Axis> p : products) {
			desc = new ModelChartDescriptor(this.name);
			desc.axes.addAll(p);
			desc.addEquivelants(this.getEquivelants());
			if (!desc.equaluivelant(this))
				descriptors.add(desc);
		}
		return descriptors;
	}

	public boolean isIntersecting(ModelChartDescriptor other) {
		for (int index = 0; index < this.axes.size(); index++) {
			if (!this.axes.get(index).isInersecting(other.axes.get(index))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Axis-wise intersection; the result carries both equivalent sets plus other's name as an
	 * equivalent, and gets a fresh label.
	 */
	public ModelChartDescriptor getIntersection(ModelChartDescriptor other) {
		ModelChartDescriptor intersection = new ModelChartDescriptor(this.name);
		List<Axis> intersections = new ArrayList<>();
		for (int index = 0; index < this.axes.size(); index++) {
			intersections.add(this.axes.get(index).getIntersection(other.axes.get(index)));
		}
		intersection.axes.addAll(intersections);
		intersection.addEquivelants(this.equivelants);
		intersection.addEquivelants(other.equivelants);
		intersection.addEquivelant(other.name);
		return intersection;
	}

	/**
	 * Like subtract, but also drops candidates equivalent to the intersection itself.
	 */
	public List<ModelChartDescriptor> subtractIntersection(ModelChartDescriptor intersection) {
		List<ModelChartDescriptor> descriptors = new ArrayList<>();
		List<List<Axis>> subtracts = new ArrayList<>();
		for (int index = 0; index < this.axes.size(); index++) {
			subtracts.add(this.axes.get(index).subtract(intersection.axes.get(index)));
		}
		List<List<Axis>> products = VisRecommenderUtils.cartesianProduct(subtracts);
		ModelChartDescriptor desc;
		for (List<Axis> p : products) {
			desc = new ModelChartDescriptor(this.name);
			desc.axes.addAll(p);
			desc.addEquivelants(this.getEquivelants());
			if (!desc.equaluivelant(this) && !desc.equaluivelant(intersection))
				descriptors.add(desc);
		}
		return descriptors;
	}

	/**
	 * Requires the same name and equivalent set and every axis pair combinable; in addition, of
	 * the axes that are categorical in this descriptor, all but the last must be equal in both.
	 * Example: with two categorical axes, only the later one in axis order may differ.
	 */
	public boolean isCombinable(ModelChartDescriptor other){
		if(!this.name.equals(other.name))
			return false;
		if(!this.equivelants.equals(other.equivelants))
			return false;
		List<Integer> categoricalsIndices = new ArrayList<>();
		int lastCategoryIndex = 0;
		for (int index = 0; index < this.axes.size(); index++) {
			if(this.axes.get(index).isCategorical()){
				categoricalsIndices.add(index);
				lastCategoryIndex = index;
			}
			if (!this.axes.get(index).isCombinable(other.axes.get(index))) {
				return false;
			}
		}
		for(int index : categoricalsIndices){
			if(index != lastCategoryIndex && !this.axes.get(index).equals(other.axes.get(index))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts from a copy of this, so label and name come from this; equivalents are unioned and
	 * each axis is replaced by its combination with other's axis at the same index.
	 */
	public ModelChartDescriptor combine(ModelChartDescriptor other) {
		ModelChartDescriptor combined = new ModelChartDescriptor(this);
		combined.equivelants.addAll(other.equivelants);
		for (int index = 0; index < combined.axes.size(); index++) {
			combined.axes.set(index, combined.axes.get(index).combine(other.axes.get(index)));
		}
		return combined;
	}

	/**
	 * Compares axes only, by index; unlike equals it ignores label, name, equivalents and
	 * preference.
	 */
	public boolean equaluivelant(Object other) {
		if (!(other instanceof ModelChartDescriptor))
			return false;
		ModelChartDescriptor otherModel = (ModelChartDescriptor) other;
		// Type check unimplemented. We assume same type.
		for (int index = 0; index < this.axes.size(); index++) {
			if (!this.axes.get(index).equaluivelant(otherModel.axes.get(index)))
				return false;
		}
		return true;
	}

	/**
	 * Turns each axis's examples into strings with brackets and spaces stripped, then forms every
	 * cross-axis combination and prints it as a list with spaces removed. Example: if one axis
	 * yields a and b and every other axis one example each, two strings result.
	 */
	public List<String> generateExamples() {
		List<List<String>> products = new ArrayList<>();
		for (Axis axis : axes) {
			products.add(axis.generateExamples().stream()
					.map(x -> x.toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", ""))
					.collect(Collectors.toList()));
		}
		return VisRecommenderUtils.cartesianProduct(products).stream().map(x -> x.toString().replaceAll(" ", ""))
				.collect(Collectors.toList());
	}

	public void addEquivelant(String equivelant) {
		this.equivelants.add(equivelant);
	}

	public void addEquivelants(Set<String> inEquivelants) {
		this.equivelants.addAll(inEquivelants);
	}

	public IChartDescriptor getHighLevelDescriptor() {
		return descHl;
	}

	/**
	 * Includes label and preference, so descriptors with equivalent axes but different labels are
	 * not equal; use equaluivelant for an axis-only comparison. descHl is left out of both
	 * hashCode and equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((axes == null) ? 0 : axes.hashCode());
		result = prime * result + equivelants.hashCode();
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((preference == null) ? 0 : preference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ModelChartDescriptor))
			return false;
		ModelChartDescriptor other = (ModelChartDescriptor) obj;
		if (axes == null) {
			if (other.axes != null)
				return false;
		} else if (!axes.equals(other.axes))
			return false;
		if (!equivelants.equals(other.equivelants))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (preference != other.preference)
			return false;
		return true;
	}

	/**
	 * Returns the live list, so changing it changes this descriptor's validation, scoring and
	 * equality.
	 */
	public List<Axis> getAxes() {
		return axes;
	}
}
