package com.ibm.smarts.qa.api;

import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.PhraseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Object wrapping semantic annotation for a phrase
 * 
 *
 */
public class SemanticAnnotation {

	/**
	 * the annotated phrase
	 */
	private PhraseInfo phraseInfo;
	
	/**
	 * Set of concepts
	 */
	private List<ConceptInfo> concepts;
	
	/**
	 * Constructor
	 * 
	 * @param info
	 */
	public SemanticAnnotation(PhraseInfo info) {
		setPhraseInfo(info);
		// Starts with an empty list so toString() can stream concepts even when none are given.
		this.concepts = new ArrayList<ConceptInfo>(0);
	}
	
	/**
	 * Constructor
	 * 
	 * @param info    phrase
	 * @param cs      concepts
	 */
	public SemanticAnnotation(PhraseInfo info, List<ConceptInfo> cs) {
		this(info);
		// A null list is ignored here, so the empty list from this(info) stays.
		setConcepts(cs);
	}
	

	
	/**
	 * @return concepts
	 */
	public List<ConceptInfo> getConcepts() {
		return concepts;
	}

	/**
	 * 
	 * @param concepts
	 */
	public void setConcepts(List<ConceptInfo> concepts) {
		// Null is skipped, leaving the current list; it never becomes null.
		if (null != concepts) {
    		this.concepts = concepts;
		}
	}
	
	/**
	 * 
	 * @return phrase info
	 */
	public PhraseInfo getPhraseInfo() {
		return phraseInfo;
	}

	/**
	 * 
	 * @param phraseInfo
	 */
	public void setPhraseInfo(PhraseInfo phraseInfo) {
		this.phraseInfo = phraseInfo;
	}


	@Override
	public String toString() {
		StringBuilder conceptBuilder = new StringBuilder() ;
		conceptBuilder.append(
				this.concepts.stream()
				          .map(c -> "[" + ConceptsUtil.getConceptName(c) + ", " + c.getConfidence() + "]")
				          .collect(Collectors.joining(", "))) ;
		 // Calls phraseInfo.getText() with no null check, so a null phrase makes this throw
		 // NullPointerException.
		 return "SemanticAnnotation [phraseInfo=" + phraseInfo.getText() + ", concepts=" + conceptBuilder + "]";
	}

}
