/*
 * Rebuilds each column's semantic info from the results classification gathered for it. For every
 * dataset, each in-scope column with at least one concept gets a fresh SemanticInfo. It keeps the
 * old overwrites and the column's concepts, dropping application-namespace concepts unless
 * isVisibleClass(c, false) holds. It also gets HAS_ATTRIBUTE relations from entity candidates,
 * plus usage and default aggregation. The result then replaces the column's semantic info; columns
 * with no concepts are left as they were.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Relation;
import com.ibm.smarts.schema.RelationType;
import com.ibm.smarts.schema.SemanticInfo;

import java.util.Optional;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.IRI;

public class PreEnsemble extends AbstractSmartsModuleClassificationStep {
	
	protected PreEnsemble(RequestContext requestContext) {
		super(requestContext);
	}

	@Override
	public void execute(SmartsModuleClassificationPkg pkg) {
		pkg.getDatasetClassificationPkgs().forEach(
			dp -> dp.getInScopeColumnClassificationPkgs().stream()
				.filter(cp -> !cp.getConcepts().isEmpty()).forEach(cp -> {
					SemanticInfo si = new SemanticInfo();
					
					// Overwrites are the only value carried over from the previous semantic info,
					// and only when one exists; every other old field is discarded by the
					// replacement below.
					if(cp.getColumnInfo().getSemanticInfo() != null) {
						si.setOverwrites(cp.getColumnInfo().getSemanticInfo().getOverwrites());
					}
					
					si.getConcepts().addAll(cp.getConcepts().stream()
						.filter(c -> (!c.getConceptID().startsWith("http://www.ibm.com/ontologies/waca/application") || isVisibleClass(c, false))).collect(Collectors.toList()));
					
					// This must run after the concepts are added, because it reuses an entity
					// already present in si.getConcepts() instead of adding a second copy.
					addHasAttributeRelation(si, cp);
					
					si.setUsage(cp.getUsage());
					si.setDefaultAggregation(cp.getDefaultAggregation());
					
					// This replaces the object rather than merging into it, so later steps see
					// only what was built here.
					cp.getColumnInfo().setSemanticInfo(si);
				}));
	}
	
	private void addHasAttributeRelation(SemanticInfo si, SmartsModuleClassificationPkg.ColumnClassificationPkg cp) {
		// Entity candidates are looked up with a fresh Candidate for the concept's IRI at
		// relevance 0.0. The owl:Thing root and any class failing isVisibleClass(..., true) are
		// skipped, so neither becomes a relation end.
		cp.getConcepts().forEach(c -> 
			cp.getEntityCandidates(new Candidate(IRI.create(c.getConceptID())).setRelevance(0.0f)).stream()
				.filter(e -> (!e.getConceptID().isThing() && isVisibleClass(e.getConceptID(), true))).forEach(e -> {
					ConceptInfo eConcept = null;
					// Matching is by IRI, so an entity reached from several attribute concepts
					// appears once in the concept list but gets one relation per attribute.
					Optional<ConceptInfo> existingConcept = si.getConcepts().stream()
						.filter(ec -> IRI.create(ec.getConceptID()).equals(e.getConceptID())).findAny();
					if(existingConcept.isPresent()) {
						eConcept = existingConcept.get();
					} else {
						eConcept = createConceptInfo(e);
						si.getConcepts().add(eConcept);
					}
					// The relation points from the entity concept to the column's attribute
					// concept.
					Relation relation = objFactory.createRelation();
					relation.setRelationType(RelationType.HAS_ATTRIBUTE);
					relation.setEndFrom(eConcept);
					relation.setEndTo(c);
					si.getRelations().add(relation);
				}));
	}

}
