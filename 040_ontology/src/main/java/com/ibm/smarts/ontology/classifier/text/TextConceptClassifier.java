package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.BaseConceptClassifier;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.TextInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.semanticweb.owlapi.model.OWLOntology;

/** Classifier that maps the phrases of a given piece of text to ontology concepts. The ontology is queried with
    the phrases; the elected candidates are returned as concepts, one list per phrase. */
public class TextConceptClassifier
		extends BaseConceptClassifier<TextInfo, List<List<ConceptInfo>>> {

	public TextConceptClassifier() {

	}
	
	protected TextConceptClassifier(OntologyResourceManager resourceMgr, ClueManager<?> clueMgr) {
		super(resourceMgr, clueMgr);
	}

	@Override
	public List<List<ConceptInfo>> classify(RequestContext req, TextInfo t) {
		// The request context given to semanticAnalysis is the one supplied by handle, not
		// necessarily req itself.
		return handle(req, tctx -> semanticAnalysis(tctx, t));
	}

	/**
	 * Runs the text semantic analysis pipeline on the given text.
	 * 
	 * @param reqCtx
	 *            Current request context
	 * @param text
	 *            Input text object
	 * 
	 * @return the concepts found, one list per phrase
	 */
	private List<List<ConceptInfo>> semanticAnalysis(RequestContext reqCtx, TextInfo text) {
		Instant before = Instant.now();

		// Steps read the clue and resource managers from the request context, so both must be set
		// before the pipeline runs.
		reqCtx.setAttribute("clueManager", clueManager);
		reqCtx.setAttribute("resourceManager", resourceManager);
				
		TextSemanticAnalysisPkg pkg = new TextSemanticAnalysisPkg(text);
		// Steps are built per call with the ontologies resolved for the selected id.
		TextSemanticAnalysisPipeline pipeline = buildPipeline(reqCtx, resolveDomains(detectDomains(reqCtx)));
		// Steps run in registration order: CandidateElection must fill candidates before Ensemble
		// turns them into concepts.
		pipeline.getIterator().forEachRemaining(s -> {
			Instant b = Instant.now();
			s.execute(pkg);
			LOGGER.info(String.format("%s step took [%s]ms", s.getName(), Duration.between(b, Instant.now()).toMillis()));
		});					

		LOGGER.info(String.format("** Total classification took [%s]ms", Duration.between(before, Instant.now()).toMillis()));
		// One concept list per phrase, in phrase order; a phrase with no elected candidates yields
		// an empty list.
		return pkg.getConcepts();
	}

	/**
	 * Determines the selected ontology id for the semantic analysis: taken from the request context,
	 * or from the knowledge discovery configuration if the request does not set one.
	 * 
	 * @return the selected ontology id
	 */
	private String detectDomains(RequestContext reqCtx) {
		// A request-level selection overrides the configured default.
		Object id = reqCtx.getAttribute("smarts.ontology.selected");
		if (null == id) {
			id = getResourceManager().getKnowledgeDiscoveryConfig().getProperty("smarts.ontology.selected");
		}
		// The cast fails with ClassCastException if the attribute is set to a non-String; when
		// neither source sets it the id is null.
		String idStr = (String) id;		
		LOGGER.warn("Selected ontology id: " + idStr);
		return idStr;
	}

	private TextSemanticAnalysisPipeline buildPipeline(RequestContext reqCtx, List<Ontology<OWLOntology>> ontologies) {
		TextSemanticAnalysisPipeline pl = new TextSemanticAnalysisPipeline();
		pl.register(new CandidateElection(ontologies, reqCtx));
		pl.register(new Ensemble(reqCtx));
		return pl;
	}
}
