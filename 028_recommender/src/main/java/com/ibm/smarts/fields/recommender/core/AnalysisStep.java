/*
 * Defines one analysis step run against a context object, plus default helpers that steps share.
 * The helpers test a column's ontology concepts, either directly or through ancestor concepts from
 * the ConceptsRegistry. They also look up bivariate statistics per dataset and check correlation
 * values against the limits held in a BaseFieldsAnalysisContext. Bivariate maps are built lazily
 * from a dataset's statistics and stored in the context by getBVMapAndStoreIfAbsent, so later
 * steps sharing that context reuse them.
 */
package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.fields.recommender.core.influencers.InfluencersAnalysisContext;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.StatisticType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface AnalysisStep<T> {

	static final List<StatisticType> CORR_MEASURE = Arrays.asList(StatisticType.ETA, StatisticType.CRAMERS_V, StatisticType.PEARSON);
	static final String EMPTY_ID = "http://www.ibm.com/ontologies/waca/application#Empty";
	static final String UNIQUE_ID = "http://www.ibm.com/ontologies/waca/application#UniqueValue";
	static final String SINGLETON_ID = "http://www.ibm.com/ontologies/waca/application#Singleton";
	static final String LOWVALUEREPETITION_ID = "http://www.ibm.com/ontologies/waca/application#LowValueRepetition";
	
	public void execute(@Nonnull T rfac);

	default String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Joins with a pipe, so field "age" in dataset "ds1" gives "age|ds1".
	 */
	default String toFieldUID(String fieldID, String datasetID) {
		return fieldID + "|" + datasetID;
	}
	
	/**
	 * Each check climbs ancestor concepts. Immutable or SubItem excludes the column; otherwise a
	 * Measure qualifies, and a Mutable one qualifies only if it is not degenerate.
	 */
	default boolean isSemanticEligible(ColumnInfo col) {
		
		return !hasConcept(col, "http://www.ibm.com/ontologies/waca/domain/common#Immutable", false)  &&
				!hasConcept(col, "http://www.ibm.com/ontologies/waca/application#SubItem", false) &&
				(hasConcept(col, "http://www.ibm.com/ontologies/waca/domain/common#Measure", false) ||
						(hasConcept(col, "http://www.ibm.com/ontologies/waca/domain/common#Mutable", false)  && !isDegenerate(col)));
				
	}
	
	/**
	 * Expects non-null semantic info and looks only at the column's own concept IDs, never at
	 * ancestors; LowValueRepetition does not count as degenerate here.
	 */
	default boolean isDegenerate(ColumnInfo col) {
		return col.getSemanticInfo().getConcepts().stream()
		.anyMatch(c -> UNIQUE_ID.equals(c.getConceptID()) ||
				EMPTY_ID.equals(c.getConceptID()) || SINGLETON_ID.equals(c.getConceptID()));
	}

	/**
	 * Direct concept IDs are checked first. Unless currentLevel is true, each concept is then
	 * resolved in the ConceptsRegistry and its ancestors are searched. A column without semantic
	 * info never matches.
	 */
	default boolean hasConcept(ColumnInfo col, String aConcept, boolean currentLevel) {
		
		if (Objects.isNull(col.getSemanticInfo())) {
			return false;
		}
		
		if (col.getSemanticInfo().getConcepts().stream()
				.anyMatch(c -> c.getConceptID().equals(aConcept))) {
			return true;	
		}
		
		if (currentLevel) {
			return false;
		}
		return col.getSemanticInfo().getConcepts().stream()
				.anyMatch(c -> parentHasConcept(ConceptsRegistry.instance().getConcept(c.getConceptID()),aConcept));
	}
	
	/**
	 * Same walk as the three-argument form, but a match also needs confidence above acceptable,
	 * and ancestors inherit the confidence of the column concept they were reached from.
	 */
	default boolean hasConcept(ColumnInfo col, String aConcept, boolean currentLevel, float acceptable) {
		if (Objects.isNull(col.getSemanticInfo())) {
			return false;
		}
		
		if (col.getSemanticInfo().getConcepts().stream()
				.anyMatch(c -> acceptableMatch(aConcept, acceptable, c.getConceptID(), c.getConfidence()))) {
			return true;
		}
		if (currentLevel) {
			return false;
		}
		return col.getSemanticInfo().getConcepts().stream()
				.anyMatch(c -> parentHasConcept(ConceptsRegistry.instance().getConcept(c.getConceptID()), c.getConfidence(), aConcept, acceptable));
	}
	
	default boolean acceptableMatch(String toMatch, float acceptable, String toAccept, float toAcceptConfidence) {
		// Strictly greater: with acceptable 0.5, a confidence of 0.5 fails and 0.51 passes.
		return toAccept.equals(toMatch)
				&&  Float.compare(toAcceptConfidence, acceptable) > 0;
	}
	
	default boolean parentHasConcept(Concept c, float cConfidence, String aConcept, float acceptable) {
		if (c.getParents().isEmpty()) {
			return false;
		}
		if (c.getParents().stream().anyMatch(p -> acceptableMatch(aConcept, acceptable, p.getIRI(), cConfidence))) {
			return true;
		}
		
		return c.getParents().stream().anyMatch(p -> parentHasConcept(p, cConfidence, aConcept, acceptable));
	}
	
	/**
	 * Throws NoSuchElementException from Optional.get when no dataset id equals the context's
	 * target table id.
	 */
	default DatasetInfo getTargetTable(InfluencersAnalysisContext rfac) {
		// find the target data table field from the smartsModule
		return rfac.getSmartsModule().getDatasets()
				.stream()
				.filter(ds -> ds.getId().equals(rfac.getTargetFieldTableID()))
				.findFirst()
				.get();
	}
	
	default Map<Pair<String,String>, BivariateStatistics> toMap(List<BivariateStatistics> bv) {
		Map<Pair<String,String>, BivariateStatistics> retVal = new HashMap<>(bv.size());
		// Keys follow column1 then column2 order; a later entry with the same ordered pair
		// replaces an earlier one.
		bv.forEach(bvValue -> retVal.put(new Pair<String,String>(bvValue.getColumn1(), bvValue.getColumn2()), bvValue));
		
		return retVal;
	}
	
	/**
	 * Tries both orders, so a pair stored as (a, b) is found for (b, a); a null map gives null.
	 */
	default BivariateStatistics getBivariate(Map<Pair<String,String>, BivariateStatistics> bvMap, String field1, String field2) {
		BivariateStatistics bv = null;
		if (bvMap != null) {
			bv = bvMap.get(new Pair<String, String>(field1, field2));
			if (bv == null) {
				bv = bvMap.get(new Pair<String, String>(field2, field1));
			}
		}
		
		return bv;
	}
	
	/**
	 * Mutates the Context to add the bivariate map if not done already.
	 * @param bfac BaseFieldsAnalysisContext reference which caches the bivariate map of the table
	 * @param targetTable provides the table to make it
	 * @return the bivariate map
	 */
	default Map<Pair<String,String>, BivariateStatistics> getBVMapAndStoreIfAbsent(BaseFieldsAnalysisContext bfac, DatasetInfo targetTable) {
		Map<Pair<String,String>, BivariateStatistics> bvMap = bfac.getBivariateMap(targetTable.getId());
		// Nothing is cached when the table has no bivariates, so the result is null and later
		// calls repeat this check.
		if (bvMap == null && !targetTable.getBivariateStatistics().isEmpty()) {
			bvMap = toMap(targetTable.getBivariateStatistics());
			bfac.cacheBVs(targetTable.getId(), bvMap);
		}
		
		return bvMap;
	}
	
	default boolean hasFieldInBivarite(String fieldID, BivariateStatistics bv) {
		return fieldID.equals(bv.getColumn1()) || fieldID.equals(bv.getColumn2());
	}
	
	default boolean valueInRange(BivariateStatistics bv, BaseFieldsAnalysisContext bfac, List<StatisticType> corrMeasure) {

		// With the no-limit flag set this is true even for a null bivariate; otherwise the bounded
		// check decides.
		return bfac.hasNoCorrelationLimit() || isWithinCorrelationLimit(bv, bfac, corrMeasure);
	}

	default boolean isWithinCorrelationLimit(BivariateStatistics bv, BaseFieldsAnalysisContext bfac, List<StatisticType> corrMeasure) {
		if (bv == null)
			return false;

		// Any one statistic of a listed type is enough. The lower limit is exclusive and the upper
		// inclusive, so with the defaults 0.04 and 0.85 a PEARSON of 0.85 passes and 0.04 fails.
		return bv.getStatistics()
				.stream()
				.filter(stat -> corrMeasure.contains(stat.getType()))
				.anyMatch(stat -> Double.compare(stat.getValue().doubleValue(), bfac.getCorrelationLowerLimit()) > 0 && Double.compare(stat.getValue().doubleValue(), bfac.getCorrelationUpperLimit()) <= 0);
	}
	default boolean parentHasConcept(Concept c, String aConcept) {
		// A null concept, or one without parents, ends the search with false.
		if (c == null || c.getParents() == null || c.getParents().isEmpty()) {
			return false;
		} 
		if (c.getParents().stream().anyMatch(p -> p.getIRI().equals(aConcept))) {
			return true;
		}
			
		return c.getParents().stream().anyMatch(p -> parentHasConcept(p, aConcept));
		
	}
	
	default boolean isDegenerated(ConceptInfo c) {
		return UNIQUE_ID.equals(c.getConceptID()) ||
				EMPTY_ID.equals(c.getConceptID()) ||
				SINGLETON_ID.equals(c.getConceptID());
	}
	
}
