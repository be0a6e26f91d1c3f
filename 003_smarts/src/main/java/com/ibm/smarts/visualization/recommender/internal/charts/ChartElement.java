/*
 * Describes one slot of a chart by its element type, its allowed quantities, and its nullable,
 * positive and high-variance requirements, built from JSON through the annotated constructor.
 * matchFeature checks an ExtractedFeatureSet against these rules and collects every failed check
 * into a ChartElementFeatureSimilarity, whose score reflects the mismatches. mapOnAxis turns the
 * element into an Axis for a given AxisType. The copy constructor clones an element under a new
 * instance number, so repeated uses of the same slot stay distinct in sets and maps.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.modeling.Axis;
import com.ibm.smarts.visualization.recommender.internal.modeling.AxisType;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartElement {

   private ChartElementType type;
   private Set<Quantity> quantities = new HashSet<Quantity>();

   private Requirment nullable = Requirment.ANY;
   private Requirment positive = Requirment.ANY;
   private Requirment highVariance = Requirment.ANY;
   private int maxOccurence = 1;

   /**
    * Distinguishes copies of the same element; it takes part in equals and hashCode, so calling
    * setInstance on an element already stored in a hash set or map changes its hash.
    */
   private int instance = 0;

   @JsonCreator
   public ChartElement(@JsonProperty("type") String typename, @JsonProperty("quantities") Set<Quantity> quantities,
         @JsonProperty("nullable") Requirment nullable, @JsonProperty("positive") Requirment positive,
         @JsonProperty("high_variance") Requirment highVariance, @JsonProperty("max_occurences") Integer max) {
      // The type is looked up by name, and isValid rejects the element if this yields null.
      this.type = ChartElementTypes.getTypes().get(typename);

      // Missing quantities default to the single value NONE, so isValid still passes; an
      // explicitly empty set does not pass.
      if (quantities != null)
         this.quantities = quantities;
      else {
         this.quantities = new HashSet<>();
         this.quantities.add(Quantity.NONE);
      }

      // Absent requirements keep their ANY default, and an absent max_occurences keeps 1.
      if (nullable != null)
         this.nullable = nullable;
      if (positive != null)
         this.positive = positive;

      if (max != null)
         this.maxOccurence = max;

      if (highVariance != null)
         this.highVariance = highVariance;

   }

   public ChartElement(final ChartElement other, final int instance) {
      this.type = other.type;
      // Copies the quantities into this element's own fresh set, so the copy and the original do
      // not share it.
      this.quantities.addAll(other.quantities);
      this.nullable = other.nullable;
      this.positive = other.positive;
      this.highVariance = other.highVariance;
      this.maxOccurence = other.maxOccurence;
      this.instance = instance;
   }

   public static boolean isValid(ChartElement element) {
      return element.getType() != null && !element.getQuantities().isEmpty();
   }

   /**
    * Returns this element's own type when it lists inType, otherwise null, so callers must check
    * for null.
    */
   public ChartElementType getCompatibleType(BasicType inType) {
      ChartElementType target = null;
      if (type.getTypes().contains(inType))
         target = type;
      return target;
   }

   /**
    * The Axis gets fresh sets holding the basic types and the single concept, but it receives the
    * same quantities set this element holds.
    */
   public Axis mapOnAxis(AxisType inType) {
      Set<BasicType> featureTypes = new HashSet<>();
      Set<String> concepts = new HashSet<>();
      featureTypes.addAll(this.type.getTypes());
      concepts.add(this.type.getConcept());
      return new Axis(inType, featureTypes, this.quantities, concepts, nullable, positive, highVariance);
   }

   public ChartElementType getType() {
      return type;
   }

   /**
    * Returns a new list on each call, so changing it does not affect the type.
    */
   public List<BasicType> getBasicTypes() {
      return new ArrayList<BasicType>(this.type.getTypes());
   }

   public String getConcept() {
      return this.type.getConcept();
   }

   public Set<Quantity> getQuantities() {
      return quantities;
   }

   public Requirment getNullable() {
      return nullable;
   }

   public Requirment getPositive() {
      return positive;
   }

   public int getMaxOccurence() {
      return maxOccurence;
   }
   
   public Requirment getHighVariance() {
      return highVariance;
   }

   public int getInstance() {
      return instance;
   }

   public void setInstance(int instance) {
      this.instance = instance;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + instance;
      result = prime * result + maxOccurence;
      result = prime * result + ((nullable == null) ? 0 : nullable.hashCode());
      result = prime * result + ((positive == null) ? 0 : positive.hashCode());
      result = prime * result + ((quantities == null) ? 0 : quantities.hashCode());
      result = prime * result + ((type == null) ? 0 : type.hashCode());
      result = prime * result + ((highVariance == null) ? 0 : highVariance.hashCode());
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
      ChartElement other = (ChartElement) obj;
      if (instance != other.instance)
         return false;
      if (maxOccurence != other.maxOccurence)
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
      if (type == null) {
         if (other.type != null)
            return false;
      } else if (!type.equals(other.type))
         return false;
      if (highVariance != other.highVariance)
         return false;
      return true;
   }

   @Override
public String toString() {
      return "ChartElement [type=" + type + ", quantities=" + quantities + ", nullable=" + nullable + ", positive="
            + positive + ", highVariance=" + highVariance + ", maxOccurence=" + maxOccurence + ", instance=" + instance
            + "]";
   }

  public ChartElementFeatureSimilarity matchFeature(ExtractedFeatureSet feature) {
    Set<ChartElementFeatureMismatch> mismatches = new HashSet<ChartElementFeatureMismatch>();

    // The checks below are independent and each adds at most one mismatch, so a feature can fail
    // several at once; with no mismatches the similarity score is the maximum.
    if(!getQuantities().contains(feature.getQuantity())) {
      mismatches.add(ChartElementFeatureMismatch.QUANTITY_MISMATCH);
    }
    // ANY triggers neither branch: MUST_NOT rejects a nullable feature and MUST rejects a
    // non-nullable one.
    if ((feature.isNullable() && getNullable()==Requirment.MUST_NOT)||(!feature.isNullable() && getNullable()==Requirment.MUST)) {
      mismatches.add(ChartElementFeatureMismatch.NULLABLE_MISMATCH);
    }
    // Same rule as for nullable, applied to the feature's positive flag; a failure is recorded as
    // SIGN_MISMATCH.
    if ((feature.isPositive() && getPositive()==Requirment.MUST_NOT)||(!feature.isPositive() && getPositive()==Requirment.MUST)) {
      mismatches.add(ChartElementFeatureMismatch.SIGN_MISMATCH);
    }
    // TYPE_MISMATCH when the basic type is not listed, or when this element names a concept other
    // than NONE that differs from the feature's. CONCEPT_MISMATCH is reached only when the type
    // fits and this element's concept is NONE but the feature's is not. For example, element
    // concept NONE with feature concept date gives CONCEPT_MISMATCH, while element concept date
    // with feature concept time gives TYPE_MISMATCH.
    if(!getBasicTypes().contains(feature.getFeatureType()) ||
        !(getType().getConcept().equals("NONE") || getType().getConcept().equals(feature.getConcept()))) {
      mismatches.add(ChartElementFeatureMismatch.TYPE_MISMATCH  );
    } else  if(!getType().getConcept().equals(feature.getConcept())) {
      mismatches.add(ChartElementFeatureMismatch.CONCEPT_MISMATCH);
    }

    
    return new ChartElementFeatureSimilarity(this, feature, mismatches);
  }
  
  /**
   * Always false for this class.
   */
  public boolean isMultiMeasure() {
    return false;
  }
}
