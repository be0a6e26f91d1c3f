/*
 * Owns an ELK reasoner over one ontology for use in try-with-resources: the constructor creates it
 * and precomputes the class hierarchy, and close disposes it.
 */
package com.ibm.smarts.ontology.reasoner;

import org.semanticweb.elk.owlapi.ElkReasonerFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.InferenceType;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;

public class ReasonerWrapper implements AutoCloseable {
	
	private OWLReasoner reasoner;
	
	public OWLReasoner getReasoner() {
		return reasoner;
	}
	public ReasonerWrapper(OWLOntology owlOntology) {
		OWLReasonerFactory reasonerFactory = new ElkReasonerFactory();
		reasoner = reasonerFactory.createReasoner(owlOntology);
		// Classification happens here, so later hierarchy queries do not pay that cost.
		reasoner.precomputeInferences(InferenceType.CLASS_HIERARCHY);
	}
	@Override
	public void close() throws Exception {
		reasoner.dispose();
	}

}
