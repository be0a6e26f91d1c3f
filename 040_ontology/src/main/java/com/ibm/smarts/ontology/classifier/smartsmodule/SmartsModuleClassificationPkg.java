/*
 * Holds the shared state that each classification pipeline stage reads and writes for one module.
 * The constructor builds one dataset package per dataset, and each of those builds one column
 * package per flattened column, all given the module's analysis mode. Stages attach candidates,
 * entity candidates, concepts, relations, usage and aggregation to column packages, and logical
 * groups and hierarchies to dataset packages. An optional delta scope, attached by dataset id
 * through setClassifyScope, narrows which columns of a dataset count as in scope. The modified and
 * executed flags start false.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.ontology.util.TNode;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Relation;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLLiteral;

/**
 * SmartsModuleClassificationPkg is a class passed through a pipeline that holds
 * all input and output during a classification process, and accessible by
 * all pipeline stages.
 *
 */
class SmartsModuleClassificationPkg {
   private final Optional<SmartsModule> smartsModule;
   private final List<DatasetClassificationPkg> datasetPkg;
   private boolean hasModified;
   private boolean hasExecuted;

   SmartsModuleClassificationPkg(@Nonnull SmartsModule sModule) {
      smartsModule = Optional.of(sModule);
      // One dataset package per dataset, in the module's dataset order, so index i in
      // getDatasetClassificationPkg matches the module's i-th dataset; the module's analysis mode
      // may be null, in which case each package keeps DEEP.
      datasetPkg = sModule.getDatasets().stream()
            .map(ds -> new DatasetClassificationPkg(ds, sModule.getAnalysisMode()))
            .collect(Collectors.toList());
      setModified(false);
      setExecuted(false);
   }

   /**
    * Bounds-checked lookup: an index below zero, or at or past the list size, gives an empty
    * Optional instead of throwing.
    */
   Optional<DatasetClassificationPkg> getDatasetClassificationPkg(int i) {
      if (i >= 0 && i < datasetPkg.size())
         return Optional.of(datasetPkg.get(i));
      else
         return Optional.empty();
   }

   @Nonnull
   List<DatasetClassificationPkg> getDatasetClassificationPkgs() {
      // Returns the live list held by this package, so every caller works on the same dataset
      // packages.
      return datasetPkg;
   }

   /**
    * A scored match of a column to one concept. Equality, ordering and hashing go by concept id
    * only, so two candidates with the same id but different scores are equal and collapse to one
    * entry in sets and map keys.
    */
   static class Candidate implements Comparable<Candidate>{
      private IRI conceptID;
      private float lexicalRelevance;
      private float dataHintRelevance;
      private float dataValueRelevance;
      private float relevance;
      private float confidence;

      /**
       * Weights of 0.4, 0.4 and 0.2 for lexical, data-hint and data-value relevance, summing to
       * 1.0; nothing in this class applies them.
       */
      static float LEXICAL_FACTOR=0.4f;
      static float DATAHINT_FACTOR=0.4f;
      static float DATAVALUE_FACTOR=0.2f;

      Candidate(@Nonnull IRI conceptID) {
         this.conceptID = conceptID;
      }

      IRI getConceptID() {
         return conceptID;
      }

      float getLexicalRelevance() {
         return lexicalRelevance;
      }

      /**
       * Each setter returns this so calls can be chained, as addCandidates does when merging
       * scores.
       */
      Candidate setLexicalRelevance(float score) {
         this.lexicalRelevance = score;
         return this;
      }

      float getRelevance() {
         return relevance;
      }

      Candidate setRelevance(float score) {
         this.relevance = score;
         return this;
      }

      float getDataHintRelevance(){return dataHintRelevance;}

      Candidate setDataHintRelevance(float dataHintRelevance) {
         this.dataHintRelevance = dataHintRelevance;
         return this;
      }

      float getDataValueRelevance(){return dataValueRelevance;}

      Candidate setDataValueRelevance(float dataValueRelevance) {
         this.dataValueRelevance = dataValueRelevance;
         return this;
      }

      Candidate setConfidence(float confidence) {
        this.confidence = confidence;
        return this;
      }

      float getConfidence() {
        return confidence;
      }

      @Override
      public int compareTo(Candidate other) {
         // Orders by the concept id's own ordering; none of the scores take part.
         return conceptID.compareTo(other.getConceptID());
      }

      @Override
      public boolean equals(Object obj) {
         if (obj instanceof Candidate)
            return compareTo((Candidate)obj) == 0;
         return false;
      }

      @Override
      public int hashCode() {
         return conceptID.hashCode();
      }

      @Override
      public String toString() {
         return "Candidate [conceptID=" + conceptID + ", lexicalRelevance=" + lexicalRelevance + ", dataHintRelevance=" + dataHintRelevance + ", dataValueRelevance=" + dataValueRelevance + ", relevance=" + relevance + ", confidence=" + confidence + "]";
      }
   }

   /**
    * Per-dataset state: its column packages, the logical groups and hierarchies that stages build,
    * and an optional delta scope that limits which columns are worked on.
    */
   static class DatasetClassificationPkg {
      private final List<ColumnClassificationPkg> columnPkg;
      private final Optional<DatasetInfo> dataset;
      private List<LogicalGroup> groups = new ArrayList<LogicalGroup>();
      /**
       * Starts as an immutable empty list, so adding to it would throw; stages must replace it
       * through setHierarchies.
       */
      private List<TNode<LogicalGroup>> hierarchies = Collections.emptyList();
      private AnalysisModeType analysisMode = AnalysisModeType.DEEP;
      /**
       * Null means no delta scope, which isAllColumns treats as every column in scope;
       * setClassifyScope in the outer class assigns it.
       */
      private DeltaAnalysisScope deltaClassifyScope = null;

      DatasetClassificationPkg(@Nonnull DatasetInfo sDataset, AnalysisModeType mode) {
         dataset = Optional.of(sDataset);
         if (mode != null)
            analysisMode = mode;
         // One column package per flattened column of the dataset, each given the resolved mode,
         // which is DEEP when the passed mode is null.
         columnPkg = SmartsModuleUtil.getFlattenedColumns(sDataset).stream()
               .map(c -> new ColumnClassificationPkg(sDataset, c, analysisMode))
               .collect(Collectors.toList());
      }

      public AnalysisModeType getAnalysisMode() {
         return analysisMode;
      }


      /**
       * Gives the scope's per-column delta map only for a SOME scope; for ALL, NONE or no scope it
       * returns a new empty map.
       */
      public Map<String, Set<DeltaAnalysisScope.ModifiableProperty>> getColumnPropertiesDelta(){
         if(isSomeColumns())
            return deltaClassifyScope.getColumnPropertiesDelta();
         else return new HashMap<>(0);
      }

      /**
       * A null scope counts as ALL, while isNoneColumn and isSomeColumns both need a non-null
       * scope, so at most one of the three predicates is true for any scope.
       */
      public boolean isAllColumns(){
         return deltaClassifyScope == null || deltaClassifyScope.getScopedColumns() == DeltaAnalysisScope.ScopedColumns.ALL;
      }

      public boolean isNoneColumn(){
         return deltaClassifyScope != null && deltaClassifyScope.getScopedColumns() == DeltaAnalysisScope.ScopedColumns.NONE;
      }

      public boolean isSomeColumns(){
         return deltaClassifyScope != null && deltaClassifyScope.getScopedColumns() == DeltaAnalysisScope.ScopedColumns.SOME;
      }

      public DeltaAnalysisScope getDelatAnalysisScope(){
         return deltaClassifyScope;
      }

      Optional<ColumnClassificationPkg> getColumnClassificationPkg(int i) {
         if (i >= 0 && i < columnPkg.size())
            return Optional.of(columnPkg.get(i));
         else
            return Optional.empty();
      }

      @Nonnull
      List<ColumnClassificationPkg> getColumnClassificationPkgs() {
         return columnPkg;
      }

      @Nonnull
      List<ColumnClassificationPkg> getInScopeColumnClassificationPkgs() {
         // ALL or no scope gives the full live list; NONE gives an immutable empty list; SOME
         // keeps, in a new list, only columns whose getIdForExpression is a key of the scope's
         // delta map. For example, with keys a and c and columns a, b, c, the result holds a and
         // c.
         if (isAllColumns())
            return columnPkg;
         else{
            if(isNoneColumn())
               return Collections.emptyList();
            else{
               if(isSomeColumns())
                  return columnPkg.stream().filter(cp -> deltaClassifyScope.getColumnPropertiesDelta().keySet().contains(cp.getColumnInfo().getIdForExpression())).collect(Collectors.toList());
               else
                  //fall back on the entire dataset
                  return columnPkg;
            }
         }
      }

      @Nonnull
      DatasetInfo getDataset() {
         // Falls back to a new empty DatasetInfo when no dataset is held, so callers never receive
         // null.
         return dataset.orElse(new DatasetInfo());
      }

      @Nonnull
      public List<LogicalGroup> getGroups() {
        return groups;
      }

      @Nonnull
      public List<TNode<LogicalGroup>> getHierarchies() { return hierarchies; }

      public void setHierarchies(List<TNode<LogicalGroup>> hierarchies) {
        this.hierarchies = hierarchies;
      }

   }

   /**
    * A group of column packages under an optional key candidate, with a numeric id; each member
    * pairs its own optional candidate with a column package. The member list is mutable and
    * returned live for stages to fill.
    */
   static class LogicalGroup {

      private Optional<Candidate> groupKey;
      private List<Pair<Optional<Candidate>, ColumnClassificationPkg>> groupMembers = new ArrayList<>();
      private int groupId;

      LogicalGroup(Optional<Candidate> key, int id) {
         groupKey = key;
         groupId = id;
      }

      public Optional<Candidate> getGroupKey() {
         return groupKey;
      }

      public List<Pair<Optional<Candidate>, ColumnClassificationPkg>> getGroupMembers() {
         return groupMembers;
      }

      public int getGroupId() {
         return groupId;
      }
   }

   /**
    * Per-column results gathered by the stages. It starts with empty mutable candidate, concept
    * and relation lists, an empty entity-candidate map, aggregation NONE, usage AUTOMATIC and the
    * analysis mode passed in, or DEEP when that is null.
    */
   static class ColumnClassificationPkg {
      private Optional<DatasetInfo> dataset;
      private Optional<ColumnInfo> column;
      private List<Candidate> candidates;
      private Map<Candidate, Set<Candidate>> entityCandidates;
      private List<ConceptInfo> concepts;
      private List<Relation> relations;
      private AggregationType defaultAggregation;
      private AnalysisModeType analysisMode = AnalysisModeType.DEEP;
      private UsageType usage;
      /**
       * Starts as an immutable empty map, so stages must supply their own map through
       * setDataPropertyValues rather than put into this one.
       */
      private Map<IRI, List<OWLLiteral>> dataPropertyValues = Collections.emptyMap();

      ColumnClassificationPkg(@Nonnull DatasetInfo datasetInfo,
                              @Nonnull ColumnInfo col, AnalysisModeType mode) {
         dataset = Optional.of(datasetInfo);
         column = Optional.of(col);
         concepts = new ArrayList<>();
         candidates = new ArrayList<>();
         relations = new ArrayList<>();
         entityCandidates = new HashMap<>();
         defaultAggregation = AggregationType.NONE;
         usage = UsageType.AUTOMATIC;
         if (mode != null)
            analysisMode = mode;
      }

      public AnalysisModeType getAnalysisMode() {
         return analysisMode;
      }

      @Nonnull
      DatasetInfo getDatasetInfo() {
         return dataset.orElse(new DatasetInfo());
      }

      @Nonnull
      ColumnInfo getColumnInfo() {
         return column.orElse(new ColumnInfo());
      }

      @Nonnull
      TextInfo getColumnLabel() {
         // When no column is held, builds a throwaway column with a new empty TextInfo label so a
         // label object is still returned; otherwise the held column's own label is returned.
         return column.orElseGet(() -> {
                ColumnInfo c = new ColumnInfo();
                c.setLabel(new TextInfo());
                return c;
            })
            .getLabel();
      }

      @Nonnull
      ColumnClassificationPkg addConcept(ConceptInfo c) {
         concepts.add(c);
         return this;
      }

      @Nonnull
      List<ConceptInfo> getConcepts() {
         return this.concepts;
      }

      @Nonnull
      ColumnClassificationPkg addCandidate(Optional<Candidate> candidate) {
         // An empty Optional adds nothing; unlike addCandidates, this does not check for an
         // existing candidate with the same concept id.
         candidate.ifPresent(c -> candidates.add(c));
         return this;
      }

      @Nonnull
      List<Candidate> getCandidates() {
         return this.candidates;
      }

      Optional<Candidate> getCandidate(IRI id){
         // Linear scan that returns the first candidate whose concept id equals the given id.
         return candidates.stream().filter(c -> c.getConceptID().equals(id)).findFirst();
      }

      boolean removeCandidate(IRI id){
         // Removes every candidate with that concept id and returns true if at least one was
         // removed.
         return candidates.removeIf(c -> c.getConceptID().equals(id));
      }

      @Nonnull
      ColumnClassificationPkg addCandidates(@Nonnull Optional<List<Candidate>> candidateLists) {
         // Merges by concept id. A candidate already present has each of its three relevance
         // scores raised to the larger of the two, while its relevance and confidence are left
         // unchanged; otherwise the new object itself is added. For example, existing lexical 0.3
         // and hint 0.8 merged with lexical 0.6 and hint 0.1 ends with 0.6 and 0.8. An empty
         // Optional adds nothing.
         candidateLists.ifPresent(cans -> cans.stream().forEach(can -> {
            Optional<Candidate> existingCandidate = candidates.stream().filter(existingCan -> existingCan.equals(can)).findFirst();
            if(existingCandidate.isPresent()) {
               // Keep the highest of each relevance score on the existing candidate
               existingCandidate.map(ecan -> {ecan.setLexicalRelevance(Math.max(ecan.lexicalRelevance, can.lexicalRelevance)).setDataHintRelevance(Math.max(ecan.dataHintRelevance, can.dataHintRelevance)).setDataValueRelevance(Math.max(ecan.dataValueRelevance, can.dataValueRelevance)); return ecan;});
            } else {
               candidates.add(can);
            }
         }));
         return this;
      }

      @Nonnull
      Set<Candidate> getEntityCandidates(@Nonnull Candidate candidate) {
         // The map lookup uses Candidate equality, so any candidate with the same concept id finds
         // the stored set.
         Set<Candidate> entities = entityCandidates.get(candidate);
         // On a miss, a new empty set is stored under the candidate, so later calls return that
         // same set and anything added to it is kept.
         if (entities == null) {
            entities = new HashSet<>();
            addEntityCandidates(candidate, entities);
         }
         return entities;
      }

      @Nonnull
      Map<Candidate, Set<Candidate>> getAllEntityCandidates() {
         return entityCandidates;
      }

      void addEntityCandidates(@Nonnull Candidate candiate,
            @Nonnull Set<Candidate> entityCandidates) {
         // Replaces any set already stored under a candidate with the same concept id.
         this.entityCandidates.put(candiate, entityCandidates);
      }

      @Nonnull
      Set<Candidate> removeEntityCandidates(@Nonnull Candidate candidate) {
         return entityCandidates.remove(candidate);
      }

      @Nonnull
      AggregationType getDefaultAggregation() {
         return defaultAggregation;
      }

      void setDefaultAggregation(AggregationType defaultAggregation) {
         this.defaultAggregation = defaultAggregation;
      }

      @Nonnull
      public UsageType getUsage() {
         return usage;
      }

      public void setUsage(UsageType usage) {
         this.usage = usage;
      }

      @Nonnull
      public Map<IRI, List<OWLLiteral>> getDataPropertyValues() {
         return dataPropertyValues;
      }

      public void setDataPropertyValues(@Nonnull Map<IRI, List<OWLLiteral>> dataPropertyValues) {
         this.dataPropertyValues = dataPropertyValues;
      }


      @Nonnull
      List<Relation> getRelations() {
         return relations;
      }

      @Nonnull
      ColumnClassificationPkg addRelations(@Nonnull Optional<List<Relation>> relations) {
         // When present, appends every relation in the given list in order; an empty Optional
         // leaves the relations unchanged.
         relations.ifPresent(r -> this.relations.addAll(r));
         return this;
      }

      @Nonnull
      ColumnClassificationPkg addRelation(@Nonnull Optional<Relation> relation) {
         relation.ifPresent(r -> this.relations.add(r));
         return this;
      }
   }

   @Nonnull
   SmartsModule getSmartsModule() {
      // Falls back to a new module from the factory when none is held.
      return smartsModule.orElse(SmartsModuleFactory.createSmartsModule());
   }

   boolean hasModified() {
      return hasModified;
   }

   void setModified(boolean modified) {
      this.hasModified = modified;
   }

   boolean hasExecuted() {
      return this.hasExecuted;
   }

   void setExecuted(boolean hasExecuted) {
      this.hasExecuted = hasExecuted;
   }

   /**
    * Attaches the scope to each dataset package whose dataset id equals the scope's dataset id;
    * packages with other ids keep their current scope. This is the only place the shown code sets
    * a dataset's delta scope.
    */
   void setClassifyScope(DeltaAnalysisScope classifyAnalysisScope){
      datasetPkg.stream()
                .filter(dp -> dp.getDataset().getId().equals(classifyAnalysisScope.getDatasetId()))
                .forEach(dp -> dp.deltaClassifyScope = classifyAnalysisScope);
   }

}
