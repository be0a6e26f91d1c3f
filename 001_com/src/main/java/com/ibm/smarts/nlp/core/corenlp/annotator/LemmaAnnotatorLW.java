/*
 * Sets a lemma on every token of a CoreNLP annotation by asking an LWTokenizer built on the shared
 * UIMAServiceProvider instance. The constructor stops with an exception if that provider has not
 * been initialized, so the provider must be set up before this annotator is created. For each
 * token, annotate uses the first lexical entry the tokenizer returns, and uses the token's own
 * text as the lemma when the lookup returns null.
 */
package com.ibm.smarts.nlp.core.corenlp.annotator;

import com.ibm.smarts.nlp.core.uima.LWTokenizer;
import com.ibm.smarts.nlp.core.uima.UIMALexicalInfo;
import com.ibm.smarts.nlp.core.uima.UIMALexicalInfoList;
import com.ibm.smarts.nlp.core.uima.UIMAServiceProvider;
import com.ibm.smarts.nlp.core.uima.UIMAServiceProviderException;

import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.Annotator;
import edu.stanford.nlp.util.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Annotates the {@link CoreAnnotations.LemmaAnnotation} through the LW service.
 */
public class LemmaAnnotatorLW implements Annotator {

   private Locale locale;

   private LWTokenizer tokenizer;

   public LemmaAnnotatorLW(String name, Properties props) {
     
      if (UIMAServiceProvider.getInstance() == null) {
         throw new UIMAServiceProviderException("UIMA service provider not initialized");
      }
     
      // The "language" property is read as a bare language code, defaulting to "en", and the same
      // locale is passed to every lemma lookup.
      locale = new Locale(props.getProperty("language", "en"));
      tokenizer = new LWTokenizer(UIMAServiceProvider.getInstance());
   }

  /**
   * Looks up the lemma for a token using the LW tokenizer.
   * Sets the lemma to the token as an annotation, falling back to the token text.
   */
   @Override
   public void annotate(Annotation annotation) {
     
      for (CoreLabel token : annotation.get(CoreAnnotations.TokensAnnotation.class)) {
         UIMALexicalInfoList outTemp = tokenizer.lemmatizeWithLW(token.word(), locale, true);
         if (outTemp != null) {
            // Only the first entry of the returned list is used; any other analyses for the same
            // word are ignored.
            UIMALexicalInfo lexInfo = outTemp.get(0);
            token.set(CoreAnnotations.LemmaAnnotation.class, lexInfo.getLemma());
         } else {
          // With no result from the tokenizer, the lemma is the surface text, so a lookup of
          // "running" that returns null leaves the lemma as "running".
          token.set(CoreAnnotations.LemmaAnnotation.class, token.get(CoreAnnotations.TextAnnotation.class));            
         }
      }
   }

   /**
    * CoreNLP checks these prerequisites against the annotators already in the pipeline before this
    * one runs.
    */
   @Override
   public Set<Class<? extends CoreAnnotation>> requires() {
      return Collections.unmodifiableSet(new ArraySet<Class<? extends CoreAnnotation>>(Arrays.asList(
            CoreAnnotations.TextAnnotation.class,
            CoreAnnotations.TokensAnnotation.class,
            CoreAnnotations.SentencesAnnotation.class,
            CoreAnnotations.PartOfSpeechAnnotation.class)));
   }

   /**
    * Lets later annotators in the pipeline declare lemmas as a prerequisite.
    */
   @Override
   public Set<Class<? extends CoreAnnotation>> requirementsSatisfied() {
      return Collections.singleton(CoreAnnotations.LemmaAnnotation.class);
   }
}
