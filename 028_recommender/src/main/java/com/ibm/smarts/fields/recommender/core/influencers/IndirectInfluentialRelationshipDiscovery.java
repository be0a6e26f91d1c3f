/*
 * Fills the influencers context with columns linked to the target field and with the concepts
 * those columns influence. When the target table has no bivariates, every in-scope column is
 * added. Otherwise a column counts only if the target is a measure calculation, or if the column
 * passes a semantic check and its bivariate value is in range. When the context has no correlation
 * limit, every in-scope column of the other joinable datasets is also added, with 0.1f. Each
 * counted column also feeds addInfluentialConcept, which adds its concepts to the context's
 * influencer concept map.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To discover the indirect influential relationships between the target and the
 * recommended measures
 */
public class IndirectInfluentialRelationshipDiscovery extends InfluentialRelationshipDiscovery {
	private static final Logger LOGGER = LoggerFactory.getLogger(IndirectInfluentialRelationshipDiscovery.class);

	IndirectInfluentialRelationshipDiscovery(KnowledgeDiscoveryService kds) {
		super(kds);
	}

	@Override
	public void execute(@Nonnull InfluencersAnalysisContext rfac) {
		DatasetInfo targetTable = getTargetTable(rfac);
		// Without bivariates no correlation can be tested, so every in-scope column is added
		// without filtering.
		if (targetTable.getBivariateStatistics().isEmpty()) {
			LOGGER.warn("The target dataset [{}] doesn't have bivariates.", targetTable.getName());
			getInScopeFieldStream(rfac, targetTable).forEach(col -> {
							rfac.addCorrlatedColumn(col,toFieldUID(col.getId(), targetTable.getId()), targetTable.getId());
							LOGGER.debug("Added column [{}] in dataset [{}] to target [{}]", col.getId(),
								targetTable.getId(),	rfac.getTargetFieldID());

			//add influence field info
			addInfluentialConcept(rfac, targetTable, col);
           });
		} else {
			boolean isMeasureCalculation = isMeasureCalculation(rfac.getTargetField());
			// The map is looked up per column by the pair of target field ID and column ID.
			Map<Pair<String, String>, BivariateStatistics> bvMap = getBVMapAndStoreIfAbsent(rfac, targetTable);
			
			getInScopeFieldStream(rfac, targetTable).forEach(col -> {
				BivariateStatistics bv = getBivariate(bvMap, rfac.getTargetFieldID(), col.getId());
				
				// The semantic check runs before the range check and short-circuits it; a
				// measure-calculation target skips both.
				if(isMeasureCalculation || (semanticValid(col, rfac) && valueInRange(bv, rfac, CORR_MEASURE))) {
					// This gate only controls adding the column; the influential concepts below
					// are still gathered for every column that passed the check above.
					if (shouldAddCorrelatedColumn(col, rfac)) {
						rfac.addCorrlatedColumn(col,toFieldUID(col.getId(), targetTable.getId()), targetTable.getId());
						LOGGER.info("Added correlated column [{}] in dataset [{}] to target [{}]", col.getId(),
								targetTable.getId(),	rfac.getTargetFieldID());
					}
				
					//add influence field info
					addInfluentialConcept(rfac, targetTable, col);
				}
			});
		}

		// if there is no correlation limit, then find joinable datasets
		// and retrieve correlated fields
		if (rfac.hasNoCorrelationLimit()) {
			LOGGER.warn("Since there isn't any correlation limit, indirect discover relationship from joinable tables.");
			// The target table is skipped here because its columns were handled above.
			getJoinableDatasets(rfac).filter(ds->!ds.getId().equals(targetTable.getId())).forEach(ds -> {
				getInScopeFieldStream(rfac, ds).forEach(col -> {
					rfac.addCorrlatedColumn(col,toFieldUID(col.getId(), ds.getId()), ds.getId(),0.1f);
					LOGGER.debug("Added column [{}] in dataset [{}] to target [{}]", col.getId(), ds.getId(),
								rfac.getTargetFieldID());
					//add influence field info
					addInfluentialConcept(rfac, ds, col);
					}); 
	         });
		}
	}

	private Stream<ColumnInfo> getInScopeFieldStream(InfluencersAnalysisContext rfac, DatasetInfo targetTable) {
		return SmartsModuleUtil.getFlattenedColumns(targetTable)
				   .stream()
				   .filter(col->rfac.isInScope(targetTable.getId(),toFieldUID(col.getId(), targetTable.getId()), col));
	}

	/**
	 * Resolves the column's target concepts, keeps only eligible concepts that are not common, and
	 * runs concept discovery for each one.
	 */
	private void addInfluentialConcept(InfluencersAnalysisContext rfac, DatasetInfo table, ColumnInfo col) {
		List<ConceptInfo> newTargets = resolveTargetConcepts(col, rfac);

		newTargets.stream().filter(tc -> isEligibleTarget(tc, rfac))
				.filter(c-> !OntologyCommon.getCommonConceptIDs().contains(c.getConceptID()))
				.forEach(tc -> discoverInfluencialConcepts(tc, rfac));

		// The logged keys are the whole accumulated map, so they include concepts found for
		// earlier columns.
		LOGGER.info("Found influential concepts for column [{}] in dataset [{}] : [{}]", col.getId(), table.getId(),
				rfac.getInfluencerConceptMap().keySet());
	}

	private boolean shouldAddCorrelatedColumn(ColumnInfo col, BaseFieldsAnalysisContext rfac) {
		boolean okAdd = false;
		if(hasConcept(col,"http://www.ibm.com/ontologies/waca/domain/common#Measure",false)){
			okAdd = rfac.isIncludeCorrelatedMeasure();
		}
		// An Entity column is always accepted; a Measure column only when correlated measures are
		// included, so a column tagged with both is accepted either way.
		return okAdd || hasConcept(col,"http://www.ibm.com/ontologies/waca/domain/common#Entity", false);
	}

	/**
	 * Checks that the given field has semantic info and none of its non-common domain
	 * concepts is similar to those of the target field
	 */
	private boolean semanticValid(ColumnInfo field, InfluencersAnalysisContext rfac) {
		if (Objects.isNull(field.getSemanticInfo())) {
			LOGGER.info("Exclude Field [{}] that doesn't have semanticInfo", field.getId());
			return false;
		}
		// exclude the common concepts, and also concepts similar/same as the
		// ones in target field
		boolean isSemanticVaid = true;
		// Only common-domain concepts are compared, and one similar concept is enough to reject
		// the field.
		if (getDomainConcepts(field).anyMatch(c -> semanticSimilar(rfac,c))) {
			isSemanticVaid = false;
		}

		if (!isSemanticVaid) {
			LOGGER.info("Exclude Field [{}] that has concept too similar to the target [{}]", field.getId(),
					rfac.getTargetFieldID());
		}
		return isSemanticVaid;
	}

	private Stream<ConceptInfo> getDomainConcepts(ColumnInfo field) {
		// Keeps the concepts whose ontology ID equals the common domain ontology.
		return field.getSemanticInfo().getConcepts().stream()
				.filter(c -> ConceptsUtil.getOntologyId(c).equals("http://www.ibm.com/ontologies/waca/domain/common"));
	}

	/**
	 * Determines if there are concepts similar to the target column
	 */
	private boolean semanticSimilar(InfluencersAnalysisContext rfac, ConceptInfo c) {
		// Common concepts never count as similar, so they cannot reject a field.
		if (!OntologyCommon.getCommonConceptIDs().contains(c.getConceptID())) {
			return rfac.getTargetConcepts().stream()
					.filter(tc -> tc.getConceptID().equals(c.getConceptID()))
					.peek(tc-> LOGGER.debug("Semantic similarity checking: [{}]", tc.getConceptID()+" | " + c.getConceptID()))
					.anyMatch(tc -> {
						float delta =  Math.abs(tc.getConfidence() - c.getConfidence());
						// Similar when the confidence gap is at most the semantic delta: a target
						// confidence of 0.9 and a column confidence of 0.7 give a gap of 0.2,
						// which counts as similar when the delta is 0.3.
						return Float.compare(rfac.getSemanticDelta(), delta)>=0;
					});
		}
		return false;
	}

	/**
	 * Walks the concept's ancestors in the registry, passing the child's confidence down to every
	 * parent.
	 */
	private boolean semanticValidParents(ConceptInfo c, InfluencersAnalysisContext rfac) {

		Concept concept = ConceptsRegistry.instance().getConcept(c.getConceptID());
		// A root concept has no parents to clash with, so it is valid.
		if (concept.getParents().isEmpty()) {
			return true;
		}

		if (concept.getParents().stream()
				.anyMatch(p -> semanticSimilar(rfac,p.toConceptInfo(c.getConfidence())))) {
			return false;
		}

		// Valid only when every parent's own ancestor chain is valid as well.
		return concept.getParents().stream()
				.allMatch(p -> semanticValidParents(p.toConceptInfo(c.getConfidence()), rfac));
	}

}
