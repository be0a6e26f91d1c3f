/*
 * Classifies an entity's NLU phrase into concepts through the knowledge discovery service and
 * stores the flattened concept list on the entity context. Single-token phrases of low
 * significance or tagged as numbers skip classification, which leaves the context's concepts as
 * they were.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classifies the text of the NLU phrase into concepts.
 */
public class ConceptAnnotator implements IAnnotator {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConceptAnnotator.class);
	private SearchContext searchContext;

	public ConceptAnnotator(SearchContext searchContext) {
		this.searchContext = searchContext;
	}

	/**
	 * Maps the NLU phrase to a text model.
	 * 
	 * @param nluContext The NLU context.
	 * @return TextInfo object.
	 */
	public TextInfo toTextInfo(NLUEntityContext nluContext) {
		// Wraps the lone phrase in a text model tagged with the request locale's language code,
		// the form the concept classifier takes.
		TextInfo ti = new TextInfo();
		ti.setLanguage(searchContext.getReqCtx().locale.getLanguage());
		ti.getPhrases().add(nluContext.getNluPhraseInfo());
		return ti;
	}

	@Override
	public void accept(NLUEntityContext nluContext) {

		PhraseInfo phraseInfo = nluContext.getNluPhraseInfo();
		if (phraseInfo == null) {
			return;
		}
		// Both checks need exactly one token: a lone token with significance at or below LOW, or a
		// lone cardinal-number token tagged CD, is not classified, while multi-token phrases
		// always are.
		boolean isStopWord = phraseInfo.getTokens().size() == 1
				&& phraseInfo.getTokens().get(0).getSignificance() <= Significance.LOW;
		boolean isDidit = phraseInfo.getTokens().size() == 1
				&& PartOfSpeech.CD.name().equals(phraseInfo.getTokens().get(0).getPOSlocal());
		boolean requireSemanticAnalysis = !isStopWord && !isDidit;
		if (requireSemanticAnalysis) {
			TextInfo textInfo = toTextInfo(nluContext);
			// The classifier returns a list of concept lists, which is flattened into one list in
			// order.
			List<ConceptInfo> concepts = searchContext.getKnowledgeDiscoveryService().getTextConceptClassifier()
					.classify(searchContext.getReqCtx(), textInfo).stream().flatMap(List::stream)
					.collect(Collectors.toList());
			nluContext.setConcepts(concepts);
		}
	}
}
