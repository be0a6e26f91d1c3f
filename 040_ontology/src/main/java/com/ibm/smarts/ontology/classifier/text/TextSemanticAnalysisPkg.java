/*
 * Carries the per-phrase working state that the text analysis steps share. The constructor creates
 * one phrase package per phrase of the input text, in the same order. Steps then append candidates
 * and concepts to those phrase packages. getConcepts and getCandidates gather the per-phrase lists
 * in phrase order, giving one inner list per phrase even when it is empty.
 */
package com.ibm.smarts.ontology.classifier.text;

import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.IRI;

/**
 * 
 * Holds the state of a text semantic analysis: the input text and, per phrase, the candidates and concepts
 * produced by the analysis steps.
 *
 */
public class TextSemanticAnalysisPkg {	
	private final Optional<TextInfo> text;
	private final List<PhraseSemanticAnalysisPkg> phrasePkg;
	
	/**
	 * Optional.of throws NullPointerException for a null text. A null phrase fails the same way
	 * when its package is built.
	 */
	TextSemanticAnalysisPkg(@Nonnull TextInfo txt) {
		text = Optional.of(txt);
		phrasePkg = txt.getPhrases().stream().map(PhraseSemanticAnalysisPkg::new).collect(Collectors.toList());
	}
	
	/**
	 * Out-of-range indexes, for example -1 or size(), yield an empty Optional instead of throwing.
	 */
	Optional<PhraseSemanticAnalysisPkg> getPhraseSemanticAnalysisPkg(int index) {
		if (index >= 0 && index < phrasePkg.size()) {
			return Optional.of(phrasePkg.get(index));	
		}
		return Optional.empty();
	}
	
	@Nonnull
	TextInfo getText() {
		return text.orElse(new TextInfo());
	}
	
	@Nonnull
	List<PhraseSemanticAnalysisPkg> getPhraseSemanticAnalysisPkgs() {
		// Returns the internal list itself, not a copy; steps reach and mutate the phrase packages
		// through it.
		return phrasePkg;
	}
	
	/**
	 * getCandidates and getConcepts return the live internal lists. addCandidate silently skips an
	 * empty Optional.
	 */
	static class PhraseSemanticAnalysisPkg {
		private Optional<PhraseInfo> phrase;
		private List<Candidate> candidates;
		private List<ConceptInfo> concepts;
		
		PhraseSemanticAnalysisPkg(@Nonnull PhraseInfo p) {
			phrase = Optional.of(p);
			concepts = new ArrayList<>();
			candidates = new ArrayList<>();
		}
		
		@Nonnull
		PhraseInfo getPhrase() {
			return phrase.orElse(new PhraseInfo());
		}
		
		@Nonnull
		List<Candidate> getCandidates() {
			return candidates;
		}

		@Nonnull
		List<ConceptInfo> getConcepts() {
			return concepts;
		}
		
		@Nonnull
		PhraseSemanticAnalysisPkg addConcept(ConceptInfo c) {
			concepts.add(c);
			return this;
		}
		
		@Nonnull
		PhraseSemanticAnalysisPkg addCandidate(@Nonnull Optional<Candidate> candidate) {
			candidate.ifPresent(c -> candidates.add(c));
			return this;
		}		

	}
	
	
	/**
	 * Candidates are ordered and compared by concept IRI alone. Two candidates for the same
	 * concept are equal and hash alike even when their relevance or confidence differ.
	 */
	static class Candidate implements Comparable<Candidate> {
		private IRI conceptID;		
		private float relevance;
		private float confidence;
		
		Candidate(@Nonnull IRI c) {
			this.conceptID = c;
		}
		
		IRI getConceptID() {
			return conceptID;
		}
		
		float getRelevance() {
			return relevance;
		}
		
		Candidate setRelevance(float score) {
			this.relevance = score;
			return this;
		}
		
		Candidate setConfidence(float c) {
			this.confidence = c;
			return this;
		}
		
		float getConfidence() {
			return confidence;
		}

		@Override
		public int compareTo(Candidate o) {
			return conceptID.compareTo(o.getConceptID());
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Candidate) {
				return compareTo((Candidate)o) == 0 ? true : false;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return conceptID.hashCode();
		}
		
		@Override
		public String toString() {
			return "Candidate [conceptID=" + conceptID + ", relevance=" + relevance + ", confidence="
					+ confidence + "]";
		}
		
	}

	/**
	 * Each inner list is a phrase's own concepts list, so changes made through it show up in the
	 * package.
	 */
	List<List<ConceptInfo>> getConcepts() {
		return phrasePkg.stream().map(PhraseSemanticAnalysisPkg::getConcepts).collect(Collectors.toList());		
	}
	
	List<List<Candidate>> getCandidates() {
		return phrasePkg.stream().map(PhraseSemanticAnalysisPkg::getCandidates).collect(Collectors.toList());		
	}
}
