/*
 * Adapts results of a generic NLPAnalyzer type T into schema objects. Each column name becomes its
 * own one-phrase TextInfo through DomainObjectAssembler.assemblePhraseInfo. Questions go through
 * the Assembler with the locale's head finder from CoreNLPResourceManager, producing either a
 * parse tree or a list of phrases. Blank input, or a null result from analyzePhrase or tokenize,
 * becomes a single-token placeholder phrase.
 */
package com.ibm.smarts.nlp.core.analyzer;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.SimplePartOfSpeech;
import com.ibm.smarts.nlp.api.utility.DomainObjectAssembler;
import com.ibm.smarts.nlp.core.corenlp.analyzer.CoreNLPResourceManager;
import com.ibm.smarts.nlp.core.logic.Assembler;
import com.ibm.smarts.schema.ParseTreeNode;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SenseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs the NLP analyzer and assembles domain objects from its results.
 */
public class SmartAnalyzerImpl<T> implements SmartAnalyzer {
	private final NLPAnalyzer<T> nlpAnalyzer;
	private final DomainObjectAssembler<T> domAssembler;
	/**
	 * Built from the same domAssembler and the constructor locale; the question methods take their
	 * own locale, which only selects the head finder.
	 */
	private final Assembler<T> assembler;

	public SmartAnalyzerImpl(NLPAnalyzer<T> nlpAnalyzer, DomainObjectAssembler<T> domAssembler, Locale locale) {
		this.nlpAnalyzer = nlpAnalyzer;
		this.domAssembler = domAssembler;
		this.assembler = new Assembler<T>(domAssembler, locale);
	}

	@Override
	public List<TextInfo> analyzeColumnNames(Locale locale, String[] inputPhrases) {
		// The language code, for example "en" for Locale.US, is stamped on every TextInfo built by
		// this call.
		String lan = locale.getLanguage();

		List<TextInfo> textInfoCollection = new ArrayList<>();

		// One TextInfo per input, in input order; a null array throws here.
		for(String phrase : inputPhrases) {
			PhraseInfo phraseInfo = analyzePhrase(phrase);

			List<PhraseInfo> phraseInfoCollection = new ArrayList<>();
			phraseInfoCollection.add(phraseInfo);

			TextInfo textInfo = new TextInfo();
			textInfo.setLanguage(lan);
			textInfo.getPhrases().addAll(phraseInfoCollection);

			textInfoCollection.add(textInfo);
		}

		return textInfoCollection;
	}

	public PhraseInfo analyzePhrase(String processedPhrase) {
		// Null, empty and whitespace-only phrases skip the analyzer entirely.
		if (StringUtils.isBlank(processedPhrase)) {
			return emptyNlpResponse(processedPhrase);
		}
		T results = nlpAnalyzer.analyzePhrase(processedPhrase);
		if (results == null)
			return emptyNlpResponse(processedPhrase);
		// A new empty map is created for every phrase, so nothing is shared between calls.
		Map<String, List<SenseInfo>> senseInfoMap = new Hashtable<>();
		return domAssembler.assemblePhraseInfo(results, senseInfoMap);
	}

	@Override
	public ParseTreeNode analyzeQuestion(Locale locale, String question) {
		T results = nlpAnalyzer.analyzeQuestion(question);
		// The results are passed to the assembler without the null check that analyzePhrase and
		// tokenize apply.
		return assembler.assembleParseTree(CoreNLPResourceManager.getHeadFinder(locale), results);
	}

	@Override
	public PhraseInfo tokenize(String sentence) {
		T results = nlpAnalyzer.tokenize(sentence);
		if (results == null)
			return emptyNlpResponse(sentence);
		return domAssembler.assemblePhraseInfo(results);
	}

	/**
	 * For "abc" this yields a phrase with text "abc" holding one token whose text and lemma are
	 * "abc", tagged OTHER and local other.
	 */
	private PhraseInfo emptyNlpResponse(String text) {
		PhraseInfo phraseInfo = new PhraseInfo();
		phraseInfo.setText(text);
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setLemma(text);
		tokenInfo.setText(text);
		tokenInfo.setPOS(PartOfSpeech.OTHER.name());
		tokenInfo.setPOSlocal(SimplePartOfSpeech.other.name());
		phraseInfo.getTokens().add(tokenInfo);
		return phraseInfo;
	}

	@Override
	public TextInfo analyzeQuestionForTextInfo(Locale locale, String question) {
		T results = nlpAnalyzer.analyzeQuestion(question);

		String lan = locale.getLanguage();

		List<PhraseInfo> phrases = assembler.assemblePhrasesFromParseTree(CoreNLPResourceManager.getHeadFinder(locale),
				results);

		TextInfo textInfo = new TextInfo();
		textInfo.setLanguage(lan);
		// Phrases with no tokens are dropped, so the TextInfo can hold fewer phrases than the
		// assembler returned.
		textInfo.getPhrases().addAll(phrases.stream().filter(p -> !p.getTokens().isEmpty()).collect(Collectors.toList()));

		return textInfo;
	}
}
