/*
 * Turns a text into a list of per-token lexical records by running a UIMA analysis engine over a
 * CAS, both taken from the service provider. The public lemmatize borrows them and hands them to a
 * private overload, then returns the CAS to the provider in a finally block. That overload loads
 * the text and language, runs the engine and reads every token annotation into a record. A second
 * pass re-runs the engine on the text of selected noun records, reusing the same CAS after each
 * reset.
 */
package com.ibm.smarts.nlp.core.uima;

import java.util.List;
import java.util.Locale;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uima.tt.Lemma;
import uima.tt.TokenAnnotation;

public class UIMALexicalAnalyzerImpl {
  private static final String TYPE_TokenAnnotation = "uima.tt.TokenAnnotation";

  private static final Logger LOGGER = LoggerFactory.getLogger(UIMALexicalAnalyzerImpl.class);

  private UIMAServiceProvider uimaService;

  public UIMALexicalAnalyzerImpl(UIMAServiceProvider uimaProvider) {
    uimaService = uimaProvider;
  }

  /**
   * Runs the engine, then walks the token annotation index and appends one record per token to
   * infos. The caller sets the document text and language beforehand and resets the CAS
   * afterwards.
   */
  private void lemmatize(UIMALexicalInfoList infos, CAS aCas, AnalysisEngine aAE, Locale locale, boolean doSpellCheck) 
      throws AnalysisEngineProcessException, CASException {
    // process the cas
    aAE.process(aCas);
    
    Type token = aCas.getTypeSystem().getType(TYPE_TokenAnnotation);
    FSIterator<?> it = aCas.getJCas().getAnnotationIndex(token).iterator();
    while (it.isValid()) {
      try {
        // An index entry that is not a TokenAnnotation is logged and skipped, and no record is
        // added for it.
        TokenAnnotation ta = (TokenAnnotation)it.get();
        
        // Get token info
        UIMALexicalInfo info = new UIMALexicalInfo();
        // Stores the token text together with its upper-case form for the given locale, which the
        // matching methods compare against.
        info.setCoveredText(ta.getCoveredText(), locale);
        info.setFoundInDictionary(ta.getDictionaryMatch());
        // A tag from the tagger wins, and the lemma's part of speech is used only when the token
        // has none. Either way setNativePOS also derives the standard tag, e.g. VBD becomes VB.
        String pos = ta.getPosTag();
        if (pos != null)
          info.setNativePOS(pos);

        Lemma lemma = ta.getLemma();

        if (lemma != null) {
          info.setLemma(lemma.getKey());
          info.setStopword(lemma.getIsStopword());
          if (pos == null)
            info.setNativePOS(lemma.getPartOfSpeech());
        } else {
          // Without a lemma annotation, the token's own text stands in as the lemma.
          info.setLemma(info.getCoveredText());
        }

        // The stem is always the lemma here; no separate stemming step runs.
        info.setStem(info.getLemma());

        // Suggestions are looked up only for tokens the engine did not match in its dictionary,
        // and only when the caller asked for spell checking. A null or empty result leaves the
        // record's list untouched.
        if (!info.isFoundInDictionary() && doSpellCheck) {
          // Try to find some spelling suggestions
          List<String> spellingCorrections = getSpellingCorrections(info.getCoveredText());
          if (spellingCorrections != null && !spellingCorrections.isEmpty()) {
            info.setSpellingSuggestions(spellingCorrections);
          }
        }
        
        infos.add(info);
      } catch (ClassCastException ex) {
        LOGGER.error("Incorrect object instance. Should be an TokenAnnotation object", getClass().getName()
                + "::lemmatize()", ex);
      }

      // Advancing stays outside the try, so a skipped entry does not stall the loop.
      it.moveToNext();
    }
  }

  /**
   * Returns null for every input, so the spell-check branch above attaches nothing.
   */
  private List<String> getSpellingCorrections(String coveredText) {
    return null;
  }

  /**
   * Text that is null or empty yields an empty list without running the engine.
   */
  private UIMALexicalInfoList lemmatize(CAS aCas, AnalysisEngine aAE, String text, Locale locale, boolean doSpellCheck) {
    UIMALexicalInfoList infos = new UIMALexicalInfoList();

    // check to see if something were passed
    if (text != null && !text.isEmpty()) {
      aCas.setDocumentText(text); // set document to CAS
      aCas.setDocumentLanguage(locale.getLanguage()); // set language to CAS
      
      try {
        lemmatize(infos, aCas, aAE, locale, doSpellCheck);
      } catch (Exception e) {
        // A failure is logged, and any records gathered before it are still returned.
        LOGGER.error("Unable to get info from CAS", getClass().getName() + "::lemmatize()", e);
      } finally {
        // Resetting clears the text and annotations, so the per-token pass below can set new
        // document text on the same CAS.
        aCas.reset();
      }
    } // else just return an empty list

    // check for another potential lemmas
    for (UIMALexicalInfo info : infos) {
      // A record qualifies for the second pass when it is a dictionary word, is not a stopword,
      // has a lemma equal to its text ignoring case, and has standard tag NN. Example: text "Runs"
      // with lemma "runs" tagged NN qualifies.
      if (!info.isStopword() && info.isFoundInDictionary()
              && info.getCoveredText().equalsIgnoreCase(info.getLemma()) && info.getStandardPOS().equals("NN")) {
        lemmatize(aCas, aAE, info, locale);
      }
    }

    return infos;
  }

  /**
   * Get UIMA lexical analysis for given string.
   * 
   * @param text the text to analyze
   * @return the lexical infos, or null if the analysis engine is unavailable
   */
  public UIMALexicalInfoList lemmatize(String text, Locale locale, boolean doSpellcheck) {
    UIMALexicalInfoList out = new UIMALexicalInfoList();
    // check if something passed
    if (text == null || text.length() == 0)
      return out;

    // get cas
    CAS aCas = uimaService.getCas();
    AnalysisEngine aAE = uimaService.getAnalysisEngine();
    // Returns null rather than an empty list when the provider lacks a CAS or engine, so callers
    // must tell the two results apart.
    if (aCas == null || aAE == null) {
      LOGGER.error("Unable to lemmatize the given phrase due to failed initializing Analysis Engine.", getClass()
              .getName() + "::lemmatize()");
      return null;
    }
    try {
      out = lemmatize(aCas, aAE, text, locale, doSpellcheck);
    } finally {
      // The CAS goes back to the provider even when analysis throws.
      uimaService.returnCAS(aCas);
    }

    return out;
  }

  /**
   * Analyzes one record's text on its own and overwrites its lemma and stem. Errors are logged,
   * and the CAS is reset either way.
   */
  private void lemmatize(CAS aCas, AnalysisEngine aAE, UIMALexicalInfo info, Locale locale) {
    aCas.setDocumentText(info.getCoveredText());
    aCas.setDocumentLanguage(locale.getLanguage());
    try {
      lemmatize(info, aCas, aAE);
    } catch (Exception e) {
      LOGGER.error("Unable to get info from CAS", getClass().getName() + "::lemmatize()", e);
    } finally {
      aCas.reset();
    }
  }

  /**
   * Each token overwrites the record's lemma and stem in turn, so when the text splits into
   * several tokens the last token's lemma is kept. With no tokens, the record keeps its earlier
   * values.
   */
  private void lemmatize(UIMALexicalInfo info, CAS aCas, AnalysisEngine aAE) throws AnalysisEngineProcessException,
          CASRuntimeException, CASException {
    // process the cas
    aAE.process(aCas);
    Type token = aCas.getTypeSystem().getType(TYPE_TokenAnnotation);
    FSIterator<?> it = aCas.getJCas().getAnnotationIndex(token).iterator();
    while (it.isValid()) {
      try {
        TokenAnnotation ta = (TokenAnnotation)it.get();
        Lemma lemma = ta.getLemma();
        if (lemma != null) {
          info.setLemma(lemma.getKey());
        } else {
          info.setLemma(ta.getCoveredText());
        }
        info.setStem(info.getLemma());
      } catch (ClassCastException ex) {
        LOGGER.error("Incorrect object instance. Should be an TokenAnnotation object", getClass().getName()
                + "::stemmatize()", ex);
      }
      
      it.moveToNext();
    }
  }
}
