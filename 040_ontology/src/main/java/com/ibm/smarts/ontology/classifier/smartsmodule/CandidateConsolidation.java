/*
 * Prunes each in-scope column's candidate concepts: a candidate is dropped when the domain
 * reasoner lists it as a superclass of another candidate whose relevance is at least as high. A
 * candidate matching the entity root is also dropped when another candidate is its subclass with
 * relevance above zero. This runs for every ontology in turn. Key columns then lose any measure
 * candidate and get an identifier candidate at full relevance and confidence. execute marks the
 * package modified when any column lost a candidate.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class CandidateConsolidation extends AbstractSmartsModuleClassificationStep {

	private List<Ontology<OWLOntology>> mOntologies = null;

	protected CandidateConsolidation(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg) {
		// Every dataset is consolidated and the results are ORed; an empty dataset list gives
		// false.
		smPkg.setModified(smPkg.getDatasetClassificationPkgs().parallelStream().map(this::consolidate)
				.reduce(Boolean::logicalOr).orElse(false));
		clearMDC();
	}

	private boolean consolidate(DatasetClassificationPkg dsPkg) {
		mdcDSInfo(dsPkg);

		boolean bModified = false;

		List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
		if (inScopeColPkgs.isEmpty())
			return bModified;

		// bModified is only set, never returned early, so every eligible column is processed;
		// columns qualify when the delta scope allows ALL or NAME changes.
		for (int i = 0; i < inScopeColPkgs.size(); i++) {
			if (shouldExecute(inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope(),
					DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.NAME))
				if (consolidate(i, inScopeColPkgs.get(i)))
					bModified = true;

		}
		return bModified;
	}

	private boolean consolidate(int index, ColumnClassificationPkg columnPkg) {
		mdcColInfo(index, columnPkg);
		// Reducing over the mapped stream consumes every element, so all ontologies run even after
		// one reports a removal.
		return mOntologies.stream().map(o -> consolidate(columnPkg, o)).reduce(Boolean::logicalOr).orElse(false);
	}

	private boolean consolidate(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology) {
		LOGGER.info("Consolidating entity candidate for [{}]", columnPkg.getColumnInfo().getId());
		OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();

		OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
				.getDomainOntologyManager().getReasoner(ontology);

		// Synchronized because the candidate loop may run in parallel; a candidate that is a
		// superclass of several others is added more than once, which removeAll handles.
		List<Candidate> candidatesToRemove = Collections
				.synchronizedList(new ArrayList<>(columnPkg.getCandidates().size() / 2));

		
		Stream<Candidate> candidatesStream = isExecParallel() ? columnPkg.getCandidates().parallelStream()
				: columnPkg.getCandidates().stream();

		// Each candidate is compared with every other one, e.g. A is a superclass of B with
		// relevance 0.5 against 0.7, so A is removed; with B at 0.4, A stays unless A is the
		// entity root.
		candidatesStream.forEach(current -> {
			OWLClass removableClass = factory.getOWLClass(current.getConceptID());
			columnPkg.getCandidates().stream().filter(other -> other != current).forEach(other -> {
				if (reasoner.getSuperClasses(factory.getOWLClass(other.getConceptID()), false).getFlattened()
						.contains(removableClass)) {

					// if the current candidate is a super class of other and other has higher or
					// equal relevance as current
					// Special Case: Column match Entity root with more than 0 relevance
					if (Float.compare(other.getRelevance(), current.getRelevance()) >= 0
							|| (current.getConceptID().equals(ENTITY_ROOT_IRI)
									&& Float.compare(other.getRelevance(), 0f) > 0)) {
						LOGGER.info("Remove Candidate {}({}) that is a super class of another candidate {}({})",
								removableClass.getIRI().getShortForm(), current.getRelevance(),
								other.getConceptID().getShortForm(), other.getRelevance());
						candidatesToRemove.add(current);
					}
				}
			});
		});

		// Removal waits until all comparisons are done, so the loop never reads a list being
		// changed.
		columnPkg.getCandidates().removeAll(candidatesToRemove);

		// The return value reports only the superclass removals, not the key-column changes below.
		if (columnPkg.getColumnInfo().getKeyType()!=null) {
			LOGGER.info("Increase Confidence of Identifier candidate for key column [{}]", columnPkg.getColumnInfo().getId());
			
			// If measure exists, remove it
			columnPkg.removeCandidate(MEASURE_ROOT_IRI);
			
			// Get current Identifier or add a new one with confidence of 1
			Optional<Candidate> identifier = columnPkg.getCandidate(IDENTIFIER_IRI);
			if (identifier.isPresent()) {
				identifier.get().setRelevance(1.0f);
				identifier.get().setConfidence(1.0f);
			} else {
				columnPkg.addCandidate(Optional.of(
						new Candidate(IDENTIFIER_IRI).setRelevance(1.0f).setConfidence(1.0f)));
			}			
		}

		// True when at least one candidate was removed for this ontology.
		return !candidatesToRemove.isEmpty();
	}
}
