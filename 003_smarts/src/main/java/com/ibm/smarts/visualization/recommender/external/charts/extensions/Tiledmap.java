/*
 * Recommends and binds a tiled map chart built from three layers: regions placed by a location
 * column, points placed by a location column, and coordinate points placed by latitude and
 * longitude columns, each with optional color, size or label slots. Both recommend and the public
 * bind build fresh layer objects and fill their slots through the private bind. That method
 * applies the given bindings first, then the geo columns, then the remaining columns to non-geo
 * slots, and reads the filled slots back as Binding objects whose slot names join layer and slot
 * type. recommend tries feature assignments derived from classify until one binds every column,
 * while validateBindings and the constraint path only check that the given bindings fit some
 * assignment. Labels, titles and descriptions come from NLG templates built from the filled
 * layers, or, as a fallback, from resource strings chosen by which slot names are bound.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.icu.text.MessageFormat;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.recommenders.core.utils.VisNLGUtils;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tiledmap implements IExternalChartDescriptor {

	/**
	 * Prefix of the BindingException message thrown when a slot name cannot be split into a known
	 * layer and slot type.
	 */
	private static final String INVALID_SLOT = "Invalid Slot: ";

	private static final String NAME = "Tiledmap";

	/**
	 * Joins layer and slot type names, e.g. "POINT" and "SIZE" give "POINT_SIZE". unpackBinding
	 * splits on it and requires exactly two tokens, so no LayerType or SlotType name may contain
	 * an underscore.
	 */
	private static final String LAYER_SLOT_SEPARATOR = "_";

	/**
	 * Score reported by getScore and passed to every recommendation this descriptor produces.
	 */
	private static final double SCORE = 1.0;

	/**
	 * Bundle base name for the NLG path in getDescription(columns, layers, locale); the template
	 * fallback uses BASE_STRING_NAME through getBundle instead.
	 */
	private static final String NLG_CODE = "strings.nlgRecommender";

	private static final String IDS_LBL_PLAIN = "IDS_LBL_PLAIN";
	private static final String IDS_TITLE_SIMPLE_SHOW = "IDS_TITLE_SIMPLE_SHOW";
	
	

	private static final String IDS_CHART_TYPE_PREFIX = "IDS_CHART_TYPE_";

	/**
	 * Used by unpackBinding as the required number of tokens in a slot name.
	 */
	private static final int NLG_TWO_PARAMS = 2;

	private static final Logger LOGGER = LoggerFactory.getLogger(Tiledmap.class);

	/**
	 * Per-locale cache of the fallback string bundle, filled lazily by getBundle and keyed by
	 * Locale.toString().
	 */
	private Map<String, ResourceBundle> resourceBundles = new HashMap<>();

	private static final String BASE_STRING_NAME = "strings.visRecommenderExtStrings";

	/**
	 * Key under which recommend stores the names of all bound columns in the NLG parameter map,
	 * next to the per-slot keys.
	 */
	private static final String ALL = "_ALL";

	private int rank;

	private static final String IDS_REGION = "IDS_REGION";

	private static final String IDS_REGION_COLOR = "IDS_REGION_COLOR";
	private static final String IDS_REGION_TITLE = "IDS_REGION_TITLE";
	private static final String IDS_REGION_COLOR_TITLE = "IDS_REGION_COLOR_TITLE";
	private static final String IDS_POINT = "IDS_POINT";
	private static final String IDS_POINT_TITLE = "IDS_POINT_TITLE";

	private static final String IDS_POINT_COLOR = "IDS_POINT_COLOR";
	private static final String IDS_POINT_COLOR_TITLE = "IDS_POINT_COLOR_TITLE";
	
	private static final String IDS_POINT_SIZE = "IDS_POINT_SIZE";
	private static final String IDS_POINT_SIZE_TITLE = "IDS_POINT_SIZE_TITLE";
	
	private static final String IDS_POINT_COLOR_SIZE = "IDS_POINT_COLOR_SIZE";
	private static final String IDS_POINT_COLOR_SIZE_TITLE = "IDS_POINT_COLOR_SIZE_TITLE";
	
	private static final String IDS_COORDS = "IDS_COORDS";
	private static final String IDS_COORDS_SIZE = "IDS_COORDS_SIZE";
	private static final String IDS_COORDS_COLOR = "IDS_COORDS_COLOR";
	private static final String IDS_COORDS_COLOR_SIZE = "IDS_COORDS_COLOR_SIZE";
	
	private static final String IDS_COORDS_TITLE = "IDS_COORDS_TITLE";
	private static final String IDS_COORDS_SIZE_TITLE = "IDS_COORDS_SIZE_TITLE";
	private static final String IDS_COORDS_COLOR_TITLE = "IDS_COORDS_COLOR_TITLE";
	private static final String IDS_COORDS_COLOR_SIZE_TITLE = "IDS_COORDS_COLOR_SIZE_TITLE";
	
	private static final String IDS_GENERIC_MEASURES = "IDS_GENERIC_MEASURES";
	
	
	private static final String IDS_MAP_TITLE = "IDS_MAP_TITLE";
	private static final String IDS_MAP_REGION_TITLE = "IDS_MAP_REGION_TITLE";
	private static final String IDS_MAP_COORD_TITLE = "IDS_MAP_COORD_TITLE";
	private static final String IDS_MAP_COORD_SIZE = "IDS_MAP_COORD_SIZE";
	private static final String IDS_MAP_COORD_COLOR = "IDS_MAP_COORD_COLOR";
	private static final String IDS_MAP_POINT_TITLE = "IDS_MAP_POINT_TITLE";
	private static final String IDS_MAP_AND = "IDS_MAP_AND";
	private static final String IDS_MAP_COMMA = "IDS_MAP_COMMA";
	private static final String IDS_MAP_REGION_COLOR = "IDS_MAP_REGION_COLOR";
	private static final String IDS_MAP_POINT_COLOR = "IDS_MAP_POINT_COLOR";
	private static final String IDS_MAP_POINT_SIZE = "IDS_MAP_POINT_SIZE";
	private static final String IDS_MAP_POINTS = "IDS_MAP_POINTS";
	private static final String IDS_MAP_BUBBLES = "IDS_MAP_BUBBLES";
	private static final String IDS_MAP_DESCRIPTION = "IDS_MAP_DESCRIPTION";
	private static final String IDS_MAP_REGION = "IDS_MAP_REGION";
	private static final String IDS_MAP_POINT = "IDS_MAP_POINT";
	private static final String IDS_MAP_COORDINATE = "IDS_MAP_COORDINATE";

	/**
	 * These keys equal the slot names from getSlots, so the label, title and description builders
	 * learn which slots are bound by checking key presence in the parameter map.
	 */
	private static final String REGION_LOCATION = "REGION_LOCATION";
	private static final String REGION_COLOR = "REGION_COLOR";
	private static final String POINT_LOCATION = "POINT_LOCATION";
	private static final String POINT_COLOR = "POINT_COLOR";
	private static final String POINT_SIZE = "POINT_SIZE";
	private static final String POINT_COLOR_SIZE = "POINT_COLOR_SIZE";
	private static final String COORDINATE_LATITUDE = "COORDINATE_LATITUDE";
	private static final String COORDINATE_LONGITUDE = "COORDINATE_LONGITUDE";
	private static final String COORDINATE_SIZE = "COORDINATE_SIZE";
	private static final String COORDINATE_COLOR = "COORDINATE_COLOR";

	/**
	 * Quantity set shared by every chart element below; all four levels are accepted.
	 */
	protected static Set<Quantity> quantities = new HashSet<Quantity>(
			Arrays.asList(Quantity.NONE, Quantity.FEW, Quantity.MODERATE, Quantity.MANY)
	);
	
	private final PreferenceLevel preference = PreferenceLevel.HIGH;

	/**
	 * One chart element per slot, ten in all, each with the same quantities, ANY requirements and
	 * a final argument of 1.
	 */
	private static List<ChartElement> chartElements = Arrays.asList(
			// REGION_LOCATION
			new ChartElement(StdChartElements.REGION_LOCATION.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// REGION_COLOR
			new ChartElement(StdChartElements.REGION_COLOR.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// POINT_LOCATION
			new ChartElement(StdChartElements.POINT_LOCATION.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// POINT_COLOR
			new ChartElement(StdChartElements.POINT_COLOR.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// POINT_SIZE
			new ChartElement(StdChartElements.POINT_SIZE.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// COORDINATE_LONGITUDE
			new ChartElement(StdChartElements.COORDINATE_LONGITUDE.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// COORDINATE_LATITUDE
			new ChartElement(StdChartElements.COORDINATE_LATITUDE.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// COORDINATE_COLOR
			new ChartElement(StdChartElements.COORDINATE_COLOR.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// COORDINATE_SIZE
			new ChartElement(StdChartElements.COORDINATE_SIZE.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1),
			// COORDINATE_LABEL
			new ChartElement(StdChartElements.COORDINATE_LABEL.name(), quantities, Requirment.ANY, Requirment.ANY,
					Requirment.ANY, 1));

	@Override
	public List<ChartElement> getElements() {
		return chartElements;
	}

	/**
	 * Layer kinds that prefix slot names; fromString needs an exact, case-sensitive match and
	 * returns null otherwise, which unpackBinding turns into a BindingException.
	 */
	private enum LayerType {
		REGION, POINT, COORDINATE;

		static LayerType fromString(String layer) {
			for (LayerType e : LayerType.values()) {
				if (e.name().equals(layer)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * Kinds of column feature, each tied to the ontology concept string that column concepts and
	 * Feature.concept are compared against; Features uses them as map keys.
	 */
	private enum FeatureType {
		LOCATION(BasicType.LOCATION.getOntologyConcept()),
		MEASURE(BasicType.MEASURE.getOntologyConcept()),
		DATE(BasicType.DATE.getOntologyConcept()),
		ENTITY(BasicType.ENTITY.getOntologyConcept()),
		LATITUDE("http://www.ibm.com/ontologies/waca/domain/common#Latitude"),
		LONGITUDE("http://www.ibm.com/ontologies/waca/domain/common#Longitude");

		String concept;

		FeatureType(String concept) {
			this.concept = concept;
		}

		/**
		 * The three geo kinds; they drive the ordering of feature assignments in recommend, the
		 * choice of geo slots and the check that a used layer has all its geo slots filled.
		 */
		static List<FeatureType> getGeoFeatureTypes() {
			return Arrays.asList(LOCATION, LONGITUDE, LATITUDE);
		}	
	}

	/**
	 * Slot kinds with the feature types they accept and a preference that orders filling of
	 * non-geo slots inside a layer; LABEL accepts entity, location or date concepts when columns
	 * are matched by concept.
	 */
	private enum SlotType {
		LOCATION(FeatureType.LOCATION, SlotTypePreference.HIGH),
		COLOR(Arrays.asList(FeatureType.MEASURE), SlotTypePreference.MEDIUM),
		SIZE(Arrays.asList(FeatureType.MEASURE), SlotTypePreference.HIGH),
		LATITUDE(FeatureType.LATITUDE, SlotTypePreference.HIGH),
		LONGITUDE(FeatureType.LONGITUDE, SlotTypePreference.HIGH),
		LABEL(Arrays.asList(FeatureType.ENTITY, FeatureType.LOCATION, FeatureType.DATE), SlotTypePreference.LOW);

		List<FeatureType> featureTypes = new ArrayList<>();

		SlotTypePreference slotTypePreference;

		SlotType(FeatureType type, SlotTypePreference slotTypePreference) {
			featureTypes.add(type);
			this.slotTypePreference = slotTypePreference;
		}

		SlotType(List<FeatureType> types, SlotTypePreference slotTypePreference) {
			featureTypes.addAll(types);
			this.slotTypePreference = slotTypePreference;
		}

		/**
		 * A slot type counts as non-geo by its first feature type only, which yields COLOR, SIZE
		 * and LABEL; LABEL is included because its first type is ENTITY, even though it also lists
		 * LOCATION.
		 */
		static List<SlotType> getNonGeoSlotTypes() {
			return Arrays.asList(SlotType.values()).stream().filter(
					slotType -> !FeatureType.getGeoFeatureTypes().contains(slotType.featureTypes.get(0)))
					.collect(Collectors.toList());
		}

		static SlotType fromString(String t) {
			for (SlotType e : SlotType.values()) {
				if (e.name().equals(t)) {
					return e;
				}
			}
			return null;
		}
	}

	private enum SlotTypePreference {
		HIGH, MEDIUM, LOW;
	}

	/**
	 * One slot of one layer; columns holds expression ids, more than one when a hierarchical
	 * column fills it, and an empty list means the slot is free.
	 */
	private static class Slot {

		private LayerType layer;

		private SlotType type;

		private List<String> columns = new ArrayList<>();
		
		private FeatureType preferenceFeatureType;
		
		Slot(LayerType layer, SlotType type) {
			this.layer = layer;
			this.type = type;
		}
		
		/**
		 * Copies the column list so later changes to the slot do not alter the returned Binding;
		 * the slot name is rebuilt as layer plus separator plus type, e.g. "REGION_COLOR".
		 */
		Binding getBinding() {
			return new Binding(new ArrayList<>(columns), layer.name() + LAYER_SLOT_SEPARATOR + type.name());			
		}

		public FeatureType getPreferenceFeatureType() {
			return preferenceFeatureType;
		}

		public void setPreferenceFeatureType(FeatureType featureType) {
			this.preferenceFeatureType = featureType;
		}

		public LayerType getLayerType() {
			return layer;
		}

		public SlotType getSlotType() {
			return type;
		}

		public List<String> getColumns() {
			return columns;
		}

		@Override
		public String toString() {
			return "Slot [layer=" + layer + ", type=" + type + ", columns=" + columns + ", preference="
					+ preferenceFeatureType + "]";
		}

		/**
		 * Fills the slot only when it is still empty, so the first binding or placement for a slot
		 * wins and later calls leave it unchanged.
		 */
		public boolean addColumns(List<String> newColumns) {
			if (columns.isEmpty()) {
				columns.addAll(newColumns);
			}

			return false;
		}

		/**
		 * Appends without checking for existing columns; addColumnsToActiveLayers only calls it on
		 * slots that are still empty.
		 */
		public void addColumn(String columnName) {
			columns.add(columnName);

		}

		public boolean hasColumns() {
			return !columns.isEmpty();
		}
	}

	/**
	 * A layer owns one Slot per slot type, in the order given. The active flag is set once a
	 * binding or geo placement puts a column into any of its slots, and getNonGeoSlots uses it to
	 * fill active layers before inactive ones.
	 */
	private abstract static class BaseLayer {

		private List<Slot> slotList = new ArrayList<>();

		private List<SlotType> slotTypes;

		private List<String> slotNames;

		private boolean active;

		private LayerType type;

		/**
		 * Slot names are computed once, e.g. a POINT layer yields POINT_LOCATION, POINT_COLOR and
		 * POINT_SIZE, and getSlots concatenates them across layers.
		 */
		BaseLayer(LayerType layerType, List<SlotType> slotTypes) {
			slotTypes.forEach(slotType -> slotList.add(new Slot(layerType, slotType)));
			this.type = layerType;
			this.slotTypes = slotTypes;
			this.active = false;
			this.slotNames = slotTypes.stream().map(slot -> this.type + LAYER_SLOT_SEPARATOR + slot.name())
					.collect(Collectors.toList());
		}

		public List<Slot> getSlotList() {
			return slotList;
		}

		public List<SlotType> getSlotTypes() {
			return slotTypes;
		}

		public List<String> getSlotNames() {
			return slotNames;
		}

		boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		LayerType getLayerType() {
			return this.type;
		}

		public boolean contains(SlotType slotType) {
			return this.slotTypes.contains(slotType);
		}

		@Override
		public String toString() {
			return "BaseLayer [slotList=" + this.slotList + ", active=" + active + ", type=" + this.type + "]";
		}

		/**
		 * Returns the first slot of that type, or null when the layer does not have it, e.g. SIZE
		 * on a REGION layer.
		 */
		public Slot getSlotOfType(SlotType slotType) {
			Optional<Slot> result = slotList.stream().filter(slot -> slot.type == slotType).findFirst();
			return result.isPresent() ? result.get() : null;
		}
	}

	/**
	 * Region layer: a LOCATION slot plus a COLOR slot; it has no SIZE slot, so sizes can only go
	 * to point or coordinate layers.
	 */
	private static class LocationRegion extends BaseLayer {
		private LocationRegion() {
			super(LayerType.REGION, Arrays.asList(SlotType.LOCATION, SlotType.COLOR));
		}
	}

	/**
	 * Point layer: location, color and size, in that order, which is also the order its bindings
	 * are emitted in.
	 */
	private static class LocationPoint extends BaseLayer {
		private LocationPoint() {
			super(LayerType.POINT, Arrays.asList(SlotType.LOCATION, SlotType.COLOR, SlotType.SIZE));
		}
	}

	/**
	 * Coordinate layer: both LATITUDE and LONGITUDE must be filled for it to be accepted in
	 * recommend, and its LABEL slot is the only place entity columns can go.
	 */
	private static class CoordinatePoint extends BaseLayer {
		private CoordinatePoint() {
			super(LayerType.COORDINATE,
					Arrays.asList(SlotType.LATITUDE, SlotType.LONGITUDE, SlotType.COLOR, SlotType.SIZE, SlotType.LABEL));
		}
	}

	/**
	 * Groups the columns of one feature assignment by FeatureType. Every type gets a list up
	 * front, so the getters return an empty list rather than null for types with no columns.
	 */
	private static class Features {
		private Map<FeatureType, List<IDataColumn>> featuresMap = new EnumMap<>(FeatureType.class);

		Map<String, Feature> columnFeatureMap = new HashMap<>();

		Features(List<Feature> features) {
			Arrays.asList(FeatureType.values()).stream().filter(k -> {
				return featuresMap.get(k) == null;
			}).forEach(k -> {
				featuresMap.put(k, new ArrayList<>());
			});
			// Each feature is filed under exactly one key chosen by its concept. classify only
			// emits the ENTITY, LOCATION, MEASURE, LATITUDE and LONGITUDE concepts, so one branch
			// matches; date columns appear under ENTITY because classify tags them that way, and
			// the DATE list stays empty.
			features.forEach(f -> {
				FeatureType key = null;
				if (f.concept.equals(BasicType.LOCATION.getOntologyConcept())) {
					key = FeatureType.LOCATION;
				}

				if (f.concept.equals(FeatureType.LATITUDE.concept)) {
					key = FeatureType.LATITUDE;
				}

				if (f.concept.equals(FeatureType.LONGITUDE.concept)) {
					key = FeatureType.LONGITUDE;
				}

				if (f.concept.equals(BasicType.ENTITY.getOntologyConcept())) {
					key = FeatureType.ENTITY;
				}

				if (f.concept.equals(BasicType.MEASURE.getOntologyConcept())) {
					key = FeatureType.MEASURE;
				}

				featuresMap.get(key).add(f.column);

			});

		}

		/**
		 * True when at least one LOCATION, LONGITUDE or LATITUDE column is present; without one
		 * the private bind returns no bindings for this assignment.
		 */
		boolean hasGeoColumns() {
			List<FeatureType> geoFeat = FeatureType.getGeoFeatureTypes();
			return geoFeat.stream().anyMatch(f -> !featuresMap.get(f).isEmpty());
		}

		Feature getFeature(String column) {
			return columnFeatureMap.get(column);
		}

		List<IDataColumn> getFeature(FeatureType featureType) {
			return featuresMap.get(featureType);
		}

		List<IDataColumn> getLocations() {
			return featuresMap.get(FeatureType.LOCATION);
		}

		List<IDataColumn> getMeasures() {
			return featuresMap.get(FeatureType.MEASURE);
		}

		List<IDataColumn> getCategories() {
			return featuresMap.get(FeatureType.ENTITY);
		}

		List<IDataColumn> getLongitudes() {
			return featuresMap.get(FeatureType.LONGITUDE);
		}

		List<IDataColumn> getLatitudes() {
			return featuresMap.get(FeatureType.LATITUDE);
		}

		@Override
		public String toString() {
			return "Features [featuresMap=" + featuresMap + ", columnFeatureMap=" + columnFeatureMap + "]";
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Features features = (Features) o;
			return Objects.equals(featuresMap, features.featuresMap)
					&& Objects.equals(columnFeatureMap, features.columnFeatureMap);
		}

		@Override
		public int hashCode() {

			return Objects.hash(featuresMap, columnFeatureMap);
		}
	}

	/**
	 * Wraps one feature assignment from recommend into a Features grouping for the private bind.
	 */
	private Features extractMapFeatures(List<Feature> features) {
		return new Features(features);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public PreferenceLevel getPreference() {
		return this.preference;
	}

	/**
	 * Parses "LAYER_SLOT", e.g. "POINT_SIZE", into POINT and SIZE, and rejects any name with a
	 * different token count or an unknown part. When a feature is given, the slot must accept its
	 * concept. When layers are given, the columns go into the matching slot of the first layer of
	 * that type and the layer is marked active.
	 */
	private void unpackBinding(Binding binding, Optional<Feature> feature, List<BaseLayer> layerList)
			throws BindingException {
		String[] tokens = binding.getSlot().trim().split(LAYER_SLOT_SEPARATOR);
		if (tokens.length != NLG_TWO_PARAMS)
			throw new BindingException(INVALID_SLOT + binding.getSlot());

		LayerType layerType = LayerType.fromString(tokens[0]);
		if (layerType == null)
			throw new BindingException(INVALID_SLOT + binding.getSlot());

		SlotType slotType = SlotType.fromString(tokens[1]);
		if (slotType == null)
			throw new BindingException(INVALID_SLOT + binding.getSlot());

		// Check the binding is valid
		if (feature.isPresent() && slotType.featureTypes.stream()
				.noneMatch(s -> s.concept.equals(feature.get().concept))) {
			throw new BindingException("Invalid binding - types do not match " + binding);
		}

		// A null layer list means validation only, as used by validateFeatureBindings; nothing is
		// placed.
		if (layerList == null) {
			return;
		}
		// The lists built here hold one layer per type, so the first layer that matches is the
		// only candidate; its slot keeps any columns it already had.
		for (BaseLayer layer : layerList) {
			if (layer.getLayerType() == layerType && layer.contains(slotType)) {
				Slot slot = layer.getSlotOfType(slotType);
				if (slot != null) {
					layer.setActive(true);
					slot.addColumns(binding.getColumns());
					return;
				}
			}
		}
		return;
	}

	/**
	 * Places the caller's fixed bindings without feature checks, so only slot names are validated
	 * here.
	 */
	private void unpackBindings(List<Binding> inBindings, List<BaseLayer> layerList) throws BindingException {
		for (Binding b : inBindings) {
			unpackBinding(b, Optional.empty(), layerList);
		}
	}

	/**
	 * Indexes the assignment's features by column expression id, with repeated ids merged into one
	 * list. Each binding looks up its first column, takes one feature for it and type-checks it
	 * against the slot. Because each lookup removes the feature it uses, a column id bound by two
	 * bindings needs two features for it in this assignment; allMatch stops at the first failure.
	 */
	private boolean validateFeatureBindings(List<Feature> features, List<Binding> bindings) {
		Map<String, List<Feature>> featuresMap = features.stream().collect(Collectors.toMap(f -> {
			return f.column.getIdForExpression();
		}, f -> {
			return Stream.of(f).collect(Collectors.toList());
		}, (f1, f2) -> {
			return Stream.concat(f1.stream(), f2.stream()).collect(Collectors.toList());
		}));

		return bindings.stream().allMatch(b -> {
			try {
				List<Feature> matchingFeatures = featuresMap.getOrDefault(b.getColumns().get(0),
						Collections.emptyList());
				if (matchingFeatures.isEmpty()) {
					return false;
				}
				Feature feature = matchingFeatures.remove(0);
				unpackBinding(b, Optional.of(feature), null);
			} catch (BindingException e) {
				return false;
			}
			return true;
		});
	}

	/**
	 * Fills the layers in a fixed order: the caller's bindings, then geo columns (from the
	 * features when given, otherwise from column concepts), then the leftover columns into non-geo
	 * slots. With features, an empty result means rejection: no geo column, a column left
	 * unplaced, or a used layer missing a geo slot. Emits one Binding per filled slot.
	 */
	private List<Binding> bind(List<BaseLayer> layerList, List<Binding> inBindings, List<IDataColumn> unboundColumns,
			Features featuresMap) throws BindingException {
		List<String> layerColumns = new ArrayList<>();
		unpackBindings(inBindings, layerList);
		List<FeatureType> geoFeatureTypes = FeatureType.getGeoFeatureTypes();
		List<IDataColumn> remainingColumns = unboundColumns;
		if (featuresMap != null) {
			if (!featuresMap.hasGeoColumns()) {
				return Collections.emptyList();
			}
			// Places every geo column of the assignment and removes it, with its hierarchy
			// members, from unboundColumns; remainingColumns refers to that same list, so the next
			// step sees only what is left.
			useFeaturesMapToPopulateLayers(layerColumns, featuresMap, geoFeatureTypes, layerList, unboundColumns);
		} else {
			// Without features, geo placement goes by each column's concepts, and a new list of
			// the columns still unplaced is returned.
			remainingColumns = addSlotsForGeoColumns(layerList, unboundColumns, layerColumns);
		}
		if (!remainingColumns.isEmpty()) {
			useColumnsToPopulateLayers(layerList, remainingColumns);
		}
		if (featuresMap != null) {
			// Any column that could not be placed rejects this feature assignment; recommend then
			// tries the next one.
			if (!unboundColumns.isEmpty()) {
				return Collections.emptyList();
			}
			List<FeatureType> geoFeatures = FeatureType.getGeoFeatureTypes();
			// Among layers with at least one filled slot, rejects the result if any slot whose
			// feature types are all geo is empty. Example: a POINT layer with POINT_SIZE filled
			// but POINT_LOCATION empty, or a COORDINATE layer with latitude but no longitude.
			boolean mandatoryGeoFeatureMissing = layerList.stream()
					.filter(layer -> layer.getSlotList().stream().anyMatch(s -> !s.columns.isEmpty())).anyMatch(layer -> layer.getSlotList().stream()
							.filter(s -> s.type.featureTypes.stream().allMatch(ft -> geoFeatures.contains(ft))).anyMatch(s -> s.columns.isEmpty()));
			if (mandatoryGeoFeatureMissing)
				return Collections.emptyList();
		}
		// Slots are walked in layer and slot order; distinct drops bindings that are equal, for
		// instance when two location slots share the same columns.
		return layerList.stream().flatMap(l -> l.getSlotList().stream()).filter(s -> !s.columns.isEmpty())
				.map(s -> s.getBinding()).distinct().collect(Collectors.toList());
	}

	/**
	 * Places each unbound column into the first geo slot type its concepts match, trying layers
	 * that already have some filled slot before empty layers, so a second geo column tends to join
	 * an existing layer. Only the first matching slot type is tried per column. Returns the
	 * columns whose ids were not placed.
	 */
	private List<IDataColumn> addSlotsForGeoColumns(List<BaseLayer> layerList, List<IDataColumn> unboundColumns,
			List<String> layerColumns) {
		List<LayerType> layerTypesWithSlotsAssigned = new ArrayList<>();
		List<LayerType> layerTypesWithNoSlotsAssigned = new ArrayList<>();
		for (BaseLayer locationLayer : layerList) {
			List<Slot> list = locationLayer.getSlotList();
			if (list.stream().anyMatch(Slot::hasColumns)) {
				layerTypesWithSlotsAssigned.add(locationLayer.type);
			} else {
				layerTypesWithNoSlotsAssigned.add(locationLayer.type);
			}
		}

		// Each column stops at the first geo slot type it qualifies for, even if no layer had a
		// free slot of that type, in which case the column stays in the returned list.
		unboundColumns.forEach(unboundColumn -> {
			List<String> concepts = unboundColumn.getFlatListOfConcepts();
			for (SlotType slotType : SlotType.values()) {
				if (!isGeoSlot(slotType, concepts)) {
					continue;
				}
				List<String> addedColumnNames = addColumnToSlots(layerList, unboundColumn, slotType,
						layerTypesWithSlotsAssigned);
				if (addedColumnNames.isEmpty()) {
					addedColumnNames = addColumnToSlots(layerList, unboundColumn, slotType,
							layerTypesWithNoSlotsAssigned);
				}
				layerColumns.addAll(addedColumnNames);
				break;
			}
		});
		return unboundColumns.stream().filter(unboundColumn -> !layerColumns.contains(unboundColumn.getIdForExpression()))
				.collect(Collectors.toList());
	}

	/**
	 * A slot is a geo target when its first feature type is geo and the column carries that
	 * concept, except that LOCATION is refused for columns tagged latitude or longitude. Example:
	 * a column with both the location and latitude concepts skips LOCATION and goes to LATITUDE.
	 */
	private boolean isGeoSlot(SlotType slotType, List<String> concepts) {
		FeatureType featureType = slotType.featureTypes.get(0);
		return FeatureType.getGeoFeatureTypes().contains(featureType)
				&& (!isGeoNonLocation(concepts) || slotType != SlotType.LOCATION) && concepts.contains(featureType.concept);
	}

	/**
	 * Only slot types with a single geo feature type are used here: LOCATION, LATITUDE and
	 * LONGITUDE. Each column of that feature goes to the first layer in list order with a free
	 * slot of that type, so a first location column fills REGION_LOCATION and a second fills
	 * POINT_LOCATION.
	 */
	private void useFeaturesMapToPopulateLayers(List<String> layerColumns, Features featuresMap,
			List<FeatureType> geoFeatureTypes, List<BaseLayer> layerList, List<IDataColumn> unboundColumns) {
		for (SlotType slotType : SlotType.values()) {
			FeatureType featureType = slotType.featureTypes.get(0);
			if (slotType.featureTypes.size() > 1 || !geoFeatureTypes.contains(featureType)) {
				continue;
			}
			List<IDataColumn> dataColumnList = featuresMap.getFeature(featureType);
			for (IDataColumn dataColumn : dataColumnList) {
				layerColumns.addAll(
						addColumnToSlots(layerList, dataColumn, slotType, Arrays.asList(LayerType.values())));
				removeColumn(unboundColumns, dataColumn);
			}
		}
	}

	/**
	 * Free non-geo slots of active layers come first, then those of inactive layers, each ordered
	 * by getNonGeoSlots. Example: active POINT layer, measures m1, m2 and m3: m1 goes to
	 * POINT_SIZE, m2 to POINT_COLOR and m3 to REGION_COLOR, leaving the region layer with a color
	 * but no location until the sharing step below.
	 */
	private void useColumnsToPopulateLayers(List<BaseLayer> layerList, List<IDataColumn> remainingColumns) {
		List<Slot> sortedSlots = getNonGeoSlots(layerList, true);
		sortedSlots.addAll(getNonGeoSlots(layerList, false));
		addColumnsToActiveLayers(remainingColumns, true, true, sortedSlots);
		List<Slot> regionAndPointSlots = layerList.stream().filter(l->l.getLayerType().equals(LayerType.REGION)||l.getLayerType().equals(LayerType.POINT))
		.flatMap(l->l.getSlotList().stream()).collect(Collectors.toList());
		boolean hasRegionNonLocationSlotsWithColumns = layerList.stream().filter(l->l.getLayerType().equals(LayerType.REGION)).flatMap(l->l.getSlotList().stream())
		.anyMatch(s->s.type!=SlotType.LOCATION && !s.columns.isEmpty());
		boolean hasPointNonLocationSlotsWithColumns = layerList.stream().filter(l->l.getLayerType().equals(LayerType.POINT)).flatMap(l->l.getSlotList().stream())
		.anyMatch(s->s.type!=SlotType.LOCATION && !s.columns.isEmpty());
		List<Slot> locationSlots = regionAndPointSlots.stream().filter(s -> s.type==SlotType.LOCATION).collect(Collectors.toList());
		List<Slot> locationSlotsWithColumns = locationSlots.stream().filter(s -> !s.columns.isEmpty()).collect(Collectors.toList());
		// Region and point layers both carry values but only one has a location: share it with the other
		if(hasRegionNonLocationSlotsWithColumns && hasPointNonLocationSlotsWithColumns && locationSlotsWithColumns.size()==1) {
			// The empty location slot gets the same list object as the filled one, so both layers
			// draw the same location columns; mutating one list changes both slots.
			locationSlots.stream().filter(s->s.columns.isEmpty()).forEach(s->s.columns=locationSlotsWithColumns.get(0).columns);
		}
	}

	/**
	 * Removes the column, or each member of its hierarchy, from unboundColumns by expression id.
	 * Each id is removed at most once, so a duplicate entry with the same id stays in the list.
	 */
	private void removeColumn(List<IDataColumn> unboundColumns, IDataColumn dataColumn) {
		List<String> dataColumnNames = new ArrayList<>();
		List<IDataColumn> hierarchyList = dataColumn.getHierarchy();
		if (hierarchyList == null || hierarchyList.isEmpty()) {
			dataColumnNames.add(dataColumn.getIdForExpression());
		} else {
			hierarchyList.forEach(h -> {
				dataColumnNames.add(h.getIdForExpression());
			});
		}
		ListIterator<IDataColumn> iterator = unboundColumns.listIterator();
		while (iterator.hasNext()) {
			String id = iterator.next().getIdForExpression();
			if (dataColumnNames.contains(id)) {
				iterator.remove();
				dataColumnNames.remove(id);
			}
		}
	}

	/**
	 * Collects the free COLOR, SIZE and LABEL slots of the layers whose active flag equals the
	 * argument, skipping filled slots and types a layer lacks.
	 */
	private List<Slot> getNonGeoSlots(List<BaseLayer> layerList, boolean active) {
		List<Slot> nonGeoSlots = new ArrayList<>();
		List<SlotType> nonGeoSlotTypes = SlotType.getNonGeoSlotTypes();
		// The negated XOR keeps a layer exactly when its active flag equals the requested value.
		layerList.stream().filter(layer -> !(active ^ layer.isActive())).forEach(layer -> {
			nonGeoSlotTypes.forEach(slotType -> {
				Slot slot = layer.getSlotOfType(slotType);
				if (slot == null || slot.hasColumns()) {
					return;
				}
				nonGeoSlots.add(slot);
			});
		});
		// Sorted by layer, REGION before POINT before COORDINATE, then by preference HIGH, MEDIUM,
		// LOW. Example for one inactive pass: REGION_COLOR, POINT_SIZE, POINT_COLOR,
		// COORDINATE_SIZE, COORDINATE_COLOR, COORDINATE_LABEL.
		nonGeoSlots.sort(Comparator.comparing((Slot s) -> {			
			if (s.layer == LayerType.REGION) {
				return 0;
			} else if(s.layer == LayerType.POINT) {
				return 1;
			} else {
				return 2;
			}
		}).thenComparing(s -> {
			if (s.getSlotType().slotTypePreference == SlotTypePreference.HIGH) {
				return 0;
			} else if (s.getSlotType().slotTypePreference == SlotTypePreference.MEDIUM) {
				return 1;
			} else {
				return 2;
			}
		}));
		return nonGeoSlots;
	}

	/**
	 * True when any concept of the column is latitude or longitude; isGeoSlot uses it to keep such
	 * columns out of LOCATION slots.
	 */
	private boolean isGeoNonLocation(List<String> concepts) {
		List<FeatureType> geoFeatureTypes = FeatureType.getGeoFeatureTypes();
		for (String concept : concepts) {
			for (FeatureType featureType : geoFeatureTypes) {
				if (concept.equals(featureType.concept) && featureType != FeatureType.LOCATION) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks the slots in the given order and gives each free slot the first remaining column that
	 * has any concept the slot accepts. The column is removed from remainingColumns, so each
	 * column fills at most one slot, and the ids used are returned.
	 */
	private List<String> addColumnsToActiveLayers(List<IDataColumn> remainingColumns, boolean initialPreference,
			boolean addColumnsFlag, List<Slot> sortedSlots) {
		List<String> addedColumnIds = new ArrayList<>();
		for (Slot slot : sortedSlots) {
			if (slot.hasColumns()) {
				continue;
			}

			Iterator<IDataColumn> iterator = remainingColumns.iterator();
			while (iterator.hasNext()) {
				IDataColumn cd = iterator.next();
				List<String> concepts = cd.getFlatListOfConcepts();

				Set<String> slotConcepts = slot.type.featureTypes.stream().map(f -> f.concept)
						.collect(Collectors.toSet());
				if (concepts.stream().anyMatch(c -> slotConcepts.contains(c))) {
					if (addColumnsFlag) {
						// A hierarchical column fills the slot with the ids of all its hierarchy
						// members in order, so one slot can carry several columns.
						if (cd.isHierchical()) {
							List<String> idList = cd.getHierarchy().stream().map(IDataColumn::getIdForExpression)
									.collect(Collectors.toList());
							slot.addColumns(idList);
						} else {
							slot.addColumn(cd.getIdForExpression());
						}
						iterator.remove();
					}
					addedColumnIds.add(cd.getIdForExpression());
					// One column per slot: once matched, the scan moves on to the next slot.
					break;
				}
			}
		}
		return addedColumnIds;
	}

	/**
	 * Puts the column, or all members of its hierarchy, into the first layer among the selected
	 * types that has a free slot of the given type, and marks that layer active. Returns the ids
	 * placed, or an empty list when no such slot was free.
	 */
	private List<String> addColumnToSlots(List<BaseLayer> layerList, IDataColumn columnData, SlotType slotType,
			List<LayerType> selectedLayerTypes) {
		List<String> addedColumnIds = new ArrayList<>();
		for (BaseLayer locationLayer : layerList) {
			if (!selectedLayerTypes.contains(locationLayer.type)) {
				continue;
			}
			Slot slot = locationLayer.getSlotOfType(slotType);
			if (slot != null && slot.columns.isEmpty()) {
				List<IDataColumn> hierarchyList = null;
				List<String> columns = new ArrayList<>();
				hierarchyList = columnData.getHierarchy();
				if (hierarchyList == null || hierarchyList.isEmpty()) {
					columns.add(columnData.getIdForExpression());
				} else {
					hierarchyList.forEach(h -> {
						columns.add(h.getIdForExpression());
					});
				}
				slot.addColumns(columns);
				locationLayer.setActive(true);
				addedColumnIds.addAll(columns);
				return addedColumnIds;
			}
		}
		return addedColumnIds;
	}

	/**
	 * One way to read a column: the column paired with a single concept; classify may give one
	 * column several features.
	 */
	static class Feature {
		final IDataColumn column;
		final String concept;

		Feature(IDataColumn column, String concept) {
			this.column = column;
        	this.concept = concept;
		}

		@Override
		public String toString() {
			return "Feature [column=" + column + ", concept=" + concept + "]";
		}

		@Override
		public int hashCode() {
			return Objects.hash(column, concept);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Feature feature = (Feature) o;
			return Objects.equals(column, feature.column) && Objects.equals(concept, feature.concept);
		}
	}

	/**
	 * Lists every role a column could play. Entity or date concepts give an ENTITY feature; a
	 * concept in the semantic info under the location concept gives LOCATION, unless the column is
	 * tagged latitude or longitude; measure, latitude and longitude concepts each give their own
	 * feature. Example: a column tagged entity and measure yields two features, doubling the
	 * candidate assignments.
	 */
	private List<Feature> classify(IDataColumn column) {
		List<Feature> features = new ArrayList<>();
		List<String> concepts = column.getFlatListOfConcepts();

		if (concepts.contains(BasicType.ENTITY.getOntologyConcept())
				|| concepts.contains(BasicType.DATE.getOntologyConcept())) {
			features.add(new Feature(column, BasicType.ENTITY.getOntologyConcept()));
		}

		// Columns tagged latitude or longitude never get a LOCATION feature, so they cannot fill
		// region or point location slots.
		if (!concepts.contains(FeatureType.LATITUDE.concept) && !concepts.contains(FeatureType.LONGITUDE.concept)) {
			SemanticInfo semanticInfo = column.getSemanticInfo();
			if (semanticInfo != null) {
				List<ConceptInfo> conceptInfos = semanticInfo.getConcepts();
				List<ConceptInfo> conceptMatches = ConceptsUtil.getDescendantsOfConcept(conceptInfos,
						BasicType.LOCATION.getOntologyConcept());
				if (!conceptMatches.isEmpty()) {
					features.add(new Feature(column, BasicType.LOCATION.getOntologyConcept()));
				}
			}
		}

		if (concepts.contains(BasicType.MEASURE.getOntologyConcept())) {
			features.add(new Feature(column, BasicType.MEASURE.getOntologyConcept()));
		}

		if (concepts.contains(FeatureType.LATITUDE.concept)) {
			features.add(new Feature(column, FeatureType.LATITUDE.concept));
		}

		if (concepts.contains(FeatureType.LONGITUDE.concept)) {
			features.add(new Feature(column, FeatureType.LONGITUDE.concept));
		}

		return features;
	}

	/**
	 * Runs the private bind with no fixed bindings; a BindingException is turned into an empty
	 * list, which recommend treats like any other failed assignment.
	 */
	private List<Binding> bindFeatures(List<BaseLayer> layerList, Features featuresMap, List<IDataColumn> input) {
		List<Binding> bindings;
		try {
			bindings = bind(layerList, Collections.emptyList(), input, featuresMap);
		} catch (BindingException exc) {
			return Collections.emptyList();
		}
		return bindings;
	}

	/**
	 * Rejects constraints whose slot is not one of the names from getSlots, then resolves each
	 * constraint's first column id against the input, where the first column wins for duplicate
	 * ids. Ids that are not found are dropped, so getColumns detects them through a size mismatch.
	 */
	private List<IDataColumn> getColumnsFromConstraints(List<IDataColumn> input, List<Binding> constraints)
			throws RecommendationException {
		if (constraints.stream().anyMatch(b -> !getSlots().contains(b.getSlot()))) {
			throw new RecommendationException("Invalid binding slots");
		}
		Map<String, IDataColumn> columnMap = input.stream().collect(
				Collectors.toMap(IDataColumn::getIdForExpression, Function.identity(), (c1, c2) -> c1));

		List<IDataColumn> columns = constraints.stream().map(c -> columnMap.get(c.getColumns().get(0)))
				.filter(Objects::nonNull).collect(Collectors.toList());

		return columns;
	}

	/**
	 * Without constraints the whole input is grouped through IDataColumn.formHierarchy; with
	 * constraints, every constraint must resolve to exactly one input column or a
	 * RecommendationException is thrown.
	 */
	private List<IDataColumn> getColumns(List<Binding> constraints, List<IDataColumn> input)
			throws RecommendationException {
		List<IDataColumn> columns = null;
		if (constraints == null || constraints.isEmpty()) {
			columns = IDataColumn.formHierarchy(input);
		} else {
			columns = getColumnsFromConstraints(input, constraints);
			if (columns.size() != constraints.size()) {
				throw new RecommendationException("Invalid binding columns");
			}
		}
		return columns;
	}

	/**
	 * Returns null when no feature assignment yields bindings covering every column, or when none
	 * fits the given constraints; otherwise wraps the bindings and, when the parameters carry a
	 * locale, adds label, title and description.
	 */
	@Override
	public ExternalRecommendedVisualization recommend(String combinationId, List<IDataColumn> input,
			List<Binding> constraints, VisualizationParameters inParameters) throws RecommendationException {
		Map<String, String> mapColumnIdForExpresionToColumnName = getMapColumnIdForExpresionToColumnName(input);
		List<BaseLayer> layerList = new ArrayList<>();
		layerList.add(new LocationRegion());
		layerList.add(new LocationPoint());
		layerList.add(new CoordinatePoint());

		List<IDataColumn> columns = getColumns(constraints, input);

		// Each column is classified into its candidate features, and cartesianProduct turns these
		// per-column lists into the assignments tried below.
		List<List<Feature>> featureList = columns.stream().map(this::classify).collect(Collectors.toList());
		List<List<Feature>> cartesianProducts = VisRecommenderUtils.cartesianProduct(featureList);
		List<Binding> bindings = null;
		if (constraints == null || constraints.isEmpty()) {
			boolean found = false;
			Set<String> geoConcepts = FeatureType.getGeoFeatureTypes().stream().map(f -> f.concept)
					.collect(Collectors.toSet());
			// Assignments with more geo features are tried first. Example: [LOCATION, MEASURE] has
			// one geo feature and is tried before [ENTITY, MEASURE], which has none.
			List<List<Feature>> sortedProducts = cartesianProducts.stream()
					.sorted(Comparator
							.comparingDouble((List<Feature> cp) -> cp.stream().filter(f -> geoConcepts.contains(f.concept)).count())
							.reversed())
					.collect(Collectors.toList());
			for (List<Feature> cartesianProduct : sortedProducts) {
				// Layers and the column list are rebuilt for every attempt because the private
				// bind fills slots and removes placed columns from the list it is given.
				layerList.clear();
				layerList.add(new LocationRegion());
				layerList.add(new LocationPoint());
				layerList.add(new CoordinatePoint());

				List<IDataColumn> copyColumns = new ArrayList<>(columns);
				Features featuresMap = extractMapFeatures(cartesianProduct);
				bindings = bindFeatures(layerList, featuresMap, copyColumns);
				List<String> columnsFromBindings = bindings.stream().flatMap(b -> b.getColumns().stream())
						.collect(Collectors.toList());
				// An assignment is accepted only if every column's expression id appears in some
				// returned binding.
				found = columns.stream().allMatch(c -> columnsFromBindings.contains(c.getIdForExpression()));
				if (found) {
					break;
				}
			}
			if (!found) {
				return null;
			}
		} else {
			// With constraints, the constraints themselves become the bindings, provided at least
			// one assignment passes validateFeatureBindings.
			Optional<List<Feature>> solution = cartesianProducts.stream()
					.filter(f -> validateFeatureBindings(f, constraints)).findFirst();
			if (!solution.isPresent()) {
				return null;
			}
			bindings = constraints;
		}

		ExternalRecommendedVisualization recommendation = new ExternalRecommendedVisualization(this, bindings, getScore(), rank,
				combinationId);

		recommendation.setBaseFilterList(inParameters.getBaseFilterList());
		recommendation.setAggregationMap(inParameters.getAggregationMap());

		Locale locale = inParameters != null && inParameters.getRequestContext() != null ? inParameters.getRequestContext().locale : null;

		if (locale != null) {
			Map<String, List<String>> parameters = new HashMap<>();
			// Parameters map each bound slot name, e.g. "POINT_SIZE", to the display names of its
			// columns, looked up by expression id; the template builders test these keys.
			recommendation.getColumnBindings()
					.forEach(b -> parameters.put(b.getSlot(), b.getColumns().stream()
							.map(mapColumnIdForExpresionToColumnName::get).collect(Collectors.toList())));

			parameters.put(ALL, recommendation.getColumnBindings().stream()
					.flatMap(b -> b.getColumns().stream().map(mapColumnIdForExpresionToColumnName::get))
					.collect(Collectors.toList()));

			// Prefers the NLG description built from the filled layers and falls back to the
			// resource-string templates when NLG is unsupported for the locale or the NLG result
			// is empty.
			if (ChartNLGUtils.NLGSupported(locale)) {
				Optional<ChartDescription> des = getDescription(input, layerList, locale);
				if (des.isPresent()) {
					recommendation.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(),
							des.get().getDescription(), locale);
				} else {
					LOGGER.error("Failed to get chart description for tiledmap for a recommendation.");
					recommendation.setNaturalLanguage(getLabel(parameters, locale), getTitle(parameters, locale),
							getDescription(parameters, locale), locale);
				}
			} else {
				recommendation.setNaturalLanguage(getLabel(parameters, locale), getTitle(parameters, locale),
					getDescription(parameters, locale), locale);
			}
		}
		return recommendation;
	}

	/**
	 * Binds for an interactive edit: merges columns into hierarchies, places the fixed bindings
	 * and then the unbound columns without feature checks, and reports one BindingResult with the
	 * columns left unplaced and a score of 0.
	 */
	@Override
	public List<IBindingResult> bind(Locale locale, List<Binding> bound, Map<String, IDataColumn> boundColumnInfo,
			List<IDataColumn> unboundColumns, boolean forceBinding) throws BindingException {
		// Runs before binding so hierarchical groups are placed as one unit; it may rewrite
		// entries of bound and changes unbound in place.
		formHierarchies(bound, boundColumnInfo, unboundColumns);
		List<BaseLayer> layerList = new ArrayList<>();
		layerList.add(new LocationRegion());
		layerList.add(new LocationPoint());
		layerList.add(new CoordinatePoint());
		List<Binding> solutions = bind(layerList, bound, unboundColumns, null);
		List<Binding> bindings = solutions;
		Set<String> boundSet = bindings.stream().map(Binding::getColumns).flatMap(Collection::stream)
				.collect(Collectors.toSet());

		// Columns still unplaced after binding are reported by expression id so the caller can
		// show them as unbound.
		List<String> unboundColumnNames = unboundColumns.stream().map(IDataColumn::getIdForExpression).filter(id-> !boundSet.contains(id))
				.collect(Collectors.toList());

		BindingResult binding = new BindingResult(locale, getName(), bindings, unboundColumnNames, 0, preference);
		Stream<IDataColumn> boundColumns = boundColumnInfo.entrySet().stream().map(Map.Entry::getValue);
		List<IDataColumn> columns = Stream.concat(boundColumns, unboundColumns.stream()).collect(Collectors.toList());

		if (ChartNLGUtils.NLGSupported(locale)) {
			// The NLG text covers both bound and unbound columns, but layer phrases only come from
			// slots filled in layerList.
			Optional<ChartDescription> des = getDescription(columns, layerList, locale);
			if (des.isPresent()) {
				binding.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(), des.get().getDescription(), locale);
			}
			else {
				LOGGER.error("Failed to get a description for tiled map during binding.");
				addNaturalLanguageToBinding(locale, columns, binding);
			}
		} else {
			addNaturalLanguageToBinding(locale, columns, binding);
		}
		
		return Arrays.asList(binding);
	}

	/**
	 * Valid when at least one feature assignment of the columns accepts every binding's slot type;
	 * no layers are filled.
	 */
	@Override
	public boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings) {
		List<List<Feature>> featresList = columns.stream().map(this::classify).collect(Collectors.toList());

		List<List<Feature>> alternatives = VisRecommenderUtils.cartesianProduct(featresList);
		return alternatives.stream().anyMatch(f -> validateFeatureBindings(f, bindings));
	}

	/**
	 * Builds one phrase per layer that has a filled location, latitude or longitude slot,
	 * splitting its column names into locations and other values. These phrases feed the label
	 * and, with the chart type name, the title; the description comes from the columns' features.
	 * Returns empty on a template ParseException so callers can fall back.
	 */
	private Optional<ChartDescription> getDescription(List<IDataColumn> columns, List<BaseLayer> mapLayers, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle(NLG_CODE, locale);
		Map<String, String> idToName = getMapColumnIdForExpresionToColumnName(columns);

		List<String> layers = new ArrayList<>();
		for (BaseLayer layer : mapLayers) {
			List<String> locations = new ArrayList<>();
			List<String> nonLocations = new ArrayList<>();
			for (Slot slot : layer.getSlotList()) {
				if (!slot.getColumns().isEmpty()) {
					if (slot.getSlotType() == SlotType.LOCATION || slot.getSlotType() == SlotType.LATITUDE
							|| slot.getSlotType() == SlotType.LONGITUDE) {
						slot.getColumns().forEach(s -> locations.add(idToName.get(s)));
					} else {
						slot.getColumns().forEach(s -> nonLocations.add(idToName.get(s)));
					}
				}
			}
			// Layers with only value slots filled produce no phrase, since the templates need at
			// least one location.
			if (!locations.isEmpty()) {
				layers.add(getLayerText(layer.getLayerType(), locations, nonLocations, bundle));
			}
		}

		try {
			String chartName = bundle.getString(IDS_CHART_TYPE_PREFIX + getName());
			List<String> titleChartName = new ArrayList<>();
			titleChartName.add(chartName);
			List<Object> lblParams = new ArrayList<>();
			lblParams.add(layers);
			List<Object> ttlParams = new ArrayList<>();
			ttlParams.add(titleChartName);
			ttlParams.add(layers);
			String label = ChartNLGUtils.realiseNLG(bundle.getString(IDS_LBL_PLAIN), lblParams);
			String title = ChartNLGUtils.realiseNLG(bundle.getString(IDS_TITLE_SIMPLE_SHOW), ttlParams);
			String description = ChartNLGUtils.generateDescription(ChartNLGUtils.getFeaturesForDescription(columns),
					getMapColumnIdForExpresionToColumnName(columns), bundle);
			return Optional.of(new ChartDescription(label == null ? "" : label, title == null ? "" : title,
					description == null ? "" : description, locale));
		} catch (ParseException e) {
			LOGGER.error("Failed to get chart description for tiled map.", e);
			return Optional.empty();
		}
	}

	/**
	 * Chooses "IDS_LBL_<LAYER>_LAYER" when both value and location names are present, passing
	 * values first, and appends "_ONLY" when only one list is present. Example: a POINT layer with
	 * location and size uses IDS_LBL_POINT_LAYER; with only a location it uses
	 * IDS_LBL_POINT_LAYER_ONLY.
	 */
	private String getLayerText(LayerType layerType, List<String> locations, List<String> nonLocations,
			ResourceBundle bundle) {
		List<Object> params = new ArrayList<>();
		if (!nonLocations.isEmpty()) {
			params.add(nonLocations);
		}
		if (!locations.isEmpty()) {
			params.add(locations);
		}
		String resourceId = "IDS_LBL_" + layerType + "_LAYER";
		if (params.size() < 2) {
			resourceId += "_ONLY";
		}

		return ChartNLGUtils.realiseNLG(bundle.getString(resourceId), params);
	}

	/**
	 * Starting from the single bound column, each unbound column that IDataColumn.formHierarchy
	 * merges into one column with it is absorbed and removed. The binding is rebuilt from the
	 * merged hierarchy's ids, and the caller's unbound list is replaced in place with what
	 * remains.
	 */
	private Optional<Binding> checkColumnsFitInHierarchy(List<IDataColumn> boundColumns, List<IDataColumn> unbound, String slot) {
		IDataColumn processedColumn = boundColumns.get(0);
		List<IDataColumn> unboundTemp = new LinkedList<>(unbound);
		Iterator<IDataColumn> unboundIterator = unboundTemp.iterator();
		while (unboundIterator.hasNext()) {
			IDataColumn potentialCol = unboundIterator.next();
			List<IDataColumn> res = IDataColumn.formHierarchy(Arrays.asList(processedColumn, potentialCol));
			if (res.size() == 1) {
				processedColumn = res.get(0);
				unboundIterator.remove();
			}
		}
		Binding outBinding = new Binding(processedColumn.isHierchical() ? processedColumn.getHierarchy().stream()
				.map(IDataColumn::getIdForExpression).collect(Collectors.toList())
				: Arrays.asList(processedColumn.getIdForExpression()), slot);
		unbound.clear();
		unbound.addAll(unboundTemp);
		return Optional.of(outBinding);
	}

	/**
	 * For each fixed binding whose columns are all known, merges them into a hierarchy; when that
	 * yields a single column, absorbs matching unbound columns and replaces the binding. The
	 * unbound columns that remain are then grouped among themselves.
	 */
	private void formHierarchies(List<Binding> bound, Map<String, IDataColumn> boundColumnInfo, List<IDataColumn> unbound) {
		
		ListIterator<Binding> itr = bound.listIterator();
		while(itr.hasNext()) {
			Binding binding = itr.next();
			List<IDataColumn> boundColumns = binding.getColumns().stream().map(boundColumnInfo::get)
					.collect(Collectors.toList());
			// A binding that names a column missing from boundColumnInfo is left unchanged.
			if (boundColumns.contains(null))
				continue;
			
			boundColumns = IDataColumn.formHierarchy(boundColumns);
			if (boundColumns.size() == 1) {
				Optional<Binding> outBining = checkColumnsFitInHierarchy(boundColumns, unbound, binding.getSlot());
				if(outBining.isPresent()) {
					itr.set(outBining.get());
				}
			}
		}
		List<IDataColumn> unboundCopy = new ArrayList<IDataColumn>(unbound);
		unbound.clear();
		unbound.addAll(IDataColumn.formHierarchy(unboundCopy));
	}

	@Override
	public double getScore() {
		return SCORE;
	}

	/**
	 * Fallback label: one template id per bound layer, joined with the comma string and with "and"
	 * before the last, then formatted with the flattened parameters. When only the
	 * generic-measures id applies, the distinct column names are joined with commas instead.
	 */
	@Override
	public String getLabel(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);

		List<String> labelStringIds = getLabelStringId(parameters);

		StringBuffer labelStringIdBuffer = new StringBuffer();

		if (labelStringIds.size() == 1 && labelStringIds.get(0).equals(IDS_GENERIC_MEASURES)) {
			List<String> columnNames = parameters.values().stream().flatMap(Collection::stream).distinct()
					.collect(Collectors.toList());
			return String.join(", ", columnNames);
		}

		// Example with three ids A, B, C: A, comma, B, a space, and, C. With two ids: A, a space,
		// and, B. With one: A alone.
		for (int i = 0; i < labelStringIds.size(); i++) {
			if (i < labelStringIds.size() - 2) {
				labelStringIdBuffer.append(getStringFromBundle(bundle, labelStringIds.get(i)));
				labelStringIdBuffer.append(getStringFromBundle(bundle, IDS_MAP_COMMA));
			} else if (i == labelStringIds.size() - 2) {
				labelStringIdBuffer.append(getStringFromBundle(bundle, labelStringIds.get(i)));
				labelStringIdBuffer.append(" ");
				labelStringIdBuffer.append(getStringFromBundle(bundle, IDS_MAP_AND));
			} else {
				labelStringIdBuffer.append(getStringFromBundle(bundle, labelStringIds.get(i)));
			}
		}

		MessageFormat fLabel = new MessageFormat(labelStringIdBuffer.toString(), bundle.getLocale());
		return fLabel.format(VisNLGUtils.flattenParameters(parameters));
	}

	/**
	 * Fallback title: a single-layer template when exactly one layer is bound, otherwise composed
	 * from parts; placeholders for absent parameters are removed before formatting.
	 */
	@Override
	public String getTitle(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);

		String title = buildTitleString(parameters, bundle);

		title = VisNLGUtils.removeUnusedParameters(title, parameters);
		MessageFormat fLabel = new MessageFormat(title, bundle.getLocale());
		return fLabel.format(VisNLGUtils.flattenParameters(parameters));
	}

	/**
	 * Fallback description: the base text followed by one segment for each bound layer kind, in
	 * region, point, coordinate order.
	 */
	@Override
	public String getDescription(Map<String, List<String>> parameters, Locale locale) {
		ResourceBundle bundle = getBundle(locale);

		String description = getStringFromBundle(bundle, IDS_MAP_DESCRIPTION);
		if (region(parameters)) {
			description += getStringFromBundle(bundle, IDS_MAP_REGION);
		}
		if (points(parameters)) {
			description += getStringFromBundle(bundle, IDS_MAP_POINT);
		}
		if (coord(parameters)) {
			description += getStringFromBundle(bundle, IDS_MAP_COORDINATE);
		}

		description = VisNLGUtils.removeUnusedParameters(description, parameters);
		MessageFormat fLabel = new MessageFormat(description, bundle.getLocale());
		return fLabel.format(VisNLGUtils.flattenParameters(parameters));
	}

	/**
	 * Loads the fallback bundle once per locale string and reuses it from the cache afterwards.
	 */
	private ResourceBundle getBundle(Locale locale) {
		String localeString = locale.toString();
		ResourceBundle bundle = resourceBundles.get(localeString);
		if (bundle == null) {
			resourceBundles.put(localeString, ResourceBundle.getBundle(BASE_STRING_NAME, locale));
			bundle = resourceBundles.get(localeString);
		}
		return bundle;
	}

	/**
	 * Collects one label id per bound layer; IDS_GENERIC_MEASURES is used only when no layer is
	 * bound but some color or size slot is.
	 */
	private List<String> getLabelStringId(Map<String, List<String>> parameters) {
		List<String> labelIds = new ArrayList<>();
		if (region(parameters)) {
			addRegionLayerToLabel(parameters, labelIds);
		}
		if (points(parameters)) {
			addPointsLayerToLabel(parameters, labelIds);
		}
		if (coord(parameters)) {
			addCoordsLayerToLabel(parameters, labelIds);
		}
		if (labelIds.isEmpty() && measures(parameters)) {
			labelIds.add(IDS_GENERIC_MEASURES);
		}
		return labelIds;
	}

	private void addRegionLayerToLabel(Map<String, List<String>> parameters, List<String> labels) {
		if (parameters.containsKey(REGION_COLOR)) {
			labels.add(IDS_REGION_COLOR);
		} else {
			labels.add(IDS_REGION);
		}
	}

	/**
	 * Color and size together take precedence, then size alone, then color alone, otherwise the
	 * plain point label; the coordinate variant below follows the same order.
	 */
	private void addPointsLayerToLabel(Map<String, List<String>> parameters, List<String> labels) {
		if (parameters.containsKey(POINT_COLOR) && parameters.containsKey(POINT_SIZE)) {
			labels.add(IDS_POINT_COLOR_SIZE);
		} else if (parameters.containsKey(POINT_SIZE)) {
			labels.add(IDS_POINT_SIZE);
		} else if (parameters.containsKey(POINT_COLOR)) {
			labels.add(IDS_POINT_COLOR);
		} else {
			labels.add(IDS_POINT);
		}
	}

	private void addCoordsLayerToLabel(Map<String, List<String>> parameters, List<String> labels) {
		if (parameters.containsKey(COORDINATE_SIZE) && parameters.containsKey(COORDINATE_COLOR)) {
			labels.add(IDS_COORDS_COLOR_SIZE);
		} else if (parameters.containsKey(COORDINATE_SIZE)) {
			labels.add(IDS_COORDS_SIZE);
		} else if (parameters.containsKey(COORDINATE_COLOR)) {
			labels.add(IDS_COORDS_COLOR);
		} else {
			labels.add(IDS_COORDS);
		}
	}

	/**
	 * Returns the dedicated template when exactly one layer is bound. Otherwise it concatenates
	 * region, point and coordinate parts, falls back to the distinct column names when none
	 * applies, and always puts the map title prefix first.
	 */
	private String buildTitleString(Map<String, List<String>> parameters, ResourceBundle bundle) {
		String title = "";
		String id = getTitleStringId(parameters);
		if (id != null) {
			return getStringFromBundle(bundle, id);
		}
		if (region(parameters)) {
			title += getStringFromBundle(bundle, IDS_MAP_REGION_TITLE);
			if (parameters.containsKey(REGION_COLOR)) {
				title += getStringFromBundle(bundle, IDS_MAP_REGION_COLOR);
			}
		}

		if (points(parameters)) {
			title = addPointsLayerToTitle(parameters, bundle, title);
		}
		if (coord(parameters)) {
			title = addCoordsLayerToTitle(parameters, bundle, title);
		}
		if (title.isEmpty()) {
			List<String> columnNames = parameters.values().stream().flatMap(Collection::stream).distinct()
					.collect(Collectors.toList());
			title = String.join(", ", columnNames);
		}
		title = getStringFromBundle(bundle, IDS_MAP_TITLE) + title;
		return title;
	}

	/**
	 * Adds "and" when a region or point part precedes; bubbles are named when a size is bound,
	 * plain points otherwise, followed by the color and size clauses.
	 */
	private String addCoordsLayerToTitle(Map<String, List<String>> parameters, ResourceBundle bundle, String title) {
		if (region(parameters) || points(parameters)) {
			title += getStringFromBundle(bundle, IDS_MAP_AND);
		}
		if (parameters.containsKey(COORDINATE_SIZE)) {
			title += getStringFromBundle(bundle, IDS_MAP_BUBBLES);
		} else {
			title += getStringFromBundle(bundle, IDS_MAP_POINTS);
		}
		title += getStringFromBundle(bundle, IDS_MAP_COORD_TITLE);
		if (parameters.containsKey(COORDINATE_COLOR)) {
			title += getStringFromBundle(bundle, IDS_MAP_COORD_COLOR);
		}
		if (parameters.containsKey(COORDINATE_SIZE)) {
			if (parameters.containsKey(COORDINATE_COLOR)) {
				title += getStringFromBundle(bundle, IDS_MAP_AND);
			}
			title += getStringFromBundle(bundle, IDS_MAP_COORD_SIZE);
		}
		return title;
	}

	/**
	 * Same pattern as the coordinate part, but it only looks back to a region part for the leading
	 * "and".
	 */
	private String addPointsLayerToTitle(Map<String, List<String>> parameters, ResourceBundle bundle, String title) {
		if (region(parameters)) {
			title += getStringFromBundle(bundle, IDS_MAP_AND);
		}
		if (parameters.containsKey(POINT_SIZE)) {
			title += getStringFromBundle(bundle, IDS_MAP_BUBBLES);
		} else {
			title += getStringFromBundle(bundle, IDS_MAP_POINTS);
		}
		title += getStringFromBundle(bundle, IDS_MAP_POINT_TITLE);
		if (parameters.containsKey(POINT_COLOR)) {
			title += getStringFromBundle(bundle, IDS_MAP_POINT_COLOR);
		}
		if (parameters.containsKey(POINT_SIZE)) {
			if (parameters.containsKey(POINT_COLOR)) {
				title += getStringFromBundle(bundle, IDS_MAP_AND);
			}
			title += getStringFromBundle(bundle, IDS_MAP_POINT_SIZE);
		}
		return title;

	}

	private String getTitleStringIdForPoint(Map<String, List<String>> parameters) {
		if (parameters.containsKey(POINT_COLOR) && parameters.containsKey(POINT_SIZE)) {
			return IDS_POINT_COLOR_SIZE_TITLE;
		}

		else if (parameters.containsKey(POINT_SIZE)) {
			return IDS_POINT_SIZE_TITLE;
		}
		else if (parameters.containsKey(POINT_COLOR)) {
			return IDS_POINT_COLOR_TITLE;
		} 
		return IDS_POINT_TITLE;
		
	}

	private String getTitleStringIdForCoordinate(Map<String, List<String>> parameters) {
		if (parameters.containsKey(COORDINATE_SIZE) && parameters.containsKey(COORDINATE_COLOR)) {
			return IDS_COORDS_COLOR_SIZE_TITLE;
		}

		else if (parameters.containsKey(COORDINATE_SIZE)) {
			return IDS_COORDS_SIZE_TITLE;
		}

		else if (parameters.containsKey(COORDINATE_COLOR)) {
			return IDS_COORDS_COLOR_TITLE;
		}
		else {
			return IDS_COORDS_TITLE;
		}
	}

	/**
	 * Returns a template id only when exactly one of region, points and coordinates is bound, and
	 * null for mixes or none, which makes buildTitleString compose the title.
	 */
	private String getTitleStringId(Map<String, List<String>> parameters) {
		if (region(parameters) && !points(parameters) && !coord(parameters)) {
			if (parameters.containsKey(REGION_COLOR)) {
				return IDS_REGION_COLOR_TITLE;
			}
			return IDS_REGION_TITLE;
		}

		else if (!region(parameters) && points(parameters) && !coord(parameters)) {
			return getTitleStringIdForPoint(parameters);
		}

		else if (!region(parameters) && !points(parameters) && coord(parameters)) {
			return getTitleStringIdForCoordinate(parameters);
		}

		return null;
	}

	private boolean region(Map<String, List<String>> parameters) {
		return parameters.containsKey(REGION_LOCATION);
	}

	/**
	 * The coordinate layer counts as bound only when both latitude and longitude slot names are
	 * present.
	 */
	private boolean coord(Map<String, List<String>> parameters) {
		return parameters.containsKey(COORDINATE_LATITUDE) && parameters.containsKey(COORDINATE_LONGITUDE);
	}

	private boolean points(Map<String, List<String>> parameters) {
		return parameters.containsKey(POINT_LOCATION);
	}

	/**
	 * True when any color or size slot of any layer is bound.
	 */
	private boolean measures(Map<String, List<String>> parameters) {
		return parameters.containsKey(REGION_COLOR) || parameters.containsKey(POINT_COLOR)
				|| parameters.containsKey(POINT_SIZE) || parameters.containsKey(COORDINATE_COLOR)
				|| parameters.containsKey(COORDINATE_SIZE);
	}

	/**
	 * The slot names of fresh region, point and coordinate layers in that order: ten names, from
	 * REGION_LOCATION to COORDINATE_LABEL.
	 */
	@Override
	public List<String> getSlots() {
		List<BaseLayer> layerList = new ArrayList<>();
		layerList.add(new LocationRegion());
		layerList.add(new LocationPoint());
		layerList.add(new CoordinatePoint());

		return layerList.stream().flatMap(l -> l.getSlotNames().stream()).collect(Collectors.toList());
	}

	/**
	 * Counts the slot types across the three layers, 2 + 3 + 5 = 10, matching the number of names
	 * from getSlots.
	 */
	@Override
	public long getNumberOfChartsElements() {
		List<BaseLayer> layerList = new ArrayList<>();
		layerList.add(new LocationRegion());
		layerList.add(new LocationPoint());
		layerList.add(new CoordinatePoint());

		return layerList.stream().flatMap(l -> l.getSlotTypes().stream()).collect(Collectors.toList()).size();

	}

	@Override
	public boolean acceptsNoneAggregation() {
		return true;
	}
}
