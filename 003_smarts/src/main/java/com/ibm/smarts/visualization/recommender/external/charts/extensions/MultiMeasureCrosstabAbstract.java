/*
 * Recommends and binds crosstab charts. Input columns are split into hierarchical columns and flat
 * columns, and the flat ones are classified as entity, mixed or measure. Those groups then fill
 * the row, column and value slots in priority order. Both recommend and bind pass the groups to
 * bindColumns, which removes each column it places, so whatever is left in the lists afterwards
 * stayed unbound. Subclasses choose the slot set by overriding getMandatorySlots. Each result gets
 * its label, title and description from getDescription, either through the localized NLG bundle or
 * through the base class's parameter-based text.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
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

/**
 * This class provides an abstraction to generate recommended crosstab charts.
 * A crosstab chart can recommended with multiple slots. By default,
 * it provides three slots, two slots for bucketing the values and a value slot
 * which is bucketed with the measure expressions. This class can also support only
 * two slots, one slot for bucketing and a value slot.
 *
 */
public abstract class MultiMeasureCrosstabAbstract extends BaseMultiMeasureSlotChart {

   private static final Logger LOGGER = LoggerFactory.getLogger(MultiMeasureCrosstabAbstract.class);

   /**
    * Score used when at least one hierarchical column is present; without one, recommend uses
    * getMinChartScore() instead.
    */
   private static final double PREFERABLE_SCORE = 1.0;

   /**
    * Keys into the NLG resource bundle; the chart-type key is built as this prefix plus getName().
    */
   private static final String NLG_LABEL_ID = "IDS_LBL_BY_PLAIN_FOR";
   private static final String NLG_TITLE_ID = "IDS_TITLE_CROSSTAB";
   private static final String NLG_VIS_ID_PREFIX = "IDS_CHART_TYPE_";

   private static final String NLG_CODE = "strings.nlgRecommender";
   /**
    * Must equal the slot name of SlotType.VALUE, because getDescription uses it to separate value
    * columns from all the others.
    */
   private static final String VALUE_SLOT = "VALUE";

   /**
    * Name of the chart.
    */
   protected static final String CHART_NAME = "Crosstab";

   /**
    * Groups the slots draw from: HIERARCHY holds hierarchical columns, and the other three come
    * from the classifyColumns feature types of the same name.
    */
   enum ColumnType {
      HIERARCHY,
      ENTITY,
      MIXED,
      MEASURE
   }

   /**
    * Slots are bound in priority order. ROW and COLUMN each take one column from the first
    * non-empty hierarchy, entity or mixed group. VALUE then gathers every remaining mixed and
    * measure column into a single binding.
    */
   enum SlotType {
      ROW("ROW_HIERARCHY", 1, Arrays.asList(ColumnType.HIERARCHY, ColumnType.ENTITY, ColumnType.MIXED), false),
      COLUMN("COLUMN_HIERARCHY", 2, Arrays.asList(ColumnType.HIERARCHY, ColumnType.ENTITY, ColumnType.MIXED), false),
      VALUE("VALUE", 3, Arrays.asList(ColumnType.MIXED, ColumnType.MEASURE), true);

      private String slotName;
      private List<ColumnType> compatibleTypes;
      private int priority;
      // If True, then a single binding can have multiple columns. False means multiple bindings of the same slot.
      private boolean multiColumn;

      SlotType(final String name, final int prio,
            final List<ColumnType> compatibleTypes,
            final boolean multiColumn) {
         this.slotName = name;
         this.priority = prio;
         this.compatibleTypes = compatibleTypes;
         this.multiColumn = multiColumn;
      }

      String getSlotName() {
         return slotName;
      }

      public int getPriority() {
         return priority;
      }

      public List<ColumnType> getCompatibleTypes() {
         return compatibleTypes;
      }

      public boolean isMultiColumn() {
         return multiColumn;
      }
   }

    // Slots that must be bound for the chart.
   private List<MultiMeasureCrosstabAbstract.SlotType> mandatorySlots = Arrays.asList(SlotType.ROW, SlotType.COLUMN, SlotType.VALUE);

   /**
    * Returned by getNumberOfChartsElements as the element count for this chart.
    */
   private static final int MAX_COLUMNS = 50;

   protected MultiMeasureCrosstabAbstract(final String labelId, final String titleId,
         final String descriptionId, final List<ChartElement> elements,
         final PreferenceLevel preference) {
      super(CHART_NAME, labelId, titleId, descriptionId, elements, preference);
   }

   protected List<MultiMeasureCrosstabAbstract.SlotType> getMandatorySlots() {
      return mandatorySlots;
   }

   @Override
   public long getNumberOfChartsElements() {
      return MAX_COLUMNS;
   }

   /**
    * Return the expected slots names.
    * Slot name should be unique here.
    *
    */
   @Override
   public List<String> getSlots() {
      // Names follow the getMandatorySlots order, e.g. ROW_HIERARCHY, COLUMN_HIERARCHY, VALUE for
      // the three-slot variant.
      return getMandatorySlots().stream().map(s -> s.slotName).collect(Collectors.toList());
   }

   @Override
   public boolean acceptsNoneAggregation() {
      return true;
   }

   /**
    * A hierarchical column expands to the expression id of each level in its hierarchy, so one
    * binding can carry several ids; a flat column gives a one-element list.
    */
   protected static List<String> getColumnIdForExpression(final IDataColumn column) {
      if (column.isHierchical()) {
         return column.getHierarchy().stream().map(IDataColumn::getIdForExpression).collect(Collectors.toList());
      }
      return Arrays.asList(column.getIdForExpression());
   }

   protected static List<String> getColumnsIdForExpression(final Collection<IDataColumn> columns) {
      // Flattens in input order, so the ids of one hierarchy stay next to each other.
      return columns.stream().flatMap(c -> getColumnIdForExpression(c).stream()).collect(Collectors.toList());
   }

   /**
    * Mutates its inputs: it sorts inSlots and removes each placed column from its group list. A
    * slot that finds no column yields null and is dropped, so the result can hold fewer bindings
    * than there are slots.
    */
   private List<Binding> bindColumns(final List<SlotType> inSlots,
         final List<IDataColumn> hierarchies, final List<IDataColumn> entities,
         final List<IDataColumn> measures, final List<IDataColumn> mixed) {

      // The group lists are held by reference, so removals made inside binder are visible to the
      // caller once this method returns.
      final Map<ColumnType, List<IDataColumn>> columnTypeMap = new EnumMap<>(ColumnType.class);
      columnTypeMap.put(ColumnType.HIERARCHY, hierarchies);
      columnTypeMap.put(ColumnType.ENTITY, entities);
      columnTypeMap.put(ColumnType.MIXED, mixed);
      columnTypeMap.put(ColumnType.MEASURE, measures);

      // Bind to slots in the priority order.
      inSlots.sort(Comparator.comparingInt(SlotType::getPriority));

      // A single-column slot binds to the first column type that has columns available.
      // A multi-column slot consumes every compatible type into one binding.
      final Function<SlotType, Binding> binder = slot -> {
         final List<ColumnType> slotTypes = slot.getCompatibleTypes();
         Binding binding = null;
         final List<String> multiIds = new ArrayList<>();
         // For VALUE the loop visits MIXED then MEASURE; if both hold columns, the columns of both
         // go into one binding and both lists are emptied.
         for (final ColumnType slotType: slotTypes) {
            final List<IDataColumn> columns = columnTypeMap.get(slotType);
            if (columns.isEmpty()) {
               continue;
            }
            if (slot.isMultiColumn()) {
                // If it is multi-column, then we grab everything, in any case.
               multiIds.addAll(getColumnsIdForExpression(columns));
               // Rebuilt after each type, so the binding ends up holding the ids of every group
               // visited so far.
               binding = new Binding(new ArrayList<>(multiIds), slot.getSlotName());
               // Emptying the group means a second VALUE slot in the same call finds nothing and
               // yields null instead of binding these columns twice.
               columns.clear();
            } else {
               // For multiple binding slots like rows and columns, we grab first column.
               // The others will be taken care by multiple slots.
               final IDataColumn column = columns.remove(0);
               binding = new Binding(getColumnIdForExpression(column), slot.getSlotName());
               break;
            }
         }
         // Null when every compatible group was empty.
         return binding;
      };

      // Example with three slots, mixed [m1, m2] and measures [q1]: ROW takes m1, COLUMN takes m2,
      // and VALUE finds MIXED empty so binds [q1]. With mixed [m1] only, COLUMN gets null and is
      // filtered out.
      return inSlots.stream().map(binder::apply)
            .filter(Objects::nonNull).collect(Collectors.toList());
   }

    /**
     * {@inheritDoc}
     */
   @Override
    public ExternalRecommendedVisualization recommend(final String combinationId,
          final List<IDataColumn> columns, final List< Binding > constraints,
          final VisualizationParameters parameters) {

       final Map<FeatureType, List<IDataColumn>> classifications;
       final List<IDataColumn> hierarchies;
       final List<IDataColumn> entities, mixed, measures;
       double targetScore;

       // Hierarchical columns bypass classification; only the flat ones are passed to
       // classifyColumns.
       final Map<Boolean, List<IDataColumn>> partitioned =
                columns.stream().collect(Collectors.partitioningBy(IDataColumn::isHierchical));
       classifications = classifyColumns(partitioned.get(Boolean.valueOf(false)));
       hierarchies = partitioned.get(Boolean.valueOf(true));
       entities = classifications.getOrDefault(FeatureType.ENTITY, Collections.emptyList());
       mixed = classifications.getOrDefault(FeatureType.MIXED, Collections.emptyList());
       measures = classifications.getOrDefault(FeatureType.MEASURE, Collections.emptyList());

       targetScore = hierarchies.isEmpty() ? getMinChartScore() : PREFERABLE_SCORE;

       // With no hierarchy, entity or mixed column there is nothing for the row slot, so no
       // recommendation is made.
       if (hierarchies.isEmpty() && entities.isEmpty() && mixed.isEmpty()) {
          return null;
       }

       // Compute the bindings for the mandatory slots.
       final List<Binding> bindings = bindColumns(getMandatorySlots(),
             hierarchies, entities, measures, mixed);

       // Without hierarchies or entities, recommend only when every mandatory slot got bound.
       if (hierarchies.isEmpty() && entities.isEmpty()) {
          // Example: the two-slot chart with mixed [m1] and measures [q1] binds ROW_HIERARCHY and
          // VALUE and passes this check; the three-slot chart leaves COLUMN_HIERARCHY unbound and
          // returns null.
          final Set<String> boundSlots = bindings.stream().map(Binding::getSlot).collect(Collectors.toSet());
          if (getMandatorySlots().stream().map(s -> s.getSlotName()).anyMatch(s -> !boundSlots.contains(s))) {
             return null;
          }

          // Hierarchies is empty in this branch, so targetScore here is getMinChartScore().
          final ExternalRecommendedVisualization recommendation = new ExternalRecommendedVisualization(
                this, bindings, targetScore, 0, combinationId);

          // Add the containing query information to the recommended visualization object.
          if (parameters != null) {
             recommendation.setBaseFilterList(parameters.getBaseFilterList());
             recommendation.setAggregationMap(parameters.getAggregationMap());
          }

          // Null when parameters or its request context is absent; getDescription's non-NLG branch
          // is then skipped.
          Locale locale = ((parameters == null || parameters.getRequestContext() == null)) ? null : parameters.getRequestContext().locale;
          Optional<ChartDescription> des = getDescription(bindings, columns, locale);
          if(des.isPresent()){
               recommendation.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(), des.get().getDescription(),locale);
          }
          return recommendation;
       }

       // Reached whenever any hierarchy or entity column was present.
       return null;
    }


   @Override
   public List<IBindingResult> bind(final Locale locale, final List<Binding> bound,
         final Map<String, IDataColumn> boundColumnInfo, final List<IDataColumn> unboundColumns,
         final boolean forceBinding) throws BindingException {

      // Slot names of this chart variant; a single binding naming any other slot rejects the whole
      // call with a BindingException.
      final Set<String> validSlotNames = getMandatorySlots().stream().map(s -> s.getSlotName()).collect(Collectors.toSet());

      // make sure all bound slots are in our expected slots.
      final List<Binding> wrong = bound.stream().filter(b -> !validSlotNames.contains(b.getSlot())).collect(Collectors.toList());

      if (!wrong.isEmpty()) {
         throw new BindingException(new InvalidColumnBindingException(wrong));
      }

      // The unbound columns pass through IDataColumn.formHierarchy before the split, and only the
      // flat ones are classified.
      final Map<Boolean, List<IDataColumn>> partitioned = IDataColumn.formHierarchy(unboundColumns).stream()
            .collect(Collectors.partitioningBy(IDataColumn::isHierchical));

      final Map<FeatureType, List<IDataColumn>> classifications = classifyColumns(partitioned.get(Boolean.valueOf(false)));
      final List<IDataColumn> hierarchies = partitioned.get(Boolean.valueOf(true));

      final List<IDataColumn> entities, mixed, measures;
      entities = classifications.getOrDefault(FeatureType.ENTITY, Collections.emptyList());
      mixed = classifications.getOrDefault(FeatureType.MIXED, Collections.emptyList());
      measures = classifications.getOrDefault(FeatureType.MEASURE, Collections.emptyList());

      // Caller-supplied bindings are kept as given, and new ones are appended after them.
      final List<Binding> bindings = new ArrayList<>(bound);
      final List<String> unboundColumnNames = new ArrayList<>();

      final Set<String> boundSlots = bound.stream().map(Binding::getSlot).collect(Collectors.toSet());
      final List<SlotType> availableSlots = new ArrayList<>();

      // Always offer VALUE so the remaining columns get bound.
      availableSlots.add(MultiMeasureCrosstabAbstract.SlotType.VALUE);
      // VALUE is offered even when already bound, so a caller-bound VALUE can gain a second VALUE
      // binding with the leftover mixed and measure columns. If VALUE is unbound it appears twice;
      // after priority sorting the second copy finds its groups emptied and yields null.
      availableSlots.addAll(getMandatorySlots().stream().filter(s -> !boundSlots.contains(s.getSlotName()))
            .collect(Collectors.toList()));

      bindings.addAll(bindColumns(availableSlots, hierarchies, entities, measures, mixed));

      // Only hierarchies and entities can still hold columns here, because the VALUE pass has
      // cleared the mixed and measure groups.
      hierarchies.forEach(e -> unboundColumnNames.add(e.getIdForExpression()));
      entities.forEach(e -> unboundColumnNames.add(e.getIdForExpression()));

      final Stream<IDataColumn> boundColumns = boundColumnInfo.entrySet().stream().map(Map.Entry::getValue);
      // Names for the description come from the already bound columns plus the raw unbound list.
      final List<IDataColumn> columns = Stream.concat(boundColumns ,unboundColumns.stream()).collect(Collectors.toList());

      // Counts distinct slot names, so duplicate VALUE bindings count once. Example: three slots,
      // ROW bound by the caller and one measure unbound gives ROW and VALUE, so 3 - 2 = 1 slot
      // remains.
      final int remainingSlots = getMandatorySlots().size() - (int) bindings.stream().map(b -> b.getSlot()).distinct().count();

      final BindingResult binding = new BindingResult(locale, getName(), bindings,
            unboundColumnNames, remainingSlots, preference);

      final Optional<ChartDescription> des = getDescription(bindings, columns, locale);
      if (des.isPresent()) {
         binding.setNaturalLanguage(des.get().getLabel(), des.get().getTitle(), des.get().getDescription(), locale);
      }
      // The result list always holds exactly one entry.
      return Arrays.asList(binding);
   }

   /**
    * Uses the NLG bundle when the locale supports it, and the base class's getParameters texts for
    * any other non-null locale. Returns empty for a null locale outside NLG or after a parse
    * failure.
    */
   Optional<ChartDescription> getDescription(final List<Binding> bindings, final List<IDataColumn> columns, final Locale locale) {
      // An id missing from this map becomes a null entry in the name lists below.
      final Map<String, String> idToName = getMapColumnIdForExpresionToColumnName(columns);
      if (ChartNLGUtils.NLGSupported(locale)) {
         final ResourceBundle bundle = ResourceBundle.getBundle(NLG_CODE, locale);

         final List<Object> labelParams = new ArrayList<>();
         final List<String> one = new ArrayList<>();
         final List<String> two = new ArrayList<>();

         // Label parameters are the value-slot names first, then the names from every other slot
         // together.
         labelParams.add(one);
         labelParams.add(two);
         bindings.forEach(b -> {
            if (b.getSlot().equals(VALUE_SLOT)) {
               b.getColumns().forEach(c -> one.add(idToName.get(c)));
            } else {
               b.getColumns().forEach(c -> two.add(idToName.get(c)));
            }
         });

         final List<Object> titleParams = new ArrayList<>();

         //Add the name of the chart
         final List<String> vis = new ArrayList<>();
         // Looked up as the prefix plus getName(), so the bundle needs an entry for each chart
         // name.
         vis.add(bundle.getString(NLG_VIS_ID_PREFIX + getName()));
         titleParams.add(vis);

         titleParams.add(one);
         titleParams.add(two);

         try {
            final String label = ChartNLGUtils.realiseNLG(bundle.getString(NLG_LABEL_ID), labelParams);
            final String title = ChartNLGUtils.realiseNLG(bundle.getString(NLG_TITLE_ID), titleParams);
            final String description = ChartNLGUtils.generateDescription(ChartNLGUtils.getFeaturesForDescription(columns), idToName,
                  bundle);

            return Optional.of(new ChartDescription(label, title, description, locale));
         } catch (ParseException e) {
            // The failure is logged, and control falls through to Optional.empty().
            LOGGER.error("Parsing error generating description for MultiMeasureCrosstab." + e);
         }
      } else if (locale != null) {
         final Map<String, List<String>> parameters = getParameters(bindings, idToName);
         return Optional.of(new ChartDescription(getLabel(parameters, locale), getTitle(parameters, locale),
               getDescription(parameters, locale), locale));
      }
      return Optional.empty();
   }

}
