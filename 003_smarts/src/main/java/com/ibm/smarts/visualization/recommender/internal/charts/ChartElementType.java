/*
 * Named kind of chart element, read from JSON, listing the basic data types it accepts, an
 * optional concept and the slot it fills. ChartElement holds one and uses its types and concept
 * when matching features and building axes.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.api.BasicType;

import java.util.ArrayList;
import java.util.List;

public class ChartElementType {
   private final String name;
   private List<BasicType> types = new ArrayList<>();
   private String concept = "NONE";
   private final String slot;

   @JsonCreator
   public ChartElementType(@JsonProperty("name") String name, @JsonProperty("slot") String slot,
         @JsonProperty("types") List<BasicType> types, @JsonProperty("concept") String concept) {
      this.name = name;
      // Copies the given types into its own list, so a null types list throws
      // NullPointerException; slot falls back to the name and concept to NONE when absent.
      this.types.addAll(types);
      if (slot != null)
         this.slot = slot;
      else
         this.slot = name;
      if (concept != null)
         this.concept = concept;
   }

   /**
    * Valid only with a non-empty name and at least one basic type; slot and concept are not
    * checked.
    */
   public static boolean isValid(ChartElementType elementType) {
      String name = elementType.getName();
      List<BasicType> types = elementType.getTypes();
      return name != null && !name.isEmpty() && types != null && !types.isEmpty();
   }

   /**
    * Unlike the JSON constructor, this keeps the caller's list itself, does not default a null
    * slot, and leaves concept at NONE.
    */
   public ChartElementType(String name, String slot, List<BasicType> types) {
      super();
      this.name = name;
      this.types = types;
      this.slot = slot;
   }

   public String getName() {
      return name;
   }

   public String getSlot() {
      return slot;
   }

   public List<BasicType> getTypes() {
      return types;
   }

   public String getConcept() {
      return concept;
   }

   @Override
   public String toString() {
      return " name=" + name + " slot=" + slot + " concept=" + concept + " types=" + types;
   }
}
