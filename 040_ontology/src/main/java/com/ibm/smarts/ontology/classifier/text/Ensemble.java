package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.ObjectFactory;

/**
 *
 * This step ensembles the profile of candidates from multiple search methods to derive the final label of 'concept'.
 * At the moment this simply forwards the output of the 'CandidateElection' stage
 */
public class Ensemble extends AbstractTextSemanticAnalysisStep {
	private final ObjectFactory objFactory = new ObjectFactory();

	protected Ensemble(RequestContext requestContext) {
		super(requestContext);
	}

	@Override
	public void execute(TextSemanticAnalysisPkg pkg) {

		// Only candidates with positive relevance and a visible class become concepts; their
		// confidence is carried over unchanged.
		pkg.getPhraseSemanticAnalysisPkgs()
			.forEach(phrasePkg -> phrasePkg.getCandidates()
				.stream()
				.filter(c -> c.getRelevance() > 0F)
				.filter(c -> isVisibleClass(c.getConceptID(), true))
				.forEach(c -> {
					ConceptInfo concept = objFactory.createConceptInfo();
					concept.setConceptID(c.getConceptID().toString());
					concept.setConfidence(c.getConfidence());
					
					// Concepts keep the candidate order, so the highest-score concept comes first.
					phrasePkg.addConcept(concept);
				}));
			
	}
}
