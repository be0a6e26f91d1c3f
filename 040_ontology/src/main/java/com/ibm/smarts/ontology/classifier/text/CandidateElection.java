/*
 * Turns each phrase of a text into scored concept candidates. For every phrase, clue hits are
 * gathered from the ontologies through SemanticAnalysisHelper and reduced by computeCandidates.
 * Each resulting hit becomes a Candidate appended to that phrase's package. Phrases are processed
 * one after another, or as one future each when the inherited isExecParallel is true. In both
 * modes execute returns only after every phrase has been handled.
 */
package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.SemanticAnalysisHelper;
import com.ibm.smarts.schema.ClueHit;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 *
 * This step elects final candidates based on the search result of the previous step
 * 
 */
public class CandidateElection extends AbstractTextSemanticAnalysisStep {
	private List<Ontology<OWLOntology>> mOntologies = null;
	
	protected CandidateElection(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		this.mOntologies = ontologies;
	}

	@Override
	public void execute(TextSemanticAnalysisPkg txtPkg) {
		// In sequential mode collectHits adds durations for every phrase to one shared list, and
		// their sum is what gets logged.
		if (!isExecParallel()) {
			List<Duration> collectDurations = new ArrayList<>();
			// sequential
			txtPkg.getPhraseSemanticAnalysisPkgs().forEach(pPkg -> collectCandidates(pPkg, collectDurations));
			
			LOGGER.warn(String.format("==> Search clues sequentially in CandidateElection step took [%s]ms", collectDurations.stream().mapToLong(Duration::toMillis).sum()));
		} else {
			executeAsync(txtPkg);
		}		
	}

	public void executeAsync(TextSemanticAnalysisPkg txtPkg) {
		Instant before = Instant.now();
		List<CompletableFuture<Void>> fs = new ArrayList<>();		
		txtPkg.getPhraseSemanticAnalysisPkgs().forEach(pPkg -> fs.add(collectCandidatesAsync(pPkg)));
		LOGGER.warn("Waiting for " + fs.size() + " futures to complete...");
		// join blocks until all per-phrase futures finish, so the next pipeline step sees complete
		// candidate lists; if any future fails, join throws a CompletionException.
		CompletableFuture.allOf(fs.toArray(new CompletableFuture[fs.size()])).join();
		LOGGER.warn(String.format("==> Search clues async in CandidateElection step took [%s]ms ", Duration.between(before, Instant.now()).toMillis()));		
	}

	private void collectCandidates(TextSemanticAnalysisPkg.PhraseSemanticAnalysisPkg phrasePkg, List<Duration> collectDurations) {
		Map<String, List<ClueHit>> groups = new HashMap<>();
		
		groups.putAll(SemanticAnalysisHelper.collectHits(phrasePkg.getPhrase(), collectDurations, currentReqCtx, mOntologies));
		collectCandidates(phrasePkg, groups);

	}


	private CompletableFuture<Void> collectCandidatesAsync(TextSemanticAnalysisPkg.PhraseSemanticAnalysisPkg phrasePkg) {		
		// The hit map is copied into a fresh HashMap before candidates are computed, the same as
		// in the sequential path.
		CompletableFuture<Map<String, List<ClueHit>>> hitsF = SemanticAnalysisHelper.collectHitsAsync(phrasePkg.getPhrase(), currentReqCtx, mOntologies);
		// Void here is the value stored in the CompletableFuture object.
		CompletableFuture<Void> ret = hitsF.thenAccept(hits -> {
			Map<String, List<ClueHit>> groups = new HashMap<>();
			groups.putAll(hits);
			collectCandidates(phrasePkg, groups);
		});
		return ret;
	}

	/**
	 * Shared by both modes. A null result from computeCandidates adds nothing. Otherwise hits are
	 * appended in descending score order, so the candidates from this call sit best first.
	 */
	private void collectCandidates(TextSemanticAnalysisPkg.PhraseSemanticAnalysisPkg phrasePkg, Map<String, List<ClueHit>> groups) {
		Collection<ClueHit> results = SemanticAnalysisHelper.computeCandidates(phrasePkg.getPhrase(), groups);
		
		Optional.ofNullable(results)
			.ifPresent(rs -> rs.stream()
					.sorted(Comparator.comparing(ClueHit::getScore).reversed())					
					.forEach(r -> {
						// In async mode this runs on whichever thread completes the hit future, so
						// appends to the phrase's ArrayList are made while holding the phrase
						// package's lock.
						synchronized (phrasePkg) {
							phrasePkg.addCandidate(Optional.of(createCandidate(r)));
						}
					}
				));			
		
		LOGGER.warn("Elected candidates for [{}]", phrasePkg.getPhrase().getText());
		phrasePkg.getCandidates().forEach(c -> LOGGER.warn(c.toString()));

	}


	/**
	 * Relevance keeps the raw score, while confidence is 1 - e^-score, which maps non-negative
	 * scores into [0, 1]. Score 0 gives 0, score 1 gives about 0.632, and score 3 gives about
	 * 0.950. The concept ID is trimmed before the IRI is built.
	 */
	private TextSemanticAnalysisPkg.Candidate createCandidate(ClueHit r) {
		float normalizedScore = (float)(1.0 - Math.exp(-r.getScore())); 
		TextSemanticAnalysisPkg.Candidate c = new TextSemanticAnalysisPkg.Candidate(IRI.create(r.getClue().getConceptID().trim()))
				.setRelevance(r.getScore())
				.setConfidence(normalizedScore);
		LOGGER.debug("Original = {}, Normalized = {}", r.getScore(), c.getConfidence());
		return c;
	}


	
}
